/*
 * Bundles the two executors and the DiffUtil item callback that an AsyncDiffer is built with, and
 * instances cannot change once constructed. The nested Builder takes the item callback up front
 * and lets the main-thread and background executors be set through its public fields. On build()
 * it fills a missing background executor with a single two-thread pool that every Builder in the
 * process shares. The main-thread executor may stay null, and AsyncDiffer then falls back to its
 * own executor that posts to the main looper.
 */
package app.diff;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Configuration for an {@link AsyncDiffer}
 *
 * @param <T> Type of items in the lists.
 */
public final class AsyncDifferConfig<T> {

    public final Executor mainThreadExecutor;
    public final Executor backgroundThreadExecutor;
    public final DiffUtil.ItemCallback<T> diffCallback;

    public AsyncDifferConfig(
            Executor mainThreadExecutor,
            @NonNull Executor backgroundThreadExecutor,
            @NonNull DiffUtil.ItemCallback<T> diffCallback
    ) {
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundThreadExecutor = backgroundThreadExecutor;
        this.diffCallback = diffCallback;
    }

    /**
     * @return mainThreadExecutor for {@link AsyncDiffer}.
     */
    @Nullable
    public final Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * The builder for <code>AsyncDifferConfig</code> class
     *
     * @param <T> Type of items in the lists.
     */
    public static final class Builder<T> {

        /**
         * Created lazily by the first build() that lacks a background executor and reused by every
         * later one; this class never shuts it down.
         */
        @Nullable
        public static Executor sDiffExecutor;

        @NonNull
        public static final Companion Companion = new Companion();
        public static final Object lock = new Object();

        /*
         * 主线程执行器，用于执行回调
         */
        @Nullable
        public Executor mainThreadExecutor;

        /*
         * 后台线程执行器，用于执行计算比较操作
         */
        @Nullable
        public Executor backgroundThreadExecutor;

        /*
         * 在线程池中计算差异时使用的回调。
         */
        public final DiffUtil.ItemCallback<T> diffCallback;

        public Builder(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
            this.diffCallback = diffCallback;

        }

        /**
         * Build AsyncDifferConfig.
         */
        @NonNull
        public final AsyncDifferConfig<T> build() {
            if (this.backgroundThreadExecutor == null) {
                // 所有 Builder 共用同一个后台线程池
                synchronized (lock) {
                    if (sDiffExecutor == null) {
                        sDiffExecutor = Executors.newFixedThreadPool(2);
                    }
                }
                // Every Builder that never set its own background executor ends up with this same
                // instance, so their diff work competes for the same two threads.
                this.backgroundThreadExecutor = sDiffExecutor;
            }

            Executor mainThreadExecutor = this.mainThreadExecutor;
            Executor backgroundThreadExecutor = this.backgroundThreadExecutor;
            // This cannot throw after the branch above, because the field now holds either the
            // caller's executor or the shared pool.
            Objects.requireNonNull(backgroundThreadExecutor);
            DiffUtil.ItemCallback<T> diffCallback = this.diffCallback;
            return new AsyncDifferConfig<>(mainThreadExecutor, backgroundThreadExecutor, diffCallback);
        }

        /**
         * The object for <code>AsyncDifferConfig.Builder</code>
         */
        public static final class Companion {
            public Companion() {
            }
        }
    }
}
