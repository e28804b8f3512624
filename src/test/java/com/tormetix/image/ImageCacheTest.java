/*
 * Checks that ImageCache fetches an image over HTTP once and decodes it to a 40 x 30 bitmap. It
 * also checks that the image is written to the given file and that a second call returns the very
 * same bitmap without another request.
 */
package com.tormetix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.zendafen.shapp.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private HttpServer server;
    /**
     * Wrapped in a synchronized list because the server side adds to it from its own thread while
     * the test reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = AppRunner.imageServer(0, 40, 30, requests);
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void fetchedImageIsDecodedThenServedFromCache() {
        Context context = RuntimeEnvironment.getApplication();
        // The port is read back from the running server, so the URL follows whatever port it
        // bound.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/snap.png";
        File file = new File(context.getCacheDir(), "snap.jpg");

        Bitmap first = ImageCache.fetchBitmap(url, file.getAbsolutePath(), context);
        assertNotNull(first);
        assertEquals(40, first.getWidth());
        assertEquals(30, first.getHeight());
        assertTrue(file.length() > 0);

        // assertSame needs the identical object, and the one recorded request shows the second
        // call never reached the server.
        Bitmap second = ImageCache.fetchBitmap(url, file.getAbsolutePath(), context);
        assertSame(first, second);
        assertEquals(1, requests.size());
    }
}
