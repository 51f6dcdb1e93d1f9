/*
 * Makes a null-filled array sharing another array's runtime element type.
 */
package app.collections

@PublishedApi
internal fun <T> copyOfNulls(reference: Array<T>, newSize: Int): Array<T> {
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, newSize) as Array<T>
}
