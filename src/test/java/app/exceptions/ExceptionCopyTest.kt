/*
 * Checks which throwables ThrowableConstructorCache can copy and what the copy looks like. A copy
 * keeps the original's message and carries the original as its cause; a type whose copy would
 * differ or cannot be built gives null.
 */
package app.exceptions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExceptionCopyTest {
    class OnlyMessage(message: String) : Exception(message)
    class OnlyCause(cause: Throwable) : Exception(cause)
    class NoArguments : Exception()
    class Prefixed(message: String, cause: Throwable) : Exception("prefix $message", cause)
    class Throwing(message: String) : Exception(message) {
        init { throw IllegalStateException("no copies") }
    }
    class OnlyCode(code: Int) : Exception("code $code")

    private val cache = ThrowableConstructorCache()

    /**
     * cache.get returns a function from the original to its copy, or null; the cast lets the tests
     * call it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun copy(type: Class<out Throwable>, original: Throwable) = (cache.get(type) as (Throwable) -> Throwable?)(original)

    @Test
    fun copiesAnExceptionWithTheOriginalAsCause() {
        val original = IllegalStateException("boom")
        val copy = copy(IllegalStateException::class.java, original)!!
        assertTrue(copy is IllegalStateException)
        assertEquals("boom", copy.message)
        assertSame(original, copy.cause)
    }

    @Test
    fun eachConstructorShapeAndEachNullCase() {
        val original = RuntimeException("boom")
        assertSame(original, copy(OnlyMessage::class.java, original)!!.cause)
        val byCause = copy(OnlyCause::class.java, original)!!
        // Throwable(cause) takes cause.toString() as its message, so this copy's message is
        // "java.lang.RuntimeException: boom".
        assertEquals(original.toString(), byCause.message)
        assertSame(original, byCause.cause)
        val bare = RuntimeException()
        assertSame(bare, copy(NoArguments::class.java, bare)!!.cause)
        // A no-argument constructor cannot carry the message "boom", so no copy is made.
        assertNull(copy(NoArguments::class.java, original))
        // Prefixed turns the message into "prefix boom", so its copy is refused; Throwing's
        // constructor throws, which also gives null.
        assertNull(copy(Prefixed::class.java, original))
        assertNull(copy(Throwing::class.java, original))
        // An Int parameter fits none of the four shapes, so the cache has no factory at all.
        assertNull(cache.get(OnlyCode::class.java))
    }
}
