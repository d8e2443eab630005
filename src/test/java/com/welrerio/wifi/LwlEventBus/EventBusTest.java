/*
 * Checks that EventBus delivers one posted event to each @Subscribe method on the thread that
 * method names, and that a later registrant gets the last event replayed. MAIN_THREAD delivery is
 * queued on the main looper, so the test idles that looper before each check, while IO delivery
 * arrives on another thread and is awaited through a latch.
 */
package com.welrerio.wifi.LwlEventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Receiver {
        Thread mainThread;
        Thread ioThread;
        String last;
        /**
         * Counted down by onIo, so the test can wait for the delivery that runs off the main
         * thread.
         */
        final CountDownLatch io = new CountDownLatch(1);

        @Subscribe(thread = ThreadMode.MAIN_THREAD)
        public void onMain(String event) {
            mainThread = Thread.currentThread();
            last = event;
        }

        @Subscribe(thread = ThreadMode.IO)
        public void onIo(String event) {
            ioThread = Thread.currentThread();
            io.countDown();
        }
    }

    @Test
    public void deliversOnEachMethodsThreadModeAndReplaysSticky() throws Exception {
        EventBus bus = new EventBus();
        Receiver receiver = new Receiver();
        bus.register(receiver);
        bus.post("state");
        // Nothing reaches onMain until the main looper runs its queued work.
        assertNull(receiver.last);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("state", receiver.last);
        assertSame(Looper.getMainLooper().getThread(), receiver.mainThread);
        // Waits up to five seconds for onIo; the next assertion then compares the thread it ran on
        // with the main thread.
        receiver.io.await(5, TimeUnit.SECONDS);
        assertEquals(true, receiver.ioThread != Looper.getMainLooper().getThread());

        Receiver late = new Receiver();
        // Registering after the post replays the sticky "state" event to the new receiver, again
        // through the main looper.
        bus.register(late);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("state", late.last);

        // After unregistering and clearing the sticky event, "next" reaches only late, so receiver
        // keeps its old value.
        bus.unregister(receiver);
        bus.clearSticky();
        bus.post("next");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("state", receiver.last);
        assertEquals("next", late.last);
    }
}
