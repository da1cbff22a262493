/*
 * Implements a JavaScript-style promise on top of an Android Handler. Each Promise binds to the
 * Looper of the thread that creates it, and every resolve or reject is posted to that Handler, so
 * callbacks run later on that looper in post order. A promise has at most one successor: then and
 * Catch store a binder and create the successor, and dispatchNext passes the binder's result on to
 * it, waiting on a returned Promise. all, allSettled and any combine plain values with promises
 * that must share the caller's looper.
 */
package com.fenranex.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Promise {
    public interface IResolveDispatcher {
        void apply(Object value);
    }

    public interface IRejectDispatcher {
        void apply(Exception reason);
    }

    public interface IInitializer {
        void run(IResolveDispatcher resolve, IRejectDispatcher reject);
    }

    /**
     * Whatever is returned becomes the next promise's value. Returning a Promise makes the chain
     * wait for that promise's outcome.
     */
    public interface IResolveBinder {
        Object onResolve(Object value);
    }

    /**
     * Returning a non-Exception value, null included, recovers the chain and resolves the next
     * promise. Returning or throwing an Exception keeps the chain rejected.
     */
    public interface IRejectBinder {
        Object onReject(Exception reason);
    }

    public interface IFinallyBinder {
        void onFinally();
    }

    /**
     * Holds one settled outcome for allSettled, and for any, which wraps the winning value in one.
     * Each getter throws if asked for the side that did not happen.
     */
    public static class PromiseResult {
        private final Promise.Status mStatus;
        private final Object mValue;

        PromiseResult(Object value) {
            mStatus = Status.Resolved;
            mValue = value;
        }

        PromiseResult(Exception reason) {
            mStatus = Status.Rejected;
            mValue = reason;
        }

        public boolean isResolved() { return mStatus == Promise.Status.Resolved; }

        public boolean isRejected() { return mStatus == Promise.Status.Rejected; }

        public Object getValue() {
            if (!isResolved())
                throw new RuntimeException("Cannot call getValue for current promise status is rejected!");
            return mValue;
        }

        public Exception getReason() {
            if (!isRejected())
                throw new RuntimeException("Cannot call getReason for current promise status is resolved!");
            return ((Exception) mValue);
        }
    }

    /**
     * Gathers the rejection reasons from any(), with each index matching the position of its
     * input.
     */
    public static class AggregateException extends Exception {
        private final Exception[] mExceptions;
        public AggregateException(Exception[] exceptions, String message) {
            super(message);
            mExceptions = exceptions;
        }

        public Exception[] getExceptions() { return mExceptions; }
    }

    public enum Status {
        Pending,
        Resolved,
        Rejected
    }

    /**
     * The only successor. Calling then or Catch again on a promise that already has one goes on to
     * the end of the chain.
     */
    private Promise mNextPromise;
    private IResolveBinder mResolveBinder;
    private IRejectBinder mRejectBinder;
    private IFinallyBinder mFinallyBinder;

    private Handler mHandler;
    private Promise.Status mStatus;
    private Object mValue;

    public Promise() {
        mStatus = Status.Pending;
        prepareHandler();
    }

    /**
     * The initializer runs later on this promise's looper, not inside the constructor. An
     * exception it throws becomes a rejection.
     */
    public Promise(final IInitializer init) {
        mStatus = Status.Pending;
        prepareHandler();

        mHandler.post(() -> {
            try {
                init.run(this::dispatchResolved, this::dispatchRejected);
            } catch (Exception e) { dispatchRejected(e); }
        });
    }

    private void prepareHandler() {
        // On a thread with no looper, one is prepared here. Posted callbacks on that thread run
        // only once its looper is actually looping.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }
        mHandler = new Handler(looper);
    }

    public boolean isPending() { return mStatus == Status.Pending; }

    public boolean isResolved() { return mStatus == Status.Resolved; }

    public boolean isRejected() { return mStatus == Status.Rejected; }

    /**
     * A Promise value is waited on: the successor settles with that promise's later value or
     * reason.
     */
    private void dispatchNext(Object value) {
        if (mNextPromise != null) {
            if (value instanceof Promise) {
                final Promise nextPromise = mNextPromise;
                ((Promise) value)
                        .then(r -> {
                            nextPromise.dispatchResolved(r);
                            return null;
                        })
                        .Catch(e -> {
                            nextPromise.dispatchRejected(e);
                            return null;
                        });
            } else if (isResolved() || !(value instanceof Exception))
                mNextPromise.dispatchResolved(value);
            else
                mNextPromise.dispatchRejected((Exception) value);
        } else {
            // At the end of the chain an Exception value is unhandled: it is printed and rethrown
            // from the posted task on the looper thread. The finally binder runs only here, on the
            // last promise, and only for a non-exception value.
            if (value instanceof Exception) {
                ((Exception) value).printStackTrace();
                throw new RuntimeException("Unhandled promise exception: " + getThrowableStackTrace((Exception) value));
            } else if (mFinallyBinder != null)
                mFinallyBinder.onFinally();
        }
    }

    /**
     * Builds one string holding t's stack trace followed by the trace of each cause in turn. If
     * writing fails, it falls back to t.toString().
     */
    public static String getThrowableStackTrace(Throwable t) {
        String trace;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause())
                cause.printStackTrace(pw);
            pw.close();
            trace = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
            trace = t.toString();
        }
        return trace;
    }

    private void dispatchResolved(final Object value) {
        // Status is set inside the posted task, so isPending stays true until the looper runs it.
        mHandler.post(() -> {
            Object o = value;
            mStatus = Status.Resolved;
            mValue = o;

            if (mResolveBinder != null) {
                try {
                    o = mResolveBinder.onResolve(o);
                } catch (Exception e) {
                    // A throwing resolve binder turns into a rejection of this same promise. That
                    // posts another task, which sets the status to Rejected and runs mRejectBinder
                    // if one is set.
                    dispatchRejected(e);
                    return;
                }
            }

            dispatchNext(o);
        });
    }

    private void dispatchRejected(final Exception reason) {
        mHandler.post(() -> {
            Object o = reason;
            mStatus = Status.Rejected;
            mValue = reason;

            if (mRejectBinder != null) {
                try {
                    o = mRejectBinder.onReject(reason);
                } catch (Exception e) {
                    o = e;
                }
            }
            dispatchNext(o);
        });
    }

    public Promise then(IResolveBinder resolve) {
        // Forwarding to the tail makes p.then(a); p.Catch(b) attach b to the same successor as
        // p.then(a).Catch(b).
        if (mNextPromise != null)
            return mNextPromise.then(resolve);

        mNextPromise = new Promise();
        // No reject binder is set, so a rejection skips this binder and reaches the successor
        // unchanged.
        mResolveBinder = resolve;

        // A promise that has already settled dispatches its stored value again, so a late binder
        // still fires.
        if (mStatus == Status.Resolved)
            dispatchResolved(mValue);
        else if (mStatus == Status.Rejected)
            dispatchRejected((Exception) mValue);

        return mNextPromise;
    }

    public Promise Catch(IRejectBinder reject) {
        if (mNextPromise != null)
            return mNextPromise.Catch(reject);

        mNextPromise = new Promise();
        // No resolve binder is set, so a resolved value passes through to the successor unchanged.
        mRejectBinder = reject;

        if (mStatus == Status.Rejected) {
            if (mValue instanceof Exception)
                dispatchRejected((Exception) mValue);
            else
                throw new RuntimeException("Invalid rejection parameter!");
        } else if (mStatus == Status.Resolved)
            dispatchResolved(mValue);
        return mNextPromise;
    }

    /**
     * Only stores the binder. It runs if this promise ends up with no successor and its final
     * value is not an exception.
     */
    public void Finally(IFinallyBinder binder) { mFinallyBinder = binder; }

    public static Promise resolve() {
        Promise promise = new Promise();
        // Settles only once the looper runs the posted task, not before this method returns.
        promise.dispatchResolved(null);
        return promise;
    }

    public static Promise resolve(Object value) {
        Promise promise = new Promise();
        promise.dispatchResolved(value);
        return promise;
    }

    public static Promise reject(Exception reason) {
        Promise promise = new Promise();
        promise.dispatchRejected(reason);
        return promise;
    }

    /**
     * Results are stored by input index, and the counter tracks how many have resolved. Given {1,
     * p}, the plain 1 fills result[0] with the count at 1. When p later resolves to "x", result[1]
     * becomes "x" and the count reaches 2, so the promise resolves with [1, "x"].
     */
    public static Promise all(Object[] values) {
        Object[] result = new Object[values.length];
        Promise promise = new Promise();
        int[] counter = new int[] { 0 };
        boolean[] rejected = new boolean[] { false };
        Looper looper = Looper.myLooper();

        // An empty input resolves with an empty array.
        if (values.length == 0)
            promise.dispatchResolved(result);
        for (int i = 0; i < values.length; i++) {
            Object o = values[i];
            if (o instanceof Promise) {
                Promise p = ((Promise) o);
                // Every callback updates the shared counter and arrays, and requiring one looper
                // keeps all those updates on one thread.
                if (p.mHandler.getLooper() != looper)
                    throw new RuntimeException("All promises inputted must share the same looper with current thread!");

                int index = i;
                // The then binder returns null, so a resolved p never reaches the Catch binder. A
                // rejected p passes through then's successor to the Catch binder.
                p.then(value -> {
                    result[index] = value;
                    counter[0]++;
                    if (counter[0] == result.length) {
                        promise.dispatchResolved(result);
                    }
                    return null;
                }).Catch(reason -> {
                    // Only the first rejection is forwarded, and later ones are dropped.
                    // Rejections do not add to the counter, so the array is then never delivered.
                    if (!rejected[0]) {
                        rejected[0] = true;
                        promise.dispatchRejected(reason);
                    }
                    return null;
                });
            } else {
                result[i] = o;
                counter[0]++;
                if (counter[0] == result.length) {
                    promise.dispatchResolved(result);
                    break;
                }
            }
        }
        return promise;
    }

    /**
     * Like all, but each outcome is wrapped in a PromiseResult and rejections also add to the
     * counter. The combined promise therefore always resolves, with one entry per input.
     */
    public static Promise allSettled(Object[] values) {
        PromiseResult[] result = new PromiseResult[values.length];
        Promise promise = new Promise();
        int[] counter = new int[] { 0 };
        Looper looper = Looper.myLooper();

        if (values.length == 0)
            promise.dispatchResolved(result);
        for (int i = 0; i < values.length; i++) {
            Object o = values[i];
            if (o instanceof Promise) {
                Promise p = ((Promise) o);
                if (p.mHandler.getLooper() != looper)
                    throw new RuntimeException("All promises inputted must share the same looper with current thread!");

                int index = i;
                p.then(value -> {
                    result[index] = new PromiseResult(value);
                    counter[0]++;
                    if (counter[0] == result.length) {
                        promise.dispatchResolved(result);
                    }
                    return null;
                }).Catch(reason -> {
                    result[index] = new PromiseResult(reason);
                    counter[0]++;
                    if (counter[0] == result.length) {
                        promise.dispatchResolved(result);
                    }
                    return null;
                });
            } else {
                result[i] = new PromiseResult(o);
                counter[0]++;
                if (counter[0] == result.length) {
                    promise.dispatchResolved(result);
                    break;
                }
            }
        }
        return promise;
    }

    /**
     * The first resolution wins. A winning promise arrives wrapped in a PromiseResult, while a
     * winning plain value arrives as is.
     */
    public static Promise any(Object[] values) {
        Exception[] errors = new Exception[values.length];
        Promise promise = new Promise();
        int[] counter = new int[] { 0 };
        boolean[] resolved = new boolean[] { false };
        Looper looper = Looper.myLooper();

        // An empty input rejects with an AggregateException holding an empty array.
        if (values.length == 0)
            promise.dispatchRejected(new AggregateException(errors, ""));
        for (int i = 0; i < values.length; i++) {
            Object o = values[i];
            if (o instanceof Promise) {
                Promise p = ((Promise) o);
                if (p.mHandler.getLooper() != looper)
                    throw new RuntimeException("All promises inputted must share the same looper with current thread!");

                int index = i;
                p.then(value -> {
                    if (!resolved[0]) {
                        resolved[0] = true;
                        promise.dispatchResolved(new PromiseResult(value));
                    }
                    return null;
                }).Catch(reason -> {
                    // Reasons are counted only while the outcome is still pending. If both of two
                    // promises reject, the count reaches 2 and the AggregateException holds both
                    // reasons in input order.
                    if (promise.isPending()) {
                        errors[index] = reason;
                        counter[0]++;

                        if (counter[0] == errors.length) {
                            promise.dispatchRejected(new AggregateException(errors, ""));
                        }
                    }
                    return null;
                });
            } else {
                // A plain value settles the outcome at once and stops the loop, so later entries
                // are never subscribed.
                resolved[0] = true;
                promise.dispatchResolved(o);
                break;
            }
        }
        return promise;
    }
}
