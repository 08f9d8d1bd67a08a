/*
 * Checks single steps that DispatchCallback runs around asynchronous results. They cover turning a
 * registration reply into a token or an exception, wrapping a value as a finished task, releasing
 * or completing what a finished task held, and forwarding a success value. Replies are completed
 * AsyncResultImpl tasks holding a Bundle of string pairs.
 */
package app.webview

import android.content.Intent
import android.os.Bundle

import async.AsyncExecutionException
import async.AsyncResultImpl

import common.MessageJob
import common.WakefulIntents

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPowerManager

import rpc.RegistrationRpc

import values.WrappedValue

@RunWith(RobolectricTestRunner::class)
class TaskStepsTest {
    private val mapper = DispatchCallback(0, RegistrationRpc())

    private fun reply(vararg pairs: Pair<String, String>) =
        AsyncResultImpl().apply { complete(Bundle().apply { pairs.forEach { putString(it.first, it.second) } }) }

    private fun failed(failure: Exception) = AsyncResultImpl().apply { fail(failure) }

    @Test
    fun mapResultGivesTheRegistrationToken() {
        // registration_id wins over an error key in the same reply.
        assertEquals("token-1", mapper.mapResult(reply("registration_id" to "token-1", "error" to "X")))
    }

    @Test
    fun mapResultErrorPaths() {
        // unregistered is also checked before error, and its value is returned as it is.
        assertEquals("gone", mapper.mapResult(reply("unregistered" to "gone", "error" to "X")))
        // The error code RST is reported as INSTANCE_ID_RESET; other codes, as TOO_MANY shows,
        // become the exception message unchanged.
        assertEquals("INSTANCE_ID_RESET", assertThrows(IOException::class.java) { mapper.mapResult(reply("error" to "RST")) }.message)
        assertEquals("TOO_MANY", assertThrows(IOException::class.java) { mapper.mapResult(reply("error" to "TOO_MANY")) }.message)
        // A bundle with none of the keys and a null result both give SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", assertThrows(IOException::class.java) { mapper.mapResult(reply()) }.message)
        assertEquals("SERVICE_NOT_AVAILABLE", assertThrows(IOException::class.java) { mapper.mapResult(AsyncResultImpl().apply { complete(null) }) }.message)
        // A task that never finished gives an IllegalStateException, and a cancelled one gives a
        // CancellationException.
        assertThrows(IllegalStateException::class.java) { mapper.mapResult(AsyncResultImpl()) }
        assertThrows(CancellationException::class.java) { mapper.mapResult(reply().apply { canceled = true }) }
        val ioFailure = IOException("offline")
        // An IOException failure is rethrown as the same object; any other failure is wrapped in
        // AsyncExecutionException with the failure as its cause.
        assertSame(ioFailure, assertThrows(IOException::class.java) { mapper.mapResult(failed(ioFailure)) })
        val other = IllegalArgumentException("bad")
        assertSame(other, assertThrows(AsyncExecutionException::class.java) { mapper.mapResult(failed(other)) }.cause)
    }

    @Test
    fun chainGivesAFinishedTaskOfTheWrappedValue() {
        val wrapped = WrappedValue("v")
        val task = DispatchCallback(0, wrapped).chain(null) as AsyncResultImpl
        assertTrue(task.succeeded())
        assertSame(wrapped, task.result)
    }

    @Test
    fun handleCompletionCancelsCompletesOrReleases() {
        val executor = Executors.newSingleThreadScheduledExecutor()
        // handleCompletion ends what the wrapped object holds. It cancels this future, still
        // pending an hour out, completes the job's completion task and releases the wake lock that
        // WakefulIntents acquired.
        val future = executor.schedule({}, 1, TimeUnit.HOURS)
        DispatchCallback(0, future).handleCompletion(AsyncResultImpl())
        assertTrue(future.isCancelled)
        executor.shutdown()
        val job = MessageJob()
        DispatchCallback(12, job).handleCompletion(AsyncResultImpl())
        assertTrue(job.completion.succeeded())
        val intent = WakefulIntents.acquire(RuntimeEnvironment.getApplication(), Intent("push"))
        DispatchCallback(11, intent).handleCompletion(AsyncResultImpl())
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun handleSuccessForwardsTheValue() {
        val received = mutableListOf<Any?>()
        DispatchCallback(0, { value: Any? -> received += value }).handleSuccess("value")
        assertEquals(listOf<Any?>("value"), received)
    }
}
