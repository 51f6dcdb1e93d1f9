package app.collections

public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

@PublishedApi
internal fun <K, V> Map<out K, V>.optimizeReadOnlyMap() : Map<K, V> {
    return when (size) {
        0 -> emptyMap()
        1 -> toSingletonMap()
        else -> this
    }
}

@PublishedApi
internal fun <K: Any, V: Any> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
    for ((key, value) in pairs) set(key, value)
}

public fun <K: Any, V: Any> Iterable<Pair<K, V>>.toMap(): Map<K, V> {
    if (this is Collection) {
        return when (size) {
            0 -> emptyMap()
            // A List is read by index; other collections take their single element from a fresh
            // iterator.
            1 -> pairToMap(if (this is List) get(0) else iterator().next())
            else -> toMapTo(LinkedHashMap(mapCapacity(size)))
        }
    }
    // Size is unknown for a plain Iterable, so build first, then shrink.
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
