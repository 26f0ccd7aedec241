package app.diff;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Holds the adapter, the {@link AsyncDifferConfig} and the executors used to dispatch list updates.
 *
 * @param <T> Type of the lists this AsyncDiffer will receive.
 */
public final class AsyncDiffer<T> {

    /**
     * 适配器
     */
    public final BaseQuickAdapter<T, ?> adapter;

    /*
     * 将列表更新事件分发给适配器的回调。
     */
    public final ListUpdateCallback callback;

    /**
     * 配置信息
     */
    public final AsyncDifferConfig<T> config;

    /*
     * 主线程执行器，用于执行回调
     */
    public final Executor mainThreadExecutor;

    /*
     * 执行回调的执行器，配置中未指定时使用主线程执行器
     */
    public Executor callbackExecutor;

    /*
     * 监听器
     */
    public final List<Object> listeners;

    /**
     * Create a AsyncDiffer with the provided config, and ListUpdateCallback based on the given
     * adapter.
     *
     * @param adapter adapter for this AsyncDiffer to send updates to
     * @param config  Configuration for the AsyncDiffer
     */
    public AsyncDiffer(@NonNull BaseQuickAdapter<T, ?> adapter, @NonNull AsyncDifferConfig<T> config) {
        this.adapter = adapter;
        this.config = config;
        // Forwards diff results to the adapter with positions offset by its header count.
        this.callback = new AdapterListUpdateCallback(adapter);
        this.mainThreadExecutor = new MainThreadExecutor();
        Executor executor = config.getMainThreadExecutor();
        // A config without its own main-thread executor falls back to the handler-backed executor
        // created above, so callbackExecutor is never null after construction.
        this.callbackExecutor = executor == null ? this.mainThreadExecutor : executor;
        // Copy-on-write lets listeners be added or removed while they are being notified. Each
        // iteration works on a snapshot of the list.
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * An implementation of {@link Executor} that runs tasks on the main thread.
     */
    public static final class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper whichever thread creates this executor.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public void execute(@NonNull Runnable command) {
            // Always queues the task, even when called on the main thread, so the task never runs
            // inline.
            handler.post(command);
        }
    }

}
