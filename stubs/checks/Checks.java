// Stand-in for the SDK's preconditions.
package checks;

public final class Checks {
    public static void requireState(final String message, final boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
