// Stand-in for the push SDK's message job: the task completed when the message was handled.
package common;

import async.AsyncResultImpl;

public final class MessageJob {
    public final AsyncResultImpl completion = new AsyncResultImpl();
}
