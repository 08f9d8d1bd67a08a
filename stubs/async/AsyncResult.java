// Stand-in for a task library: a result that is ready now or later.
package async;

public interface AsyncResult {
    boolean succeeded();

    AsyncResult addOnCompleteListener(CompletionCallback callback);

    AsyncResult addOnSuccessListener(SuccessCallback callback);
}
