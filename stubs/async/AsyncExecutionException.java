// Stand-in for a task library: a task's failure that is not an IOException.
package async;

public final class AsyncExecutionException extends RuntimeException {
    public AsyncExecutionException(final Throwable cause) {
        super(cause);
    }
}
