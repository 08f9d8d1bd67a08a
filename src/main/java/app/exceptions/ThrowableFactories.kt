/*
 * Decides how to build a copy of a throwable type. The four constructor shapes are tried in a
 * fixed order, and the first public constructor that fits is wrapped for DeepLinkHandler together
 * with its shape index.
 */
package app.exceptions

import app.webview.DeepLinkHandler

object ThrowableFactories {
    // The constructor shapes in ThrowableFactory's order: (message, cause), (message), (cause), ().
    private val shapes = listOf<Array<Class<*>>>(
        arrayOf(String::class.java, Throwable::class.java),
        arrayOf(String::class.java),
        arrayOf(Throwable::class.java),
        arrayOf()
    )

    /** The first public constructor shape of type, its copies checked by DeepLinkHandler; null if none. */
    fun create(type: Class<out Throwable>): DeepLinkHandler? {
        // The index is the shape number, so a type with both (String) and (Throwable) constructors
        // gets the (String) one, shape 1. The return inside the lambda leaves create itself.
        shapes.forEachIndexed { shape, parameters ->
            val constructor = type.constructors.firstOrNull { it.parameterTypes.contentEquals(parameters) }
            if (constructor != null) return DeepLinkHandler(1, ThrowableFactory(constructor, shape))
        }
        return null
    }
}
