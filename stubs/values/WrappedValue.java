// Stand-in for the SDK's values: a value handed on as a finished task.
package values;

public final class WrappedValue {
    public final Object value;

    public WrappedValue(final Object value) {
        this.value = value;
    }
}
