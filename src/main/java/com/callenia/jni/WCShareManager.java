/*
 * Shares text, images, music, video, web pages and mini-program cards to WeChat through the
 * OpenSDK's IWXAPI. init lazily stores MainGameActivity.instance2 as the context and creates the
 * API once. Only isWXAppInstalled and regToWx call init, so one of them must run before any share
 * method; otherwise the share method dereferences a null api. Each share method checks that WeChat
 * is installed and builds a WXMediaMessage around a media object. It can attach a thumbnail, which
 * getBitmapFromPath loads and bmpToByteArray encodes after scaling to THUMB_SIZE, and it sends the
 * message with a time-based transaction id.
 */
package com.callenia.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.callenia.main.MainGameActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class WCShareManager {
    /**
     * Created once by init and shared by every method; stays null until isWXAppInstalled or
     * regToWx has run.
     */
    private static IWXAPI api;
    /**
     * Edge length in pixels that every thumbnail is scaled to before it is encoded.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Used to create the API and to open asset files; captured once from
     * MainGameActivity.instance2 and never refreshed afterwards.
     */
    private static Context context;

    /**
     * Crops to a square whose side is the smaller dimension (a 150x200 bitmap gives 150x150) and
     * draws it into an RGB_565 bitmap, which drops any alpha. It returns the result as JPEG bytes
     * at quality 100. With needRecycle true, the input is recycled after drawing, so the caller
     * must not use it again; the square itself is recycled after encoding.
     */
    public static byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        int size = 0;
        if (bitmap.getHeight() > bitmap.getWidth()) {
            size = bitmap.getWidth();
        } else {
            size = bitmap.getHeight();
        }
        final Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(square);
        // Copies the top-left square of the bitmap and encodes it as JPEG
        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), null);
            if (needRecycle) {
                bitmap.recycle();
            }
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, 100, output);
            square.recycle();
            final byte[] result = output.toByteArray();
            try {
                output.close();
                return result;
            }
            catch (Exception e) {
                size = bitmap.getHeight();
            }
        }
    }

    /**
     * Appends the current time in milliseconds to type, or uses the time alone when type is null,
     * so two requests of the same type made in the same millisecond get the same id.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * Each field is filled only while it is null, so after the first call a different appID has no
     * effect on the API already created.
     */
    private static void init(final String appID) {
        if (WCShareManager.context == null) {
            WCShareManager.context = MainGameActivity.instance2;
        }
        if (WCShareManager.api == null) {
            WCShareManager.api = WXAPIFactory.createWXAPI(WCShareManager.context, appID, true);
        }
    }

    public static boolean isWXAppInstalled(final String appID) {
        init(appID);
        return WCShareManager.api.isWXAppInstalled();
    }

    /**
     * Returns false without registering when WeChat is not installed; otherwise it returns the
     * result of registering appID.
     */
    public static boolean regToWx(final String appID) {
        init(appID);
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        return WCShareManager.api.registerApp(appID);
    }

    /**
     * The same text serves as both the message body and the description.
     */
    public static boolean shareText(final String text, final int scene) {
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        final WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;
        return WCShareManager.api.sendReq(req);
    }

    /**
     * A path starting with / counts as absolute, anything else is treated as relative to the app's
     * assets, and a null path throws.
     */
    public static boolean isAbsoulatePath(final String path) {
        return path.startsWith("/");
    }

    /**
     * Absolute paths are decoded from the file system as ARGB_8888, and decodeFile yields null for
     * a file that is missing or not an image. Other paths are opened from assets, where an
     * IOException is printed and gives null.
     */
    private static Bitmap getBitmapFromPath(final String path) {
        if (isAbsoulatePath(path)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
        }
        try {
            final InputStream stream = WCShareManager.context.getAssets().open(path);
            final Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false when WeChat is not installed or the image cannot be loaded; otherwise it
     * returns the result of sendReq.
     */
    public static boolean shareImage(final String imageUrl, final String thumbUrl, final int scene) {
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        final Bitmap image = getBitmapFromPath(imageUrl);
        if (image == null) {
            return false;
        }
        final WXImageObject imgObj = new WXImageObject(image);
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // A thumbnail is attached only when thumbUrl is non-empty and decodes, and a null thumbUrl
        // throws. The thumbnail is scaled to THUMB_SIZE square, and that scaled copy is recycled
        // by bmpToByteArray.
        Bitmap thumb = thumbUrl.equals("") ? null : getBitmapFromPath(thumbUrl);
        if (thumb != null) {
            Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            image.recycle();
            msg.thumbData = bmpToByteArray(scaledThumb, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        return WCShareManager.api.sendReq(req);
    }

    /**
     * Copies the four URLs, the title and the description onto the music object and message as
     * given. It uses the same thumbnail path as shareImage but leaves the main media unrecycled,
     * and a null thumbUrl throws.
     */
    public static boolean shareMusic(final String musicUrl, final String musicLowBandUrl, final String musicDataUrl, final String musicLowBandDataUrl, final String title, final String description, final String thumbUrl, final int scene) {
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        final WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicLowBandUrl = musicLowBandUrl;
        music.musicDataUrl = musicDataUrl;
        music.musicLowBandDataUrl = musicLowBandDataUrl;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;
        Bitmap thumb = thumbUrl.equals("") ? null : getBitmapFromPath(thumbUrl);
        if (thumb != null) {
            Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(scaledThumb, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = scene;
        return WCShareManager.api.sendReq(req);
    }

    /**
     * Passes the video object to the WXMediaMessage constructor instead of assigning mediaObject;
     * the install check and thumbnail handling match the other share methods.
     */
    public static boolean shareVideo(final String videoUrl, final String videoLowBandUrl, final String title, final String description, final String thumbUrl, final int scene) {
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        final WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        video.videoLowBandUrl = videoLowBandUrl;
        final WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = thumbUrl.equals("") ? null : getBitmapFromPath(thumbUrl);
        if (thumb != null) {
            Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(scaledThumb, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = scene;
        return WCShareManager.api.sendReq(req);
    }

    /**
     * Only webpageUrl is set on the media object; the title, description and thumbnail go on the
     * message as in the other share methods.
     */
    public static boolean shareWebpage(final String webpageUrl, final String title, final String description, final String thumbUrl, final int scene) {
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        final WXWebpageObject article = new WXWebpageObject();
        article.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(article);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = thumbUrl.equals("") ? null : getBitmapFromPath(thumbUrl);
        if (thumb != null) {
            Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(scaledThumb, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        return WCShareManager.api.sendReq(req);
    }

    /**
     * Fills the mini-program object with its webpage URL, type, user name and page path before
     * wrapping it in the message.
     */
    public static boolean shareWXMiniProgram(final String webpageUrl, final String userName, final String path, final String thumbUrl, final boolean withShareTicket, final int miniprogramType, final String title, final String description, final int scene) {
        if (!WCShareManager.api.isWXAppInstalled()) {
            return false;
        }
        final WXMiniProgramObject appBrand = new WXMiniProgramObject();
        appBrand.webpageUrl = webpageUrl;
        appBrand.miniprogramType = miniprogramType;
        appBrand.userName = userName;
        appBrand.path = path;
        final WXMediaMessage msg = new WXMediaMessage(appBrand);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = thumbUrl.equals("") ? null : getBitmapFromPath(thumbUrl);
        if (thumb != null) {
            Bitmap scaledThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(scaledThumb, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniProgram");
        req.message = msg;
        // The request always targets the chat-session scene, whatever scene argument is passed.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return WCShareManager.api.sendReq(req);
    }
}
