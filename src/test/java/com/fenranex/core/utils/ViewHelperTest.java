/*
 * Checks ViewHelper's view lookup, logging and activity helpers against one small view tree, which
 * is rebuilt before each test inside a Robolectric activity. setUp gives root three children in
 * order: TextView "hello", Button "OK" and a LinearLayout that holds TextView "abc123" and Button
 * "Next". It then makes root the activity's content view, so the tree has a window parent. The
 * fields keep each view so the tests can compare results by identity.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Finding, logging and inspecting views. */
@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {
    private Activity activity;
    private LinearLayout root;
    private TextView title;
    private Button ok;
    private TextView code;
    private Button inner;

    @Before
    public void setUp() {
        // setup() takes the activity through its start-up steps, so its window and decor view
        // exist for the getViewRoots and content-view tests.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        title = add(root, new TextView(activity), "hello");
        ok = add(root, new Button(activity), "OK");
        LinearLayout box = new LinearLayout(activity);
        // box is added as root's third child, after title and ok; the paths and log indices below
        // count on that order.
        root.addView(box);
        code = add(box, new TextView(activity), "abc123");
        inner = add(box, new Button(activity), "Next");
        // This puts root inside the window's content frame, which the content-view test reaches
        // through root.getParent().
        activity.setContentView(root);
    }

    /**
     * The generic return keeps each field's concrete type without a cast.
     */
    private static <T extends TextView> T add(LinearLayout parent, T view, String text) {
        view.setText(text);
        parent.addView(view);
        return view;
    }

    @Test
    public void findsViewsByTextPatternAndPath() {
        // The test expects the strings to be tried in order: "nope" matches no view, and "OK"
        // gives the button.
        assertSame(ok, ViewHelper.findTextView(root, new String[]{"nope", "OK"}));
        // "ok" does not find the "OK" button, so the test expects a case-sensitive match.
        assertNull(ViewHelper.findTextView(root, new String[]{"ok"}));
        // The Java literal is the regex abc\d+, which matches "abc123".
        assertSame(code, ViewHelper.matchTextView(root, new String[]{"abc\\d+"}));
        // Counting starts at 1: box is root's first LinearLayout, and inner is box's first Button.
        assertSame(inner, ViewHelper.findViewPath(root, "android.widget.LinearLayout,1/android.widget.Button,1"));
    }

    @Test
    public void findViewPathCountsOnlyChildrenOfTheNamedClass() {
        // The Button is root's second child but its first Button.
        assertSame(ok, ViewHelper.findViewPath(root, "android.widget.Button"));
        // Button extends TextView, yet ok is not counted as a second TextView, so the test expects
        // an exact class match. code is not counted either, because it sits under box.
        assertNull(ViewHelper.findViewPath(root, "android.widget.TextView,2"));
        assertNull(ViewHelper.findViewPath(root, "android.widget.LinearLayout,1/android.widget.Button,2"));
        // ok has no children, so the second step finds nothing.
        assertNull(ViewHelper.findViewPath(root, "android.widget.Button,1/android.widget.TextView,1"));
        // An empty path or a bad first step gives back the fixed view; a bad later step gives null.
        assertSame(root, ViewHelper.findViewPath(root, ""));
        // Index 0 is below the first position, so it counts as a bad first step.
        assertSame(root, ViewHelper.findViewPath(root, "android.widget.Button,0"));
        assertSame(title, ViewHelper.findViewPath(title, "android.widget.Button"));
        assertNull(ViewHelper.findViewPath(root, "android.widget.LinearLayout,1/android.widget.Button,0"));
        // The test expects the paths to be tried in turn. "Button,2" fails at its first step, and
        // the second path, using each class's first match, gives inner.
        assertSame(inner, ViewHelper.findViewPath(root, new String[]{"android.widget.Button,2", "android.widget.LinearLayout/android.widget.Button"}));
    }

    @Test
    public void printViewListLogsEachViewVerbosely() {
        // This drops anything logged while the activity was set up.
        ShadowLog.clear();
        ViewHelper.printViewList(root);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ViewHelper")) {
            assertEquals(Log.VERBOSE, item.type);
            lines.add(item.msg);
        }
        // There is one line for each view under root, in depth-first order (title, ok, box, code,
        // inner); root itself is not logged. Nested views get a "+" per level below root's
        // children, and -1 shows that no id was set.
        assertEquals(5, lines.size());
        assertEquals("android.widget.TextView / hello / id:-1", lines.get(0));
        assertEquals("android.widget.LinearLayout / id:-1", lines.get(2));
        assertEquals("+android.widget.Button / Next / id:-1", lines.get(4));
    }

    @Test
    public void getViewRootsHoldsTheActivityDecorView() {
        assertTrue(ViewHelper.getViewRoots().contains(activity.getWindow().getDecorView()));
    }

    @Test
    public void getClickListenerGivesTheListenerSet() {
        // A fresh lambda lets assertSame check that the exact object comes back.
        View.OnClickListener listener = v -> {};
        ok.setOnClickListener(listener);
        assertSame(listener, ViewHelper.getClickListener(ok));
        assertNull(ViewHelper.getClickListener(title));
    }

    @Test
    public void findsTheActivityAndItsContentView() {
        assertSame(activity, ViewHelper.getActivityFromView(inner));
        // The content view is the frame that setContentView put root into.
        assertSame(root.getParent(), ViewHelper.getActivityContentView(activity));
        assertEquals(android.R.id.content, ViewHelper.getActivityContentView(activity).getId());
        // A view built on the Application context belongs to no activity.
        assertNull(ViewHelper.getActivityFromView(new View(RuntimeEnvironment.getApplication())));
    }
}
