// Stand-in for androidx.room.RxRoom of androidx.room:room-rxjava2, which no registry serves.
package androidx.room;

import io.reactivex.Single;
import java.util.concurrent.Callable;

public class RxRoom {
    /** Runs the query callable on subscription; a null result ends the Single with an error, as in Room. */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
