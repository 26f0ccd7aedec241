package app.async;

import b1.Strings;

/**
 * An operation was canceled.
 */
public class OperationCanceledException extends RuntimeException {
    public OperationCanceledException(String message) {
        // A null message is replaced by the stock canceled text.
        super(Strings.defaultIfNull(message, "The operation has been canceled."));
    }
}
