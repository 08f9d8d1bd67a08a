// Stand-in for the SDK's scheduling: the uploader of a store's events.
package scheduling;

import store.EventDatabase;

public final class EventUploader {
    public final EventDatabase store;

    public EventUploader(final EventDatabase store) {
        this.store = store;
    }
}
