// Stand-in for a task library: called with the value of a task that succeeded.
package async;

public interface SuccessCallback {
    void handleSuccess(Object value);
}
