// Stand-in for a task library: called when a task is done, whatever its outcome.
package async;

public interface CompletionCallback {
    void handleCompletion(AsyncResult task);
}
