// Stand-in for a task library: turns a finished task into the next value.
package async;

public interface ResultMapper {
    Object mapResult(AsyncResult task);
}
