package androidx.room;

/**
 * Stand-in for androidx.room:room-rxjava2's EmptyResultSetException (not served by the
 * registry): a Single query of one row that found none.
 */
public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
