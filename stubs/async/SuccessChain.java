// Stand-in for a task library: turns a task's value into the next task.
package async;

public interface SuccessChain {
    AsyncResult chain(Object value);
}
