/*
 * Defines context elements looked up by key; an element's default get returns itself only when its
 * own key equals the requested key.
 */
package app.coroutines

public interface CoroutineContext {
    public interface Element : CoroutineContext {
        public val key: CoroutineContext.Key

        public override fun <E : CoroutineContext.Element> get(
            key: CoroutineContext.Key
        ): E? = if (this.key == key) this as E else null
    }

    public interface Key
    public infix fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key): E?
}
