// Stand-in for Room's EmptyResultSetException (room-rxjava2 1.0.0), which no registry here serves.
package android.arch.persistence.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
