/*
 * Builds read-only maps from pairs or other maps, returning the shared EmptyMap for no entries, a
 * singleton map for one and an insertion-ordered LinkedHashMap otherwise. Pairs flow from toMap to
 * toMapTo to putAll. When the source size is known, the LinkedHashMap is presized with
 * mapCapacity; when it is not, the map is filled first and then reduced by optimizeReadOnlyMap.
 */
@file:JvmName("MapsKt")

package app.collections

public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

@PublishedApi
internal fun <K, V> Map<K, V>.optimizeReadOnlyMap() : Map<K, V> {
    return when (size) {
        0 -> emptyMap()
        1 -> toSingletonMap()
        else -> this
    }
}

@PublishedApi
internal fun <K: Any, V: Any> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
    // A repeated key overwrites its earlier value while keeping its first position in a
    // LinkedHashMap.
    for ((key, value) in pairs) set(key, value)
}

public fun <K: Any, V: Any> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    if (this is Collection) {
        return when (size) {
            0 -> emptyMap()
            1 -> pairToMap(if (this is List) get(0) else iterator().next())
            else -> toMapTo(LinkedHashMap(mapCapacity(size)))
        }
    }
    return toMapTo(LinkedHashMap()).optimizeReadOnlyMap()
}

public fun <K: Any, V: Any, M: MutableMap<in K, in V>>
        Iterable<Pair<K, V>>.toMapTo(destination: M): M {
    destination.putAll(this)
    return destination
}

internal fun <K, V> Map<out K, V>.toMap(): Map<K, V> {
    val s = size
    return when (s) {
        0 -> emptyMap()
        1 -> toSingletonMap()
        else -> toLinkedMap()
    }
}

@PublishedApi
internal fun <K, V> Map<out K, V>.toLinkedMap(): Map<K, V> {
    return LinkedHashMap(this)
}

internal object EmptyMap : Map<Any?, Nothing>, java.io.Serializable {
    override val size: Int get() = 0
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    /**
     * Equal to every empty map, and hashCode 0 matches the summed entry hashes of any empty map.
     */
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}

/**
 * Only the first entry is read, so it is meant for single-entry maps; an empty map makes next()
 * throw NoSuchElementException.
 */
internal fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> =
    with(entries.iterator().next()) { java.util.Collections.singletonMap(key, value) }

public fun <K, V> pairToMap(pair: Pair<K, V>): Map<K, V> = java.util.Collections.singletonMap(pair.first, pair.second)

/**
 * The initial capacity for a hash map that holds expectedSize entries without rehashing at the
 * default load factor of 0.75.
 */
@PublishedApi
internal fun mapCapacity(expectedSize: Int): Int = when {
    // For example 2 gives 3, and 10 gives 14 (10 / 0.75 = 13.33, plus 1, truncated); from 1 shl 30
    // up the result is Int.MAX_VALUE, and negative input comes back unchanged.
    expectedSize < 0 -> expectedSize
    expectedSize < 3 -> expectedSize + 1
    expectedSize < (1 shl 30) -> ((expectedSize / 0.75F) + 1.0F).toInt()
    else -> Int.MAX_VALUE
}
