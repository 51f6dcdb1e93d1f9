/*
 * Lets an interceptor be found in a context by its companion Key, by identity, or through an
 * ElementKey's isSubKey and tryCast checks.
 */
package app.coroutines

public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The context key of this element.
     */
    companion object Key : CoroutineContext.Key

    @Suppress("UNCHECKED_CAST")
    public override fun <E : CoroutineContext.Element> get(
        key: CoroutineContext.Key
    ): E? = if (key is app.coroutines.ElementKey) { if (key.isSubKey(this.key)) key.tryCast(this) as? E else null } else { if (Key === key) this as E else null }
}
