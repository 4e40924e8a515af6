/*
 * Checks that a refused connection reaches load_deafalt_string on the main looper's thread, and
 * only once that looper is idled.
 */
package com.caldavel.gmsupersdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpPostStringAysnTest {

    @Test
    public void aFailedConnectionIsReportedToLoadDeafaltStringOnTheMainThread() throws Exception {
        int closedPort;
        // Binds a free port, then closes it, so nothing listens there when the post connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final AtomicReference<String> failure = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        // Empty params send an empty form body.
        HttpPostStringAysn post = new HttpPostStringAysn("http://127.0.0.1:" + closedPort + "/", new HashMap<String, Object>());
        post.setLoadListenString(new LoadListenString() {
            @Override
            public void start_load_string() {
            }

            @Override
            public void loaded_string(String string) {
                throw new AssertionError("nothing listens there");
            }

            @Override
            public void load_deafalt_string(String string) {
                failure.set(string);
                thread.set(Thread.currentThread());
            }
        });
        HttpManager.getHttpManager().submit(post);
        // Before each idle the callback must not have run yet, since it is posted to the main
        // looper rather than called from the pool thread. The loop runs up to 200 rounds of 25 ms,
        // about 5 s.
        for (int i = 0; i < 200 && failure.get() == null; i++) {
            Thread.sleep(25);
            assertNull(thread.get());
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(failure.get());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }
}
