/*
 * Tests crash handling end to end under Robolectric. Each test installs a recording default
 * handler, calls CloudGameSdk.init so the crash handler chains onto it, then passes a crash
 * straight to the resulting default handler. GameServer receives any upload, and the two config
 * classes turn EnableRemoteService on or off through BuildConfigUtil. setUp and tearDown save and
 * restore the JVM-wide default handler and stop the server, so no test leaks into the next. The
 * last test calls ServerApi directly to check its three outcomes.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenranex.core.CloudGameSdk;
import com.fenranex.core.R;
import com.fenranex.core.net.ServerApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.GameServer;

/** Crash reports, through CloudGameSdk.init, ServerApi and the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * The field names match the BuildConfig constants that Params reads. ServerUrl is not final so
     * that setUp can point it at this run's server port.
     */
    public static class RemoteConfig {
        public static final boolean EnableRemoteService = true;
        public static String ServerUrl;
    }

    public static class LocalConfig {
        public static final boolean EnableRemoteService = false;
        public static String ServerUrl;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> bubbled = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler original;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(0);
        // The URL uses whatever port getPort reports, so no port has to be fixed in the test.
        RemoteConfig.ServerUrl = LocalConfig.ServerUrl = "http://127.0.0.1:" + server.getPort();
        // Saved because both the test handler and init replace the process-wide default handler.
        original = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private void start(Class<?> buildConfig) {
        // Installed before init so the crash handler finds it as the handler to pass crashes on
        // to. bubbled records what reaches it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> bubbled.add(e));
        CloudGameSdk.init(app, buildConfig);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), then asserts once more so that
        // a timeout fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void crashIsToastedUploadedAndHandedOn() throws Exception {
        start(RemoteConfig.class);
        RuntimeException crash = new RuntimeException("boom", new IllegalStateException("root cause"));
        // Called directly on the test thread instead of letting a real thread die, so the crash
        // reaches the handler without ending any thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // The crash is handed on before uncaughtException returns, but the upload is asynchronous.
        // That is why the request body is only checked after waitFor.
        assertEquals(1, bubbled.size());
        assertSame(crash, bubbled.get(0));
        waitFor(() -> !server.received.isEmpty());
        assertEquals(app.getString(R.string.app_crash_tip), ShadowToast.getTextOfLatestToast());
        JSONObject body = new JSONObject(server.received.get(0));
        assertEquals(app.getPackageName(), body.getString("pkg_name"));
        assertEquals(CloudGameSdk.getAppSessionId(), body.getString("session_id"));
        assertTrue(body.getString("crash_info").contains("boom"));
        // The uploaded text includes the stack trace: the exception was created in this class, so
        // its frames name it.
        assertTrue(body.getString("crash_info").contains("at com.fenranex.core.utils.CrashHandlerTest"));
        // The cause chain is included as well, not just the top exception's message.
        assertTrue(body.getString("crash_info").contains("root cause"));
        assertTrue(body.has("app_version"));
    }

    @Test
    public void nothingIsUploadedWithoutRemoteService() throws Exception {
        start(LocalConfig.class);
        RuntimeException crash = new RuntimeException("local");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, bubbled.get(0));
        // Even with remote service off, the crash toast is still shown.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // Gives any stray upload time to arrive, so the empty check that follows means something.
        Thread.sleep(300);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void serverApiReportsStatusAnswerAndFailure() throws Exception {
        start(RemoteConfig.class);
        // Capacity 3, one slot per request. If poll times out it returns null, and indexing the
        // result then throws.
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(3);
        ServerApi.IResultCallback callback = new ServerApi.IResultCallback() {
            @Override
            public void onError(int statusCode, String errorMessage) {
                results.add(new Object[]{"error", statusCode, errorMessage});
            }

            @Override
            public void onSuccess(int bsCode, Object data, String message) {
                results.add(new Object[]{"success", bsCode, message, data});
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("pkg_name", "com.example.game");
        params.put("session_id", "s-1");

        // The server knows no such path and answers 404, which arrives through onError with that
        // status.
        ServerApi.getInstance().request("/api/unknown", "POST", params, callback);
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        assertEquals("error", result[0]);
        assertEquals(404, result[1]);

        // The crash API without crash_info still returns HTTP 200 but carries business code 1, a
        // message and null data. The call therefore succeeds at the HTTP level.
        ServerApi.getInstance().request(Constants.API_APP_CRASH, "POST", params, callback);
        result = results.poll(5, TimeUnit.SECONDS);
        assertEquals("success", result[0]);
        assertEquals(1, result[1]);
        assertEquals("crash_info missing", result[2]);
        assertNull(result[3]);

        // With the server stopped the connection fails, and ServerApi reports -1 instead of an
        // HTTP status.
        server.stop();
        ServerApi.getInstance().request(Constants.API_APP_CRASH, "POST", params, callback);
        result = results.poll(5, TimeUnit.SECONDS);
        assertEquals("error", result[0]);
        assertEquals(-1, result[1]);
    }
}
