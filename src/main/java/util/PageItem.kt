package util

/** One page of ActivityViewPager: the part's name, its HTML body and its image name. */
class PageItem(val partName: String?, val content: String?, val imageName: String?)
