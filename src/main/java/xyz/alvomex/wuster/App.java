package xyz.alvomex.wuster;

import android.app.Application;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: holds the context, the database and the event bus that the rest of the app
 * reaches through static accessors.
 */
public class App extends Application {

    private static App app;

    public static App getContext() {
        return app;
    }

    public static EventBus eventBus() {
        return EventBus.getDefault();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
