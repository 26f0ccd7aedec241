/*
 * Queries on subscription and on every invalidation of the named tables, dropping nulls; with
 * inTransaction set it wraps the call in runInTransaction on the query executor, where Room
 * switches to its transaction executor.
 */
package androidx.room.rxjava3;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Stand-in for androidx.room:room-rxjava3's RxRoom (no registry here serves that artifact), with
 * the one member the dao code calls. The Flowable runs the query once on subscription and again
 * each time Room's InvalidationTracker reports a change to one of the tables; a null result is
 * not emitted.
 */
public final class RxRoom {

    private RxRoom() {
    }

    public static <T> Flowable<T> createFlowable(RoomDatabase database, boolean inTransaction,
                                                 String[] tableNames, Callable<T> callable) {
        return Flowable.<T>create(source -> {
            FlowableEmitter<T> emitter = source.serialize();
            InvalidationTracker tracker = database.getInvalidationTracker();
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emit(emitter, database, inTransaction, callable);
                }
            };
            tracker.addObserver(observer);
            emitter.setCancellable(() -> tracker.removeObserver(observer));
            emit(emitter, database, inTransaction, callable);
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.from(database.getQueryExecutor()));
    }

    private static <T> void emit(FlowableEmitter<T> emitter, RoomDatabase database,
                                 boolean inTransaction, Callable<T> callable) {
        if (emitter.isCancelled()) return;
        try {
            T value = inTransaction ? database.runInTransaction(callable) : callable.call();
            if (value != null) emitter.onNext(value);
        } catch (Throwable e) {
            emitter.onError(e);
        }
    }
}
