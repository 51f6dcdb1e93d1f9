/*
 * Holds one list row's four values. title and category only alias part and partId, and getVideoId
 * turns a null content into an empty string.
 */
package app.util

/**
 * One iyyappan_history row in a list. The title is the part's name and the category its part id.
 * Video rows keep their YouTube id in content.
 */
class ListItem(val partId: Int, val part: String?, val content: String?, val imageName: String?) {

    val title: String?
        get() = part

    val category: Int
        get() = partId

    fun getVideoId(): String = content ?: ""
}
