/*
 * Unchecked exception for a canceled operation; a null message falls back to fixed default text.
 */
package app.async;

import androidx.core.util.ObjectsCompat;

/**
 * An operation was canceled.
 */
public class OperationCanceledException extends RuntimeException {
    public OperationCanceledException(String message) {
        super(ObjectsCompat.toString(message, "The operation has been canceled."));
    }
}
