package app.async;

import android.os.Build;
import android.os.CancellationSignal;

/**
 * A signal that can be used to cancel something.
 */
public final class Cancellable {
    public boolean cancelled;
    public CancelListener listener;
    public Object signal;
    public boolean finishing;

    /**
     * Cancels the operation and signals the cancellation listener.
     */
    public void cancel() {
        CancelListener listener;
        Object signal;

        // Snapshot the state under the lock, then run the callbacks outside it. Only the first
        // cancel gets past this check.
        synchronized(this) {
            if(cancelled) {
                return;
            }

            cancelled = true;
            // Makes setListener wait until the callbacks below have returned.
            finishing = true;
            listener = this.listener;
            signal = this.signal;
        }

        try {
            if(listener != null) {
                listener.onCancel();
            }

            // CancellationSignal only exists from API 16, so signal is cast only on those levels.
            if(signal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((CancellationSignal) signal).cancel();
            }
        } finally {
            // Cleared in finally so that threads waiting in awaitFinish wake even if a callback
            // throws.
            synchronized(this) {
                finishing = false;
                notifyAll();
            }
        }
    }

    /**
     * Sets the cancellation listener to be called when canceled.
     * If the signal has already been canceled, the listener is notified immediately.
     */
    public void setListener(CancelListener listener) {
        synchronized(this) {
            awaitFinish();

            if(this.listener == listener) {
                return;
            }

            this.listener = listener;

            if(cancelled == false || listener == null) {
                return;
            }
        }

        // Runs outside the lock, so a listener set after cancellation still gets called.
        listener.onCancel();
    }

    /**
     * Waits until a running cancellation has finished notifying.
     */
    public final void awaitFinish() {
        // The caller must hold this object's monitor. Interrupts are ignored and the wait resumes.
        while(finishing) {
            try {
                wait();
            } catch(InterruptedException ex) {
            }
        }
    }

    public interface CancelListener {
        /**
         * Invoked when the signal has been canceled.
         */
        void onCancel();
    }
}
