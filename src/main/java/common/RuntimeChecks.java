/*
 * Two small helpers: one builds an AsyncResultImpl that is already complete, the other orders two
 * version strings for the version gate.
 */
package common;

import async.AsyncResultImpl;

/** A finished task, and the version comparison of the splash screen. */
public final class RuntimeChecks {
    public static AsyncResultImpl completedTask(final Object value) {
        final AsyncResultImpl task = new AsyncResultImpl();
        task.complete(value);
        return task;
    }

    /**
     * Compares dotted version numbers part by part, a missing part counting as 0: 1 when current
     * is older than other ("1.2" against "1.2.1"), -1 when newer, 0 when equal.
     */
    public static int compareVersions(final String current, final String other) {
        final String[] currentParts = current.split("\\.");
        final String[] otherParts = other.split("\\.");
        // Parts compare as numbers, so "2.10" against "2.9" stops at 10 versus 9 and gives -1, and
        // "1.0" against "1" gives 0.
        for (int i = 0; i < Math.max(currentParts.length, otherParts.length); i++) {
            // A part that is not an integer after trim, such as the "2-beta" in "1.2-beta", makes
            // Integer.parseInt throw NumberFormatException.
            final int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i].trim()) : 0;
            final int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i].trim()) : 0;
            if (currentPart != otherPart) {
                return currentPart < otherPart ? 1 : -1;
            }
        }
        return 0;
    }
}
