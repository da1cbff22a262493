/*
 * Tests Promise chaining with then, Catch and Finally, and the all, allSettled and any
 * combinators. Callbacks are queued on the looper of the thread that created the promise, so
 * nothing runs until the main looper is idled. Each test builds its chains, idles once, then
 * compares what the callbacks recorded.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Chaining async work on the creating thread's looper. */
@RunWith(RobolectricTestRunner.class)
public class PromiseTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chainsThenCatchAndFinally() {
        List<Object> seen = new ArrayList<>();
        new Promise((resolve, reject) -> resolve.apply(1))
                .then(v -> (Integer) v + 1)
                .then(v -> {
                    seen.add(v);
                    throw new IllegalStateException("boom");
                })
                .then(v -> seen.add("skipped"))
                .Catch(e -> {
                    seen.add(e.getMessage());
                    return Promise.resolve("adopted");
                })
                .then(v -> seen.add(v))
                .Finally(() -> seen.add("finally"));
        // Even a promise resolved synchronously in its initializer defers its callbacks, so
        // nothing has run yet.
        assertEquals(0, seen.size());
        idle();
        // Trace: 1 becomes 2, which is recorded before the throw. The next then is skipped, and
        // Catch records "boom" and returns a resolved promise that the chain adopts. The following
        // then gets "adopted", and Finally runs last.
        assertEquals(Arrays.asList(2, "boom", "adopted", "finally"), seen);
    }

    @Test
    public void initializerErrorsAndReturnedRejectionsReachCatch() {
        List<Object> seen = new ArrayList<>();
        new Promise((resolve, reject) -> {
            // A throw inside the initializer becomes a rejection, just as calling reject would.
            throw new IllegalArgumentException("thrown");
        }).Catch(e -> seen.add(e.getMessage()));
        Promise.resolve(1)
                .then(v -> Promise.reject(new Exception("inner")))
                .Catch(e -> seen.add(e.getMessage()));
        idle();
        assertEquals(Arrays.asList("thrown", "inner"), seen);
    }

    @Test
    public void allAllSettledAndAnySettleAsDocumented() {
        Object[] out = new Object[5];
        // The plain value 2 counts as already resolved. The result array keeps input order, giving
        // {1, 2}.
        Promise.all(new Object[]{Promise.resolve(1), 2}).then(v -> out[0] = v);
        // all rejects with the first rejection's reason itself, not a wrapper.
        Promise.all(new Object[]{Promise.resolve(1), Promise.reject(new Exception("no"))}).Catch(e -> {
            out[1] = e;
            return null;
        });
        // allSettled never rejects: each input becomes a PromiseResult holding either a value or a
        // reason.
        Promise.allSettled(new Object[]{Promise.resolve(1), Promise.reject(new Exception("no"))}).then(v -> out[2] = v);
        // any resolves with the PromiseResult of the first fulfilled input, not the bare value.
        Promise.any(new Object[]{Promise.reject(new Exception("a")), Promise.resolve(3)}).then(v -> out[3] = v);
        // When every input rejects, any rejects with an AggregateException holding the reasons in
        // input order.
        Promise.any(new Object[]{Promise.reject(new Exception("a")), Promise.reject(new Exception("b"))}).Catch(e -> {
            out[4] = e;
            return null;
        });
        idle();

        assertArrayEquals(new Object[]{1, 2}, (Object[]) out[0]);
        assertEquals("no", ((Exception) out[1]).getMessage());
        Promise.PromiseResult[] settled = (Promise.PromiseResult[]) out[2];
        assertEquals(1, settled[0].getValue());
        assertEquals("no", settled[1].getReason().getMessage());
        assertEquals(3, ((Promise.PromiseResult) out[3]).getValue());
        Exception[] reasons = ((Promise.AggregateException) out[4]).getExceptions();
        assertEquals("a", reasons[0].getMessage());
        assertEquals("b", reasons[1].getMessage());
    }

    @Test
    public void combinedPromisesSettleOnceAndEmptyInputsSettle() {
        List<String> seen = new ArrayList<>();
        // all settles only once, with "a", even though "b" rejects as well.
        Promise.all(new Object[]{Promise.reject(new Exception("a")), Promise.reject(new Exception("b"))})
                .Catch(e -> seen.add("all rejected " + e.getMessage()));
        // any resolves once, with the first fulfilled value, 1.
        Promise.any(new Object[]{Promise.resolve(1), Promise.resolve(2)})
                .then(v -> seen.add("any " + ((Promise.PromiseResult) v).getValue()));
        // Empty input: all and allSettled resolve with empty arrays, while any rejects with
        // AggregateException.
        Promise.all(new Object[0]).then(v -> seen.add("all " + ((Object[]) v).length));
        Promise.allSettled(new Object[0]).then(v -> seen.add("allSettled " + ((Object[]) v).length));
        Promise.any(new Object[0]).Catch(e -> seen.add("any " + e.getClass().getSimpleName()));
        idle();
        // Sorted because the test does not fix the order across independent chains.
        Collections.sort(seen);
        assertEquals(Arrays.asList("all 0", "all rejected a", "allSettled 0", "any 1", "any AggregateException"), seen);
    }
}
