// Stand-in for the SDK's scheduling: reschedules a store's uploads when the app starts.
package scheduling;

import store.EventDatabase;

public final class StartupScheduler {
    public final EventDatabase store;
    public final UploadScheduler scheduler;

    public StartupScheduler(final EventDatabase store, final UploadScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
