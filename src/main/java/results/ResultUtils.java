package results;

public final class ResultUtils {
    public static Object failure(final Throwable exception) {
        return new FailureResult(exception);
    }
}
