// A stand-in for the ASP.NET SignalR Java client's SignalRFuture: a result that arrives later.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * A one-shot result or error with done and onError handlers and a blocking get. Unlike the
 * library's SignalRFuture, which implements java.util.concurrent.Future, this stub has no cancel,
 * onCancelled or timed get.
 */
public class SignalRFuture<T> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<Action<T>> doneActions = new ArrayList<Action<T>>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<ErrorCallback>();
    private boolean finished;
    private T result;
    private Throwable error;

    public SignalRFuture<T> done(Action<T> action) {
        synchronized (this) {
            if (!finished) {
                doneActions.add(action);
                return this;
            }
        }
        if (error == null) {
            runAction(action);
        }
        return this;
    }

    public SignalRFuture<T> onError(ErrorCallback callback) {
        synchronized (this) {
            if (!finished) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        if (error != null) {
            callback.onError(error);
        }
        return this;
    }

    public T get() throws InterruptedException, ExecutionException {
        latch.await();
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }

    public void setResult(T value) {
        complete(value, null);
    }

    public void triggerError(Throwable t) {
        complete(null, t);
    }

    private void complete(T value, Throwable t) {
        List<Action<T>> actions;
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            result = value;
            error = t;
            actions = new ArrayList<Action<T>>(doneActions);
            callbacks = new ArrayList<ErrorCallback>(errorCallbacks);
        }
        latch.countDown();
        if (t == null) {
            for (Action<T> action : actions) {
                runAction(action);
            }
        } else {
            for (ErrorCallback callback : callbacks) {
                callback.onError(t);
            }
        }
    }

    private void runAction(Action<T> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            // the caller's own callback failed; the result stands
        }
    }
}
