// Stand-in for the SDK's event store: a step run on a database or a cursor.
package store;

public interface StoreFunction {
    Object apply(Object input);
}
