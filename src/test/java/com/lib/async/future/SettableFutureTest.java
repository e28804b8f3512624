/*
 * Tests SettableFuture in three ways. A value set on another thread unblocks a timed get and
 * reaches the callback. An exception set on a source future passes through a TransformFuture,
 * registered as its callback, to both the downstream callback and get. A get that arrives while
 * cancel is still inside the canceller ends in an ExecutionException wrapping a
 * CancellationException. Each test builds its own futures and shares no state with the others.
 */
package com.lib.async.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SettableFutureTest {

    @Test
    public void valueCompletesFutureAndRunsCallback() throws Exception {
        final SettableFuture<String> future = new SettableFuture<>();
        final AtomicReference<String> seen = new AtomicReference<>();
        final CountDownLatch called = new CountDownLatch(1);
        future.setCallback(new Callback<String>() {
            public void onResult(Exception e, String result) {
                assertNull(e);
                seen.set(result);
                called.countDown();
            }
        });
        new Thread() {
            public void run() {
                future.setValue("done");
            }
        }.start();

        // The five-second timeout keeps the test from hanging if setValue never runs, and get
        // returns only once the other thread has set the value.
        assertEquals("done", future.get(5, TimeUnit.SECONDS));
        assertTrue(future.isDone());
        // The callback may still be running on the setting thread after get has returned, so the
        // latch is awaited before reading what the callback saw.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        assertEquals("done", seen.get());
    }

    @Test
    public void failureReachesErrorPath() throws Exception {
        SettableFuture<Integer> source = new SettableFuture<>();
        TransformFuture<String, Integer> transformed = new TransformFuture<String, Integer>() {
            protected void onSuccess(Integer value) {
                setValue("value " + value);
            }
        };
        // Registering the transform as the source's callback routes the source's outcome into it,
        // and only onSuccess is overridden, so a failure takes the transform's default error
        // handling.
        source.setCallback(transformed);
        final AtomicReference<Exception> error = new AtomicReference<>();
        transformed.setCallback(new Callback<String>() {
            public void onResult(Exception e, String result) {
                error.set(e);
            }
        });

        IllegalStateException cause = new IllegalStateException("device offline");
        source.setException(cause);

        // assertSame checks identity: the callback gets the very same exception object unwrapped,
        // while get wraps it as the cause of an ExecutionException.
        assertSame(cause, error.get());
        try {
            transformed.get();
            fail();
        } catch (ExecutionException e) {
            assertSame(cause, e.getCause());
        }
    }

    @Test
    public void getWhileCancellingThrowsCancellation() throws Exception {
        final SettableFuture<String> future = new SettableFuture<>();
        final AtomicReference<Object> got = new AtomicReference<>();
        final Thread getter = new Thread() {
            public void run() {
                try {
                    got.set(future.get());
                } catch (Exception e) {
                    got.set(e);
                }
            }
        };
        future.setCanceller(new SimpleFuture() {
            public boolean cancel() {
                // Runs once the future reads as cancelled: another thread's get comes in now.
                getter.start();
                try {
                    // The join is bounded at 500 ms, so a getter that blocks cannot hold cancel
                    // open for long before super.cancel runs.
                    getter.join(500);
                } catch (InterruptedException e) {
                    fail();
                }
                return super.cancel();
            }
        });

        assertTrue(future.cancel());
        getter.join(5000);
        // The getter stores either the returned value or the thrown exception in one reference, so
        // the instanceof checks tell which path get took.
        assertTrue(got.get() instanceof ExecutionException);
        assertTrue(((ExecutionException) got.get()).getCause() instanceof CancellationException);
    }
}
