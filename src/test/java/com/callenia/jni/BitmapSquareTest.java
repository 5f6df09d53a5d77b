package com.callenia.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Real pixels need Robolectric's native graphics; the app is not started here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapSquareTest {
    @Test
    public void bitmapIsCroppedToItsTopLeftSquare() {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        byte[] jpeg = WCShareManager.bmpToByteArray(bitmap, true);
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(120, square.getWidth());
        assertEquals(120, square.getHeight());
        assertTrue(Color.red(square.getPixel(115, 60)) > 200 && Color.blue(square.getPixel(115, 60)) < 60);
        assertTrue(bitmap.isRecycled());
    }
}
