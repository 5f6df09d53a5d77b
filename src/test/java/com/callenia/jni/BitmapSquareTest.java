/*
 * Checks WCShareManager's image handling: bmpToByteArray crops a wide bitmap to a square JPEG and
 * recycles the source, and sharing copes with an image path that cannot be decoded.
 */
package com.callenia.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Real pixels and image files need Robolectric's native graphics; the app is not started here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSquareTest {
    @Test
    public void bitmapIsCroppedToItsTopLeftSquare() {
        // A 200x120 bitmap: the left 120x120 square is red and the 80 columns to its right are
        // blue, so the colours show where the crop was taken.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        byte[] jpeg = WCShareManager.bmpToByteArray(bitmap, true);
        // 0xFFD8 is the JPEG start-of-image marker, so the bytes are a JPEG.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(120, square.getWidth());
        assertEquals(120, square.getHeight());
        // Pixel (115, 60) lies inside the red square, so red there means the left 120 columns were
        // kept; the thresholds allow for JPEG loss.
        assertTrue(Color.red(square.getPixel(115, 60)) > 200 && Color.blue(square.getPixel(115, 60)) < 60);
        // Passing true must recycle the source bitmap.
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void sharesWithAnImageThatDoesNotDecodeDoNotCrash() throws Exception {
        List<Object> sent = new ArrayList<>();
        // A proxy share API that reports the app as installed and records every sendReq request;
        // other methods answer false.
        IWXAPI installed = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add(args[0]) : method.getName().equals("isWXAppInstalled"));
        // Puts the proxy into the private static api field; the finally block resets it so later
        // tests start without it.
        Field api = WCShareManager.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(null, installed);
        try {
            // An image that cannot be decoded makes shareImage return false without sending
            // anything.
            assertFalse(WCShareManager.shareImage("/no/such.png", "", 0));
            assertTrue(sent.isEmpty());
            assertTrue(WCShareManager.shareWebpage("http://127.0.0.1/", "title", "description", "/no/such.png", 0));
            // The webpage share is still sent, only without a thumbnail.
            assertNull(((SendMessageToWX.Req) sent.get(0)).message.thumbData);
        } finally {
            api.set(null, null);
        }
    }
}
