/*
 * Keeps, once per Throwable class, whatever ThrowableFactories.create builds for it, computed
 * lazily on first lookup.
 */
package app.exceptions

class ThrowableConstructorCache : ClassValue<Any?>() {
    override fun computeValue(type: Class<*>): Any? {
        @Suppress("UNCHECKED_CAST")
        return ThrowableFactories.create(type as Class<out Throwable>)
    }
}
