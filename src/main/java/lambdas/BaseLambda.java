package lambdas;

/** Base of the app's function objects: the number of arguments they take. */
public abstract class BaseLambda {
    public final int arity;

    protected BaseLambda(final int arity) {
        this.arity = arity;
    }
}
