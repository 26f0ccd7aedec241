package app.async;

import android.os.Handler;

import androidx.core.util.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Provides utility methods for creating {@link Executor}s.
 */
public final class ExecutorsCompat {
    /**
     * Gets an {@link Executor} that uses the specified {@link Handler}.
     * Tasks will be posted using {@link Handler#post}.
     *
     * @param handler The handler to use for running tasks.
     * @return An {@link Executor} that uses handler to post tasks.
     */
    public static Executor fromHandler(Handler handler) {
        return new HandlerExecutor(handler);
    }

    public static class HandlerExecutor implements Executor {
        public final Handler handler;

        public HandlerExecutor(Handler handler) {
            // A null handler fails here, at construction, rather than on the first execute.
            this.handler = Preconditions.checkNotNull(handler);
        }

        @Override
        public void execute(Runnable command) {
            // Handler.post returns false when the looper is quitting, so the task would never run;
            // this reports it as a rejection.
            if(!handler.post(Preconditions.checkNotNull(command))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    }
}
