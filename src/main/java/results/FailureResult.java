package results;

/** The outcome of a call that threw. */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(final Throwable exception) {
        this.exception = exception;
    }
}
