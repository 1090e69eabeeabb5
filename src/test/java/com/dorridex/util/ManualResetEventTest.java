package com.dorridex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ManualResetEventTest {

    /**
     * True when a new thread gets through waitOne within 300 ms. The waiter is then interrupted so
     * that a blocked one doesn't outlive the check.
     */
    private static boolean passes(ManualResetEvent gate) throws InterruptedException {
        CountDownLatch passed = new CountDownLatch(1);
        Thread waiter = new Thread(() -> {
            try {
                gate.waitOne();
                passed.countDown();
            } catch (InterruptedException e) {
                // the test gave up on it
            }
        });
        waiter.start();
        boolean result = passed.await(300, TimeUnit.MILLISECONDS);
        waiter.interrupt();
        return result;
    }

    @Test
    public void waitOneBlocksWhileResetAndPassesOnceSet() throws Exception {
        ManualResetEvent gate = new ManualResetEvent(false);
        assertFalse(passes(gate));
        gate.set();
        assertTrue(passes(gate));
        // Passing twice shows that set stays in force until reset.
        assertTrue(passes(gate));
        gate.reset();
        assertFalse(passes(gate));
    }
}
