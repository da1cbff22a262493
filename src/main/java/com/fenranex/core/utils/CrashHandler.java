/*
 * A process-wide singleton installed as the default handler for uncaught exceptions. init stores
 * the context weakly and remembers the previous handler. On a crash, a helper thread with its own
 * Looper shows a toast and, if remote service is enabled, posts the stack trace to the server. The
 * crashing thread waits three seconds and then hands the exception to the previous handler, or
 * kills the process when there is none.
 */
package com.fenranex.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.fenranex.core.CloudGameSdk;
import com.fenranex.core.R;
import com.fenranex.core.net.ServerApi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler _instance = new CrashHandler();
    private static final TjLog Logger = new TjLog("CrashHandler");

    /**
     * Captured by init; null means no handler was installed before this one.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Held weakly so the handler does not keep the context alive; if it has been collected by
     * crash time, the toast and upload are skipped.
     */
    private WeakReference<Context> mContext;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return _instance;
    }

    /**
     * Must run before any crash, because uncaughtException dereferences mContext without a null
     * check.
     */
    public void init(Context context) {
        mContext = new WeakReference<>(context);
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Context context = mContext.get();
        if (context != null) {
            // Toast needs a Looper on the thread that shows it, so the work runs on a fresh thread
            // that prepares one instead of on the crashing thread.
            new Thread(() -> {
                Looper.prepare();
                Toast.makeText(context, context.getResources().getText(R.string.app_crash_tip), Toast.LENGTH_LONG).show();
                if (CloudGameSdk.Params.useRemoteService()) {
                    uploadCrashInfo(context, e).Catch(err -> {
                        err.printStackTrace();
                        return null;
                    }).Finally(() -> Looper.myLooper().quit());
                    Looper.loop();
                } else {
                    e.printStackTrace();
                    Looper.myLooper().quit();
                }
            }).start();

            // Gives the toast and upload three seconds; the helper thread is not joined, so an
            // upload still running afterwards is cut off.
            SystemClock.sleep(3000);
        }
        bubbleException(thread, e);
    }

    private void bubbleException(Thread t, Throwable e) {
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Only resolve is called. Server and status errors are just logged, so the
     * crash path never waits on a rejection.
     */
    public static Promise uploadCrashInfo(Context context, Throwable error) {
        return new Promise((resolve, reject) -> {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The error's own trace is printed, then the trace of each cause in turn, so causes
            // appear again after the main trace.
            error.printStackTrace(pw);
            Throwable cause = error.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();

            HashMap<String, Object> params = new HashMap<>();
            params.put("pkg_name", context.getPackageName());
            params.put("session_id", CloudGameSdk.getAppSessionId());
            params.put("crash_info", sw.toString());
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    // Formatted as versionName/versionCode, e.g. "1.2.0/12".
                    params.put("app_version", packageInfo.versionName + '/' + packageInfo.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("Failed to get app version info: ", e);
            }
            ServerApi.getInstance().request(Constants.API_APP_CRASH, "POST", params, new ServerApi.IResultCallback() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    Logger.e("Upload crash data failed: (" + statusCode + ") " + errorMessage);
                    resolve.apply(null);
                }

                @Override
                public void onSuccess(int bsCode, Object data, String message) {
                    // A business code of 0 counts as success; any other value is logged with the
                    // server's message.
                    if (bsCode == 0) {
                        Logger.e("Upload crash data successfully!");
                    } else {
                        Logger.e("Upload crash data failed: (" + bsCode + ") " + message);
                    }
                    resolve.apply(null);
                }
            });
        });
    }
}
