/*
 * Rebuilds a throwable as a new instance of some class through a stored reflective constructor,
 * keeping the original as the cause either through the constructor or through initCause.
 */
package app.exceptions

import java.lang.reflect.Constructor

class ThrowableFactory(
    val constructor: Constructor<*>,
    val constructorType: Int
) : (Throwable) -> Throwable {
    // constructorType picks the constructor shape: 0 = (message, cause), 1 = (message), 2 = (cause), else = ()
    override fun invoke(throwable: Throwable): Throwable = when (constructorType) {
        // The original message goes through unchanged, so a null message stays null in the new
        // throwable.
        0 -> constructor.newInstance(throwable.message, throwable) as Throwable
        // initCause runs after construction because this constructor shape takes no cause
        // argument.
        1 -> (constructor.newInstance(throwable.message) as Throwable).also { it.initCause(throwable) }
        2 -> constructor.newInstance(throwable) as Throwable
        else -> (constructor.newInstance() as Throwable).also { it.initCause(throwable) }
    }
}
