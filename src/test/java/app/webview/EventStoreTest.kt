/*
 * Exercises EventDatabase and its helpers under Robolectric, with a clock fixed at 1,000,000 ms
 * and a retention of 600,000 ms. Rows go in through the generic insert helper. Each test runs one
 * step through DispatchCallback, then checks the table contents, the grouped result or the alarms
 * that were scheduled.
 */
package app.webview

import android.app.AlarmManager
import android.content.ContentValues

import metrics.ClientMetrics

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import scheduling.EventUploader
import scheduling.StartupScheduler
import scheduling.UploadScheduler

import store.EventDatabase
import store.MetadataEntry

@RunWith(RobolectricTestRunner::class)
class EventStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = EventDatabase(context, { 1_000_000L }, 600_000L)

    private fun insert(table: String, vararg rows: Array<Any>) {
        for (row in rows) {
            // Column names come from a query that returns no rows. _id is left for SQLite to
            // assign, values pair with the remaining columns in order, and zip drops any extra
            // values.
            val names = store.database().rawQuery("SELECT * FROM $table LIMIT 0", null).use { it.columnNames }.filter { it != "_id" }
            // Every value is stored as its toString() text.
            store.database().insert(table, null, ContentValues().apply { names.zip(row).forEach { (k, v) -> put(k, v.toString()) } })
        }
    }

    private fun count(table: String) = store.database().rawQuery("SELECT count(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun purgesEventsOlderThanTheRetention() {
        // The cutoff is 1,000,000 - 600,000 = 400,000. Only 399,999 is older, so one row is
        // deleted and the row at exactly 400,000 stays.
        insert("events", arrayOf(399_999L, ""), arrayOf(400_000L, ""), arrayOf(900_000L, ""))
        assertEquals(1, DispatchCallback(3, store).runGuarded())
        assertEquals(2, count("events"))
    }

    @Test
    fun uploaderClearsTheDroppedEventCounts() {
        insert("log_event_dropped", arrayOf("source", 1, 5))
        DispatchCallback(4, EventUploader(store)).runGuarded()
        assertEquals(0, count("log_event_dropped"))
    }

    @Test
    fun readsTheDroppedEventCountsPerSource() {
        // Counts add up per source and reason: a/1 is 2 + 3 = 5, a/2 is 4, and b/1 is 5.
        insert("log_event_dropped", arrayOf("a", 1, 2), arrayOf("a", 1, 3), arrayOf("a", 2, 4), arrayOf("b", 1, 5))
        val metrics = DispatchCallback(5, store).runGuarded() as ClientMetrics
        assertEquals(mapOf("a" to mapOf(1 to 5L, 2 to 4L), "b" to mapOf(1 to 5L)), metrics.droppedEvents)
    }

    @Test
    fun startupSchedulesEveryDeliveryContext() {
        insert("transport_contexts", arrayOf("cct", 0), arrayOf("cct", 1))
        DispatchCallback(0, StartupScheduler(store, UploadScheduler(context))).runGuarded()
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // One alarm is expected for each stored delivery context, told apart by its priority
        // extra, 0 and 1.
        assertEquals(listOf(0, 1), alarms.map { shadowOf(it.operation).savedIntent.getIntExtra("priority", -1) }.sorted())
    }

    @Test
    fun groupsMetadataRowsByKey() {
        // Rows for event 1 fold into one set of two entries; event 2 gets a set of one.
        insert("event_metadata", arrayOf(1, "a", "x"), arrayOf(1, "b", "y"), arrayOf(2, "a", "z"))
        val grouped = HashMap<Long, Set<MetadataEntry>>()
        EventDatabase.withCursor(store.database().rawQuery("SELECT event_id, name, value FROM event_metadata", null), DispatchCallback(0, grouped))
        assertEquals(mapOf(1L to setOf(MetadataEntry("a", "x"), MetadataEntry("b", "y")), 2L to setOf(MetadataEntry("a", "z"))), grouped)
    }
}
