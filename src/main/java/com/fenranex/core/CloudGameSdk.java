/*
 * Wires the SDK into an app. init stores the app's BuildConfig class for reading by field name,
 * registers the activity tracker and starts the crash handler. Params then reads its settings from
 * whichever class was stored, so calls before init see only defaults. The session id is fixed
 * once, when the class loads.
 */
package com.fenranex.core;

import android.app.Application;

import com.fenranex.core.utils.BuildConfigUtil;
import com.fenranex.core.utils.Constants;
import com.fenranex.core.utils.CrashHandler;

import java.util.UUID;

/**
 * The SDK's start: an app calls init once, from Application.onCreate, with its BuildConfig class.
 */
public class CloudGameSdk {
    private static final String _appSessionId = UUID.randomUUID().toString();

    public static void init(Application application, Class<?> buildConfig) {
        // Set first, so Params reads the app's own fields from here on. Calling init again
        // replaces the class and registers the same callbacks a second time.
        Params.mBuildConfig = new BuildConfigUtil(buildConfig);
        application.registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        CrashHandler.getInstance().init(application);
    }

    /**
     * One random id for the life of the process.
     */
    public static String getAppSessionId() {
        return _appSessionId;
    }

    /**
     * The app's BuildConfig fields that the SDK reads. Before init, every value is its default.
     */
    public static class Params {
        /**
         * Built with a null class so every Params read works before init and returns its default,
         * as UtilsTest checks for a null BuildConfigUtil.
         */
        private static BuildConfigUtil mBuildConfig = new BuildConfigUtil(null);

        public static boolean useRemoteService() {
            return mBuildConfig.optBoolean(Constants.BUILD_ENABLE_REMOTE_SERVICE, false);
        }

        public static String getServerUrl() {
            // Returns null when the BuildConfig has no ServerUrl field.
            return mBuildConfig.optString(Constants.BUILD_SERVER_URL, null);
        }
    }
}
