// Stand-in for the deep-link client: the link that the launch intent carries.
package links;

import android.content.Intent;

import async.AsyncResult;
import async.AsyncResultImpl;

import linkdata.LinkData;

public final class PendingLink {
    public final LinkData data;

    public PendingLink(final LinkData data) {
        this.data = data;
    }

    /** A finished task holding the intent's link, or null when it carries none. */
    public static AsyncResult fromIntent(final Intent intent) {
        final AsyncResultImpl task = new AsyncResultImpl();
        task.complete(intent.getData() == null ? null : new PendingLink(new LinkData(intent.getDataString())));
        return task;
    }
}
