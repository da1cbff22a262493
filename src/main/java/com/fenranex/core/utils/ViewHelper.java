/*
 * Walks a live Android view tree to find views by their displayed text, by a class-and-position
 * path, or by reflection into platform internals. The text and path searches all enumerate
 * children through getChildren, which for RelativeLayout also pulls its sorted child arrays by
 * reflection, with duplicates dropped by identity. The list and array overloads try each start
 * view or each path in order and return the first hit. getViewRoots reads the window manager's
 * private root list so the searches can start from every visible window, not only one activity.
 * All reflective calls swallow their exceptions and yield null or a partial result.
 */
package com.fenranex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ViewHelper {
    private static final TjLog Logger = new TjLog(ViewHelper.class.getSimpleName());

    /**
     * Depth-first, parent before children, so the first TextView in child order whose whole text
     * equals one of the strings wins; a ViewGroup that is also a TextView is checked itself before
     * its children.
     */
    public static View findTextView(View parent, String[] texts) {
        if (parent instanceof TextView) {
            String text = ((TextView) parent).getText().toString();
            for (String t : texts) {
                if (t.equals(text)) {
                    return parent;
                }
            }
        }
        if (parent instanceof ViewGroup) {
            List<View> children = getChildren((ViewGroup) parent);
            for (int i=0; i<children.size(); i++) {
                View v = children.get(i);
                v = findTextView(v, texts);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
    /**
     * Same walk as findTextView, but each string is a regular expression that must match the
     * entire text, so "OK.*" finds "OK now" while "OK" does not.
     */
    public static View matchTextView(View parent, String[] texts) {
        if (parent instanceof TextView) {
            String text = ((TextView) parent).getText().toString();
            for (String t : texts) {
                if (text.matches(t)) {
                    return parent;
                }
            }
        }
        if (parent instanceof ViewGroup) {
            List<View> children = getChildren((ViewGroup) parent);
            for (int i=0; i<children.size(); i++) {
                View v = children.get(i);
                v = matchTextView(v, texts);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
    /**
     * Searches each tree in list order, for example the roots from getViewRoots, and returns the
     * first match found.
     */
    public static View findTextView(List<View> list, String[] texts) {
        for (View v : list) {
            v = findTextView(v, texts);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Keeps only the part after the last dot, so "android.widget.Button" gives "Button".
     */
    private static String trimPackage(String full) {
        String parts[] = full.split("\\.");
        return parts[parts.length - 1];
    }
    /**
     * A method for finding a view by a special path string. The path
     * format is "ClassName1,Index1/ClassName2,Index2/ClassName3,Index3...",
     * for example, "android.widget.LinearLayout,2/android.widget.Button,1"
     * means you want to get the first Button view from the second LinearLayout
     * view of the fixed view's children. The index default is 1.
     * @param parent the fixed view, where we want to find the view.
     * @param path the special view path string.
     * @return the view which has the path, or null if no such view is found;
     * an empty path or a bad first step gives back the fixed view itself.
     */
    public static View findViewPath(View parent, String path) {
        // A path with more than one step needs a container to descend into, so a non-group start
        // view fails at once; a one-step path on a leaf falls through to the index check and
        // returns the start view.
        String classes[] = path.split("/");
        if (classes.length > 1 && !(parent instanceof ViewGroup)) {
            return null;
        }

        View current = parent;
        ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        for (int pathIndex=0; pathIndex<classes.length; pathIndex++) {
            String parts[] = classes[pathIndex].split(",");
            String className = parts[0];
            if (TextUtils.isEmpty(className)) {
                break;
            }
            // A step without ",n" means the first child of that class; a non-numeric index makes
            // parseInt throw NumberFormatException out of this method.
            int index = 1;
            if (parts.length > 1) {
                index = Integer.parseInt(parts[1]);
            }

            List<View> children = container != null ? getChildren(container) : new ArrayList<View>();
            // The bound is the total child count, not the count of that class, so a too-large
            // index can still pass here and fail in the loop below.
            if (index <= 0 || index > children.size()) {
                break;
            }
            current = null;
            for (int i = 0; i < children.size(); i++) {
                View child = children.get(i);
                // Class names are compared exactly, so subclasses never match, and index counts
                // down only on matching children: for "Button,2" among TextView, Button, Button
                // the third child is chosen.
                if (className.equals(child.getClass().getName()) && (--index) == 0) {
                    current = child;
                    break;
                }
            }
            if (current == null) {
                break;
            }
            // Intermediate steps must land on a ViewGroup; current is cleared so that a break on
            // any later step returns null instead of this intermediate view.
            if (pathIndex + 1 < classes.length) {
                if (!(current instanceof ViewGroup)) {
                    current = null;
                    break;
                }
                container = (ViewGroup) current;
                current = null;
            }
        }

        return current;
    }
    public static View findViewPath(List<View> list, String path) {
        for (View v : list) {
            v = findViewPath(v, path);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
    /**
     * Paths are tried in array order against the same start view, so earlier paths take priority.
     */
    public static View findViewPath(View parent, String[] paths) {
        for (String path : paths) {
            View v = findViewPath(parent, path);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
    /**
     * Outer loop over views, inner over paths: every path is tried on the first view before the
     * second view is tried.
     */
    public static View findViewPath(List<View> list, String[] paths) {
        for (View v : list) {
            v = findViewPath(v, paths);
            if (v != null) {
                return v;
            }
        }
        return null;
    }


    /**
     * Compares by reference, which lets getChildren merge the RelativeLayout arrays without
     * listing a child twice.
     */
    private static void addViewIgnoreExists(List<View> list, View v) {
        for (int idx=0; idx<list.size(); idx++) {
            if (list.get(idx) == v) {
                return;
            }
        }
        list.add(v);
    }
    /**
     * Any reflection failure, such as a missing field in a subclass, is caught and leaves the list
     * with whatever was already added.
     */
    private static void readChildrenFromField(List<View> list, ViewGroup parent, String fieldName) {
        try {
            Field f = parent.getClass().getDeclaredField(fieldName);
            boolean acc = f.isAccessible();
            f.setAccessible(true);
            // getDeclaredField looks only at the exact runtime class, so for a RelativeLayout
            // subclass the lookup throws and nothing is added.
            View[] children = (View[])f.get(parent);
            if (children != null) {
                for (View c : children) {
                    addViewIgnoreExists(list, c);
                }
            }
            f.setAccessible(acc);
        } catch (Exception e) {
        }
    }
    /**
     * Regular children come first in drawing order, so indexes used by findViewPath count those
     * before any view found only in the RelativeLayout arrays.
     */
    private static List<View> getChildren(ViewGroup parent) {
        int count = parent.getChildCount();
        List<View> views = new ArrayList<View>();
        for (int idx=0; idx<count; idx++) {
            views.add(parent.getChildAt(idx));
        }
        if (parent instanceof RelativeLayout) {
            readChildrenFromField(views, parent, "mSortedHorizontalChildren");
            readChildrenFromField(views, parent, "mSortedVerticalChildren");
        }
        return views;
    }
    /**
     * Logs each child at verbose level, with TextView text shown, and recurses so nested groups
     * print one level deeper.
     */
    private static void printViewList(ViewGroup parent, int level) {
        String spaces = "++++++++++++++++++++++++++++++++++++++++++++++";
        // The prefix holds one '+' per depth level, so the top level has none and a grandchild has
        // "++".
        spaces = spaces.substring(0, level);
        List<View> list = getChildren(parent);
        for (int idx=0; idx<list.size(); idx++) {
            View v = list.get(idx);
            if (v instanceof TextView) {
                Logger.v(spaces + v.getClass().getName() + " / " + ((TextView) v).getText().toString() + " / id:" + v.getId());
            } else {
                Logger.v(spaces + v.getClass().getName() + " / id:" + v.getId());
            }
            if (v instanceof ViewGroup) {
                printViewList((ViewGroup) v, level + 1);
            }
        }
    }
    public static void printViewList(ViewGroup parent) {
        printViewList(parent, 0);
    }
    /**
     * Returns root views of all windows in the process whose ViewRootImpl is not stopped, or an
     * empty or partial list if any reflective step fails.
     */
    public static List<View> getViewRoots() {
        List<View> list = new ArrayList<View>();
        try {
            Object wm = null;
            /*
             * From API 17 on, the window manager singleton comes from
             * WindowManagerGlobal.getInstance(); before that it is kept in
             * the "sWindowManager" field of WindowManagerImpl.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Class clazz = Class.forName("android.view.WindowManagerGlobal");
                java.lang.reflect.Method method = clazz.getMethod("getInstance");
                wm = method.invoke(null);
            } else {
                Class clazz = Class.forName("android.view.WindowManagerImpl");
                Field f = clazz.getDeclaredField("sWindowManager");
                f.setAccessible(true);
                wm = f.get(null);
            }
            if (wm != null) {
                Field f = wm.getClass().getDeclaredField("mRoots");
                f.setAccessible(true);
                Class vriClz = Class.forName("android.view.ViewRootImpl");
                // The stopped flag is looked up once on ViewRootImpl and reused for every root,
                // since each entry of mRoots is expected to be a ViewRootImpl.
                Field f2 = vriClz.getDeclaredField("mStopped");
                f2.setAccessible(true);
                /*
                 * Before API 17 mRoots is read as an array of view roots,
                 * from API 17 on as a List. Either way the root views sit in "mView".
                 */
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ViewParent[] vps = (ViewParent[]) f.get(wm);
                    if (vps != null) {
                        for (ViewParent vp: vps) {
                            // Unboxing assumes the field holds a Boolean; roots of stopped windows
                            // are skipped so hidden activities are not searched.
                            boolean stopped = (Boolean) f2.get(vp);
                            if (!stopped) {
                                f = vp.getClass().getDeclaredField("mView");
                                f.setAccessible(true);
                                list.add((View) f.get(vp));
                            }
                        }
                    }
                } else {
                    List<ViewParent> vps = (List<ViewParent>) f.get(wm);
                    if (vps != null) {
                        for (ViewParent vp: vps) {
                            boolean stopped = (Boolean) f2.get(vp);
                            if (!stopped) {
                                f = vp.getClass().getDeclaredField("mView");
                                f.setAccessible(true);
                                list.add((View) f.get(vp));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Roots added before the failure stay in the returned list.
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Reads the click listener that setOnClickListener stored, through View's private
     * listener-info holder.
     */
    public static View.OnClickListener getClickListener(View v) {
        try {
            Class viewClz = Class.forName("android.view.View");
            java.lang.reflect.Method m = viewClz.getDeclaredMethod("getListenerInfo");
            m.setAccessible(true);
            // If the view has never had a listener set, this holder may be null, and reading an
            // instance field from null throws, so the method returns null.
            Object li = m.invoke(v);

            Class infoClz = Class.forName("android.view.View$ListenerInfo");
            Field f = infoClz.getDeclaredField("mOnClickListener");
            f.setAccessible(true);
            return (View.OnClickListener) f.get(li);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Contexts can be wrapped several times, as with ContextThemeWrapper, so base contexts are
     * unwrapped until an Activity appears; an application context or a null view gives null.
     */
    public static Activity getActivityFromView(View v) {
        Activity activity = null;
        if (v != null) {
            Context context = v.getContext();

            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                } else {
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
        }
        return activity;
    }
    /**
     * android.R.id.content is the frame holding the layout set with setContentView, so this skips
     * the decor and action bar views.
     */
    public static ViewGroup getActivityContentView(Activity activity) {
        ViewGroup contentView = null;
        if (activity != null) {
            contentView = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
        }

        return contentView;
    }
}
