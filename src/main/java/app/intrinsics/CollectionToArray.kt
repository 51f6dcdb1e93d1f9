/*
 * Copies a collection's elements into an array sized from the reported size, while tolerating an
 * iterator that yields more or fewer elements than that. Both methods grow the array by about half
 * when it fills and elements remain. When the iterator ends early, they trim the array or
 * null-terminate it.
 */
package app.intrinsics

@PublishedApi
internal object CollectionToArray {

    private val EMPTY_ARRAY = arrayOf<Any?>()

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) return EMPTY_ARRAY
        val it = collection.iterator()
        if (!it.hasNext()) return EMPTY_ARRAY
        var result = arrayOfNulls<Any?>(size)
        var i = 0
        while (true) {
            result[i++] = it.next()
            if (i >= result.size) {
                if (!it.hasNext()) return result
                // Growth is roughly 1.5 times: i = 4 gives 13 ushr 1 = 6. When that no longer
                // exceeds i, the size is clamped to Int.MAX_VALUE - 2, and a full array already at
                // that limit throws OutOfMemoryError.
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            } else {
                if (!it.hasNext()) return result.copyOf(i)
            }
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> toArray(collection: Collection<*>, array: Array<T?>): Array<T?> {
        val size = collection.size
        if (size == 0) {
            // When there is room, slot 0 is nulled so a caller reading up to the first null sees
            // no elements.
            if (array.size > 0) array[0] = null
            return array
        }
        val it = collection.iterator()
        if (!it.hasNext()) {
            if (array.size > 0) array[0] = null
            return array
        }
        // The caller's array is reused when it is large enough; otherwise a new array of the same
        // element type is made.
        var result = if (size <= array.size)
            array
        else
            java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T?>
        var i = 0
        while (true) {
            result[i++] = it.next() as T
            if (i >= result.size) {
                if (!it.hasNext()) return result
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize) as Array<T?>
            } else {
                if (!it.hasNext()) {
                    if (result !== array) {
                        return result.copyOf(i) as Array<T?>
                    } else {
                        array[i] = null
                        return array // this array had an extra room - null terminate it
                    }
                }
            }
        }
    }
}
