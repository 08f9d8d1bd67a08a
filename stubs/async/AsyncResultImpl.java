// Stand-in for a task library: the task that its producer completes; listeners run on the main
// thread once it is done.
package async;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AsyncResultImpl implements AsyncResult {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception failure;
    public Object result;
    private final List<Runnable> listeners = new ArrayList<>();

    @Override
    public boolean succeeded() {
        synchronized (lock) {
            return complete && !canceled && failure == null;
        }
    }

    @Override
    public AsyncResult addOnCompleteListener(final CompletionCallback callback) {
        return whenDone(() -> callback.handleCompletion(this));
    }

    @Override
    public AsyncResult addOnSuccessListener(final SuccessCallback callback) {
        return whenDone(() -> {
            if (succeeded()) {
                callback.handleSuccess(result);
            }
        });
    }

    public void complete(final Object value) {
        finish(value, null);
    }

    public void fail(final Exception exception) {
        finish(null, exception);
    }

    private void finish(final Object value, final Exception exception) {
        final List<Runnable> ready;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            result = value;
            failure = exception;
            complete = true;
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (final Runnable listener : ready) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }

    private AsyncResult whenDone(final Runnable listener) {
        synchronized (lock) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(listener);
        return this;
    }
}
