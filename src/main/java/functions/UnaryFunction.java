package functions;

/** A function of one argument. */
public interface UnaryFunction {
    Object call(Object value);
}
