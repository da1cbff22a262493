/*
 * Unit checks for the small helpers ArrayUtils, AssetsUtils, BuildConfigUtil, Json and
 * ReflectUtils. TestConfig stands in for an app's BuildConfig, with fields of several types and
 * class-name strings that do and do not load.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

/** Arrays, assets, BuildConfig fields, JSON paths and method dumps. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    public static class TestConfig {
        public static final boolean EnableRemoteService = true;
        public static final String ServerUrl = "http://server";
        public static final int VERSION_CODE = 7;
        /**
         * MainActivity names a real JDK class so getClass can load it, while SdkManager names a
         * class that cannot be loaded.
         */
        public static final String MainActivity = "java.lang.StringBuilder";
        public static final String SdkManager = "no.such.Manager";
    }

    @Test
    public void mergeAndFromList() {
        // Merging drops duplicates, keeps first-seen order, and returns an array whose runtime
        // type is String[], not Object[].
        String[] merged = ArrayUtils.merge(new String[]{"a", "b"}, new String[]{"b", "c"});
        assertArrayEquals(new String[]{"a", "b", "c"}, merged);
        assertSame(String[].class, merged.getClass());
        // An empty array merged with null gives null.
        assertNull(ArrayUtils.merge(new String[0], null));

        Integer[] array = ArrayUtils.fromList(Arrays.asList(1, 2));
        assertArrayEquals(new Integer[]{1, 2}, array);
        // An empty list gives null rather than an empty array.
        assertNull(ArrayUtils.fromList(new ArrayList<Integer>()));
        // Mixed subclasses and a null first element give an array of their shared class.
        Number[] numbers = ArrayUtils.fromList(Arrays.<Number>asList(null, 1, 2L));
        assertArrayEquals(new Number[]{null, 1, 2L}, numbers);
    }

    @Test
    public void loadAssetsJoinsLinesAndGivesNullWhenMissing() {
        // Lines are joined with no separator. A missing asset gives null instead of throwing.
        assertEquals("first linesecond line", AssetsUtils.loadAssets(RuntimeEnvironment.getApplication(), "sample.txt"));
        assertNull(AssetsUtils.loadAssets(RuntimeEnvironment.getApplication(), "missing.txt"));
    }

    @Test
    public void buildConfigReadsFieldsByName() throws Exception {
        BuildConfigUtil config = new BuildConfigUtil(TestConfig.class);
        assertEquals("http://server", config.getString("ServerUrl"));
        assertTrue(config.getBoolean("EnableRemoteService"));
        assertEquals(7, config.optInt("VERSION_CODE", 0));
        // opt returns the given default for a field that does not exist, while get throws
        // NoSuchFieldException.
        assertEquals("none", config.optString("PrivacyUrl", "none"));
        assertThrows(NoSuchFieldException.class, () -> config.getString("PrivacyUrl"));

        assertSame(StringBuilder.class, config.getClass("MainActivity"));
        // An absent field gives null from getClass, but a name that cannot be loaded throws
        // ClassNotFoundException. optClass defaults only in the absent-field case and returns null
        // for an unloadable name.
        assertNull(config.getClass("AdManager"));
        assertSame(Object.class, config.optClass("AdManager", Object.class));
        assertNull(config.optClass("SdkManager", Object.class));
        assertThrows(ClassNotFoundException.class, () -> config.getClass("SdkManager"));

        // getAll maps every public static field name to its boxed value.
        HashMap<String, Object> all = config.getAll();
        assertEquals(7, all.get("VERSION_CODE"));
        assertEquals(Boolean.TRUE, all.get("EnableRemoteService"));

        // The typed wrappers cast after opt's try, so a field of another type is not defaulted.
        assertThrows(ClassCastException.class, () -> config.optInt("ServerUrl", 0));
        assertFalse(new BuildConfigUtil(null).optBoolean("EnableRemoteService", false));
    }

    @Test
    public void jsonReadsDottedPaths() throws Exception {
        JSONObject obj = new JSONObject("{\"a\":{\"b\":{\"c\":1},\"s\":\"text\",\"n\":2}}");
        // Walks the dotted keys through nested objects and returns the raw value found at the end,
        // here the Integer 1.
        assertEquals(1, Json.read(obj, "a.b.c"));
        assertEquals("text", Json.readString(obj, "a.s", "def"));
        // readString falls back to the default when the value is not a string as well as when it
        // is missing.
        assertEquals("def", Json.readString(obj, "a.n", "def"));
        assertEquals("def", Json.readString(obj, "a.x", "def"));

        // A missing final key makes read throw rather than return null.
        assertThrows(JSONException.class, () -> Json.read(obj, "a.x"));
        // A non-object before the last key gives null.
        assertNull(Json.read(obj, "a.n.c"));
    }

    @Test
    public void printMethodsLogsEachPublicMethod() {
        // Logged at INFO under the ReflectUtils tag, one line per method in the form name:(simple
        // parameter types): return type.
        ReflectUtils.printMethods(BiConsumer.class);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReflectUtils")) {
            assertEquals(Log.INFO, item.type);
            lines.add(item.msg);
        }
        assertTrue(lines.contains("accept:(Object,Object): void"));
        // Parameters appear as simple names, but a non-void return type is fully qualified.
        assertTrue(lines.contains("andThen:(BiConsumer): java.util.function.BiConsumer"));
        // Exactly four lines under the tag, two of which are the lines checked above.
        assertEquals(4, lines.size());
    }
}
