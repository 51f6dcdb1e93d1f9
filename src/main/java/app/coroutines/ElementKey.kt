/*
 * Lets a context element be looked up under a narrower key: isSubKey accepts the key itself or the
 * root base key, and tryCast decides whether a given element belongs.
 */
package app.coroutines

/**
 * A key for elements that also answer to a base key: an element of this key is found both under
 * this key and under the base key's topmost key, and safeCast picks out the elements of this type.
 */
public open class ElementKey(
    baseKey: CoroutineContext.Key,
    private val safeCast: (element: CoroutineContext.Element) -> CoroutineContext.Element?
) : CoroutineContext.Key {
    /**
     * Chains flatten here: a key built on another ElementKey takes that key's root, so a sub-key
     * of a sub-key still matches the original base key.
     */
    private val topmostKey: CoroutineContext.Key = if (baseKey is ElementKey) baseKey.topmostKey else baseKey

    public fun tryCast(element: CoroutineContext.Element): CoroutineContext.Element? = safeCast(element)

    public fun isSubKey(key: CoroutineContext.Key): Boolean = key === this || topmostKey === key
}
