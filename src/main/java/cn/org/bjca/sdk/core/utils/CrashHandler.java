/*
 * Process-wide singleton placed in front of the previous default uncaught-exception handler. It
 * writes the stack trace to the SDK log, then passes the same thread and exception on, so the
 * host's own crash handling still runs.
 */
package cn.org.bjca.sdk.core.utils;

import android.content.Context;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.model.LogModel;

/**
 * Records an uncaught exception in the error log, then hands it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Installs the handler once; later calls keep it.
     */
    public void init(Context context) {
        // The identity check stops a second init from saving this handler as its own predecessor,
        // which would make it call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // A failure while recording is caught and logged, so the crash still reaches the previous
        // handler. If there is no previous handler, the exception is only recorded.
        try {
            LogModel.getInstance().appendLogToFile("-1", Log.getStackTraceString(e), "crash in thread " + thread.getName());
        } catch (RuntimeException recordError) {
            Log.e("CrashHandler", "crash not recorded", recordError);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
