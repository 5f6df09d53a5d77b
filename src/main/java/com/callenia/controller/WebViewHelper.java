/*
 * Lets native game code create and drive Android WebViews that sit over the game, using integer
 * ids handed out by create. Each WebView is built on the UI thread and stored in a SparseArray
 * under its id. Every other method looks the view up by id on the UI thread and does nothing when
 * it is absent. Positions and sizes arrive in a design coordinate space, 1136x640 unless
 * setDesignSize changes it, and are scaled per axis to the physical screen. Getters block the
 * caller until the UI thread answers, and page, dialog, script and animation events are posted
 * back to native methods on the GL thread. The expected order is create, then onEnter to attach
 * the view, then onExit to detach and destroy it.
 */
package com.callenia.controller;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.callenia.main.MainGameActivity;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * All state here is static, so one set of views and one design size are shared by the whole
 * process.
 */
public class WebViewHelper {

    /**
     * Plain holder for a width and height in physical pixels, as returned by getScreenSize.
     */
    public static class ScreenSize {
        public ScreenSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
        public float width;
        public float height;
    }

    private static final String TAG = "WebViewHelper";
    /**
     * Last id handed out. create pre-increments it, so the first view gets id 2, and ids are never
     * reused within the process.
     */
    private static int viewTag = 1;
    /**
     * Read once when this class initializes, so the activity instance must already be set by then;
     * a later replacement of it is not seen here.
     */
    private static MainGameActivity activity =  MainGameActivity.instance2;

    /**
     * Maps each view id to its WebView. Entries are added, read and removed only inside runnables
     * on the UI thread, which keeps this non-thread-safe map consistent.
     */
    private static SparseArray<WebView> webViews = new SparseArray<WebView>();
    /**
     * Loading spinner per view id, present only between showLoadingActivity and
     * removeLoadingActivity or onExit.
     */
    private static SparseArray<ProgressBar> progressBars = new SparseArray<ProgressBar>();
    /**
     * Returns the full display size in pixels. Display.getRealMetrics, looked up by reflection,
     * includes areas such as the system bars. If the lookup or call fails, the stack trace is
     * printed and the resource display metrics are used instead, which can leave those areas out.
     */
    public static ScreenSize getScreenSize() {
        float widthPixels = 0;
        float heightPixels = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metric);
            widthPixels = metric.widthPixels;
            heightPixels = metric.heightPixels;

        } catch (Exception e) {
            e.printStackTrace();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
        }
        return new ScreenSize(widthPixels, heightPixels);
        
    }

    /**
     * Implemented in native code and not called from this class; it takes a view id and a message
     * string.
     */
    public native static void userContentControllerDidReceiveScriptMessage(final int tag, final String msg);
    //creat:创建webview
    public static synchronized int create(final int cacheMode) {
        // create is synchronized, so the increment and the read below form one step, and two
        // calling threads never get the same id.
        viewTag++;
        final int viewId = viewTag;
        // The WebView is built later on the UI thread, so the id is returned before the view
        // exists. Later calls for this id are also posted to the UI thread and run after this
        // runnable, so they find the view in the map.
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetJavaScriptEnabled")
            public void run() {
                WebView webView = new WebView(activity);
                webView.setFocusable(true);
                webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setJavaScriptEnabled(true);
                int mode;
                // Maps the caller's codes 1 to 3 onto WebSettings cache modes; any other value
                // gives -1, which is WebSettings.LOAD_DEFAULT. Example: 2 gives
                // LOAD_CACHE_ELSE_NETWORK, and 0 gives the default behaviour.
                switch (cacheMode) {
                    case 1:
                        mode = WebSettings.LOAD_NO_CACHE;
                        break;
                    case 2:
                        mode = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                        break;
                    case 3:
                        mode = WebSettings.LOAD_CACHE_ONLY;
                        break;
                    default:
                        mode = -1;
                        break;
                }
                webView.getSettings().setCacheMode(mode);
                // Exposes a bridge object to page scripts as window.JSBridge; it is constructed
                // with this view's id and the activity.
                webView.addJavascriptInterface(new NativeMessageBridge(viewId, activity), "JSBridge");
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                // Stored only after configuration, so the map only ever holds fully set-up views.
                webViews.put(viewId, webView);
            }
        });
        return viewId;
    }

    /**
     * Size of the design coordinate space that all position and size arguments use; setDesignSize
     * replaces it.
     */
    private static float DesignWidth = 1136f;
    private static float DesignHeight = 640f;
    /**
     * Moves the view's top-left corner to a point given in design units, scaling each axis by
     * screen size over design size. Example: on a 2272x1280 screen with the default 1136x640
     * design, (100, 50) becomes (200, 100) pixels. The scaling is computed on the calling thread,
     * and only the change to the view is posted to the UI thread.
     */
    public static void setPosition(final int viewId, final float xPix, final float yPix) {
        ScreenSize screenSize = getScreenSize();
        final float width = screenSize.width;
        final float height = screenSize.height;
        final float xScale = width / DesignWidth;
        final float yScale = height / DesignHeight;
        final float x = xPix * xScale;                                              //xScale:屏幕密度 根据屏幕密度调整视图位置
        final float y = yPix * yScale;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.setX(x);
                    webView.setY(y);
                    // Layout params exist only once the view has a parent or has had params set.
                    // Before onEnter or setContentSize, only X and Y change.
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    if (layoutParams != null) {
                        Log.d(TAG,
                                "setPosition:" + layoutParams.width + " " + layoutParams.height);
                        // Rebuilds the params as RelativeLayout params with the same width and
                        // height and zero margins, so only setX and setY decide the position.
                        RelativeLayout.LayoutParams newLayoutParams =
                                new RelativeLayout.LayoutParams(layoutParams.width,
                                        layoutParams.height);
                        newLayoutParams.setMargins(0, 0, 0, 0);
                        webView.setLayoutParams(newLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * Sets the view's size from design units, with the same per-axis scaling as setPosition. The
     * int casts truncate: on a 1704x960 screen the scale is 1.5, so a width of 301 becomes 451.5
     * and then 451 pixels.
     */
    public static void setContentSize(final int viewId, final float widthPix, final float heightPix) {
        ScreenSize screenSize = getScreenSize();
        final float width = screenSize.width;
        final float height = screenSize.height;
        final float xScale = width / DesignWidth;
        final float yScale = height / DesignHeight;
        final float pixelWidth = widthPix * xScale;
        final float pixelHeight = heightPix * yScale;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    Log.d(TAG,
                            "setContentSize:" + widthPix + " " + heightPix);
                    // Replaces any existing params and drops margins, so the size can be set
                    // before or after onEnter.
                    RelativeLayout.LayoutParams newLayoutParams =
                            new RelativeLayout.LayoutParams((int)pixelWidth, (int)pixelHeight);
                    newLayoutParams.setMargins(0, 0, 0, 0);
                    webView.setLayoutParams(newLayoutParams);
                }
            }
        });
    }

    //setDesignSize:设置游戏的设计尺寸
    public static void setDesignSize(float widthPix, float heightPix) {
        Log.d(TAG, "setDesignSize:" + widthPix + " " + heightPix);
        // Only later calls use the new size. Views already placed or sized keep their pixel values
        // until they are set again.
        DesignWidth = widthPix;
        DesignHeight = heightPix;
    }

    /**
     * Native callbacks. Every call site below posts them to the GL thread with
     * activity.runOnGLThread instead of calling them from the UI thread.
     */
    private static native void onReceivedError(int id, int errorCode, String description);
    private static native void onEvaluateJavaScript(int id, int callbackId, String result);
    private static native void onJsAlert(final int id, String message);
    private static native void onJsConfirm(final int id, String message, boolean isOk);
    private static native void onJsPrompt(final int id, String message, String defaultText);
    private static native void onPageStarted(int id, String url);
    private static native void onPageFinished(int id, String url);
    private static native void onAnimationFinished(int id);

    /**
     * Attaches the view to the activity's root layout so it shows over the game. The view must not
     * already have a parent, since ViewGroup.addView throws IllegalStateException for such a
     * child; onExit is the matching call.
     */
    public static void onEnter(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    Log.d(TAG, "onEnter:");
                    activity.getRootLayout().addView(webView);
                }
            }
        });
    }

    /**
     * Detaches and destroys the view and forgets its id. The map entries are removed even when no
     * view was found. Since ids are never reused, every later call with this id finds nothing and
     * does nothing.
     */
    public static void onExit(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    activity.getRootLayout().removeView(webView);
                    // Destroyed only after it leaves the layout; the WebView must not be used
                    // after destroy.
                    webView.destroy();
                }
                webViews.remove(viewId);
                // The spinner was a child of the destroyed WebView, so only its map entry needs
                // dropping.
                progressBars.remove(viewId);
            }
        });
    }

    /**
     * Channels run from 0 to 255 and are packed as ARGB; alpha 0 gives a see-through background.
     * setOpaque writes the same background, and the later call wins.
     */
    public static void setBackgroundColor(final int viewId, final int red, final int green, final int blue, final int alpha) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.setBackgroundColor(Color.argb(alpha, red, green, blue));
                }
            }
        });
    }

    /**
     * Shows a spinner roughly centred in the view, replacing any spinner already shown for the id.
     * Nothing happens until the view has layout params, because their width and height are read.
     */
    public static void showLoadingActivity(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    Log.d(TAG, "showLoadingActivity");
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    if (layoutParams != null) {
                        ProgressBar progressBar = progressBars.get(viewId);
                        if (progressBar != null) {
                            webView.removeView(progressBar);
                            progressBars.remove(viewId);
                        }
                        progressBar = new ProgressBar(webView.getContext());
                        // Offsets by 50 from the centre of the params size: for an 800x600 view
                        // the spinner goes to (350, 250). Integer division rounds odd sizes down.
                        progressBar.setX(layoutParams.width / 2 - 50);
                        progressBar.setY(layoutParams.height / 2 - 50);
                        // WebView is a ViewGroup, so the spinner is added as its child and drawn
                        // inside it.
                        webView.addView(progressBar, new RelativeLayout.LayoutParams(50, 50));
                        progressBars.put(viewId, progressBar);
                    }
                }
            }
        });
    }

    /**
     * Removes the spinner if one is shown; with no spinner or an unknown id, nothing happens.
     */
    public static void removeLoadingActivity(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    ProgressBar progressBar = progressBars.get(viewId);
                    if (progressBar != null) {
                        webView.removeView(progressBar);
                        progressBars.remove(viewId);
                    }
                }
            }
        });
    }

    /**
     * Blocks the caller until the UI thread has read the view's visibility. Returns true only for
     * View.VISIBLE, so GONE, INVISIBLE or an unknown id give false.
     */
    public static boolean isVisible(final int viewId) {
        // One-element array, so the UI-thread runnable can write a result that the waiting caller
        // then reads.
        final boolean[] values = new boolean[1];
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if ((webView != null) && (webView.getVisibility() == View.VISIBLE)) {
                    values[0] = true;
                }
                // Notifies even when no view was found, so the waiting caller is always released.
                synchronized (activity) {
                    activity.notify();
                }
            }
        };
        // The caller holds the activity's monitor while posting, and wait releases it. The
        // runnable therefore cannot take the monitor and notify until the caller is waiting, so
        // the notification is not lost. Every blocking getter below uses the same pattern.
        synchronized (activity) {
            activity.runOnUiThread(runner);
            try {
                activity.wait();
            } catch (Exception ignored) {}
        }
        return values[0];
    }

    /**
     * Starts an asynchronous load. Page events reach native code only after
     * setEnableNavigationDelegate has installed its client.
     */
    public static void loadUrl(final int viewId,final String url) {
        Log.d(TAG, "loadUrl:");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    Log.d(TAG, "url:" + url);
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Loads the markup as UTF-8 text/html, with baseUrl resolving its relative links; the null
     * last argument gives no separate history URL.
     */
    public static void loadHTMLString(final int viewId,final String html,final String baseUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    Log.d(TAG, html);
                    webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                }
            }
        });
    }

    /**
     * Loads the given URL through the same WebView.loadUrl call as loadUrl.
     */
    public static void loadFileURL(final int viewId,final String url,final String readAccessURL) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Hiding uses GONE, so the hidden view takes no layout space; isVisible reports this state
     * back as false.
     */
    public static void setVisible(final int viewId,final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    if (visible) {
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        webView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Disabling installs a touch listener that returns true, which consumes every touch before the
     * WebView handles it. Enabling removes the listener, so the WebView receives touches again.
     */
    public static void setUserInteractionEnabled(final int viewId,final boolean enable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    if (enable) {
                        webView.setOnTouchListener(null);
                    } else {
                        webView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Blocking query with the same wait and notify handshake as isVisible; an unknown id gives
     * false.
     */
    public static boolean canGoBack(final int viewId) {
        final boolean[] values = new boolean[1];
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    values[0] = webView.canGoBack();
                }
                synchronized (activity) {
                    activity.notify();
                }
            }
        };
        synchronized (activity) {
            activity.runOnUiThread(runner);
            try {
                activity.wait();
            } catch (Exception ignored) {}
        }
        return values[0];
    }

    /**
     * Forward-history counterpart of canGoBack; an unknown id gives false.
     */
    public static boolean canGoForward(final int viewId) {
        final boolean[] values = new boolean[1];
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    values[0] = webView.canGoForward();
                }
                synchronized (activity) {
                    activity.notify();
                }
            }
        };
        synchronized (activity) {
            activity.runOnUiThread(runner);
            try {
                activity.wait();
            } catch (Exception ignored) {}
        }
        return values[0];
    }

    /**
     * Steps back one history entry, asynchronously on the UI thread; canGoBack can be checked
     * first.
     */
    public static void goBack(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.goBack();
                }
            }
        });
    }

    public static void goForward(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.goForward();
                }
            }
        });
    }

    /**
     * Reloads the current page on the UI thread.
     */
    public static void reload(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    public static void stopLoading(final int viewId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    webView.stopLoading();
                }
            }
        });
    }

    /**
     * Opaque means a white background; otherwise the background is transparent, as set in create.
     * Either way it overrides any earlier setBackgroundColor value.
     */
    public static void setOpaque(final int viewId,final boolean opaque) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null)
                    if (opaque) {
                        webView.setBackgroundColor(Color.WHITE);
                    } else {
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }
            }
        });
    }

    //evaluateJavaScript:runs the script in the web view and passes a non-null result to native code on the GL thread
    public static void evaluateJavaScript(final int viewId,final String javaScript,final int callbackId) {
        // Results arrive asynchronously. callbackId is passed back unchanged, so native code can
        // match each result to its request.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                final WebView webView = webViews.get(viewId);
                if (webView != null) {
                    // WebView.evaluateJavascript delivers the value JSON-encoded on the UI thread.
                    // A script ending in the string hi yields "hi" with its quotes, and one ending
                    // in 42 yields 42.
                    webView.evaluateJavascript(javaScript,
                            new ValueCallback() {
                                public void dispatchResult(final String result) {
                                    // Null results are dropped, so native code gets no callback
                                    // for them and cannot count on every callbackId being
                                    // answered.
                                    if (result != null) {
                                        activity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                WebViewHelper.onEvaluateJavaScript(viewId, callbackId,
                                                        result);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onReceiveValue(Object value) {
                                    // The callback is a raw ValueCallback, so the value arrives as
                                    // Object and is cast to String.
                                    dispatchResult((String)value);
                                }
                            });
                }
            }
        };
        activity.runOnUiThread(runner);
    }

    //moveViewAnimation:移动动画
    //fromX/fromY give the start position and toX/toY the end position, in design units
    public static void moveViewAnimation(final int viewId,final float duration,final float fromX,final float fromY,final float toX,final float toY) {
        // The screen size and scales are read on the UI thread when the animation is built, using
        // the design size current at that moment.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WebView webView = webViews.get(viewId);
                if (webView != null) {
                    final ScreenSize screenSize = getScreenSize();
                    final float width = screenSize.width;
                    final float height = screenSize.height;
                    final float xScale = width / DesignWidth;
                    final float yScale = height / DesignHeight;
                    // Both ends scale per axis like setPosition. With a scale of 2, a move from
                    // (0, 0) to (100, 50) runs from (0, 0) to (200, 100) pixels.
                    final float endX = toX * xScale;
                    final float endY = toY * yScale;


                    final float startX = fromX * xScale;
                    final float startY = fromY * yScale;
                    Log.d("WebViewHelper", startX+" "+startY +" "+ endX +" "+endY);
                    Log.d("webviewhelper", "value:" + (endY - startY));

                    // translationX and translationY are offsets from the view's layout position,
                    // not screen coordinates. setX and setY in setPosition also write translation,
                    // and this animation overwrites it.
                    ObjectAnimator moveHorizontally = ObjectAnimator.ofFloat(webView, "translationX", startX,endX);
                    ObjectAnimator moveVertically = ObjectAnimator.ofFloat(webView, "translationY", startY,endY);

                    // On each frame of the vertical animator, the params are rebuilt as
                    // RelativeLayout params of the same size with zero margins, which requests a
                    // new layout every frame.
                    moveVertically.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                            if (layoutParams != null){
                                RelativeLayout.LayoutParams newLayoutParams =
                                        new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
                                newLayoutParams.setMargins(0, 0, 0, 0);
                                webView.setLayoutParams(newLayoutParams);
                            }
                        }
                    });
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Converts seconds to milliseconds with truncation: 0.25 gives 250 ms, and
                    // 0.0004 gives 0.
                    animatorSet.setDuration((long) (duration * 1000.0F));
                    // Both axes start together and share the set's duration.
                    animatorSet.play(moveVertically).with(moveHorizontally);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {   }
                        @Override
                        public void onAnimationRepeat(Animator animation) {   }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // This is the only place native code hears the move ended. Android
                            // also calls onAnimationEnd after onAnimationCancel, so a cancelled
                            // move is reported as finished too.
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewHelper.onAnimationFinished(viewId);
                                }
                            });
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animatorSet.start();
                }
            }
        });
    }

    /**
     * Blocking read of the page title. An unknown id leaves the list empty and returns the empty
     * string, while a null from WebView.getTitle is added and returned as null.
     */
    public static String title(final int viewId) {
        final ArrayList<String> values = new ArrayList<String>();

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    values.add(webView.getTitle());
                }
                synchronized (activity) {
                    activity.notify();
                }
            }
        };
        synchronized (activity) {
            activity.runOnUiThread(runner);
            try {
                activity.wait();
            } catch (Exception ignored) {}
        }
        if (values.size() != 0) {
            return values.get(0);
        }
        return "";
    }

    /**
     * Works like title but for the current URL: the empty string when no view exists, and null
     * passed through when the WebView has no URL.
     */
    public static String url(final int viewId) {
        final ArrayList<String> values = new ArrayList<String>();
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    values.add(webView.getUrl());
                }
                synchronized (activity) {
                    activity.notify();
                }
            }
        };
        synchronized (activity) {
            activity.runOnUiThread(runner);
            try {
                activity.wait();
            } catch (Exception ignored) {}
        }
        if (values.size() != 0) {
            return values.get(0);
        }
        return "";
    }

    /**
     * Blocking read of WebView.getProgress, an int from 0 to 100 returned as a double. It is a
     * percentage, not a fraction, so 100.0 means done; an unknown id gives 0.
     */
    public static double estimatedProgress(final int viewId) {
        final double[] values = new double[1];
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                WebView webView = webViews.get(viewId);
                if (webView != null) {
                    values[0] = webView.getProgress();
                }
                synchronized (activity) {
                    activity.notify();
                }
            }
        };
        synchronized (activity) {
            activity.runOnUiThread(runner);
            try {
                activity.wait();
            } catch (Exception ignored) {}
        }
        return values[0];
    }

    //forwards page start, page finish and load errors to native code on the GL thread
    public static void setEnableNavigationDelegate(final int viewId,final boolean enable) {
        // A client is installed only when enable is true; passing false leaves whatever client is
        // already set.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WebView webView = webViews.get(viewId);
                if ((webView != null) && (enable)) {
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            Log.d("webview", "shouldOverrideUrlLoading :");
                            // Returning true below means the WebView never loads a URL on its own.
                            // http and https URLs are loaded again into this same view, intent
                            // URIs are parsed and launched, and every other scheme is handed to a
                            // viewing activity.
                            if (url.startsWith("http")) {
                                view.loadUrl(url);
                            } else if (url.startsWith("intent")) {
                                try {
                                    // Adding CATEGORY_BROWSABLE and clearing the component and
                                    // selector limit the launch to activities that accept
                                    // browsable intents, not a specific component named in the
                                    // URI.
                                    Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                                    i.setComponent(null);
                                    i.setSelector(null);
                                    activity.startActivity(i);
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Schemes such as mailto or tel go to whichever activity can
                                    // view them; any exception while building or starting the
                                    // intent is caught and printed.
                                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    viewIntent.setComponent(null);
                                    viewIntent.setSelector(null);
                                    activity.startActivity(viewIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                        // Each page event is forwarded with this view's id after the base class
                        // runs. Events arrive on the UI thread and are posted to the GL thread.
                        public void onPageStarted(WebView webView,final String url,Bitmap favicon) {
                            super.onPageStarted(webView, url, favicon);
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewHelper.onPageStarted(viewId, url);
                                }
                            });
                        }

                        public void onPageFinished(WebView webView,final String url) {
                            super.onPageFinished(webView, url);
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewHelper.onPageFinished(viewId, url);
                                }
                            });
                        }

                        // This is the integer-code form of the load-error callback. The failing
                        // URL is logged but is not passed to native code.
                        public void onReceivedError(WebView webView,final int errorCode,final String description,final String failingUrl) {
                            super.onReceivedError(webView, errorCode, description, failingUrl);
                            Log.d(TAG, "onReceivedError:" + errorCode + " " + description + " " + failingUrl);
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewHelper.onReceivedError(viewId, errorCode,
                                            description);
                                }
                            });
                        }

                        @Override
                        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                            // Only logs the key event before the default handling.
                            Log.d("webview","KeyEvent :"+event);
                            super.onUnhandledKeyEvent(view, event);
                        }
                    });
                }
            }
        });
    }

    public static void setEnableWebViewUIDelegate(final int viewId,final boolean enable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A client is installed only when enable is true. Each handler shows a
                // non-cancelable dialog and returns true, telling the WebView that the app owns
                // the dialog. The page's script stays waiting until a button calls result.confirm
                // or result.cancel.
                WebView webView = webViews.get(viewId);
                if ((webView != null) && (enable)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onJsPrompt(android.webkit.WebView view,final String url,final String message,final String defaultText,final JsPromptResult result) {
                            // The text field starts with the page's default text, and its content
                            // is what confirm hands back to the page.
                            final EditText et = new EditText(activity);
                            et.setInputType(InputType.TYPE_CLASS_TEXT);

                            et.setText(defaultText);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                    .setTitle("提示").setView(et).setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            // Cancel ends the prompt without notifying native
                                            // code.
                                            result.cancel();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            result.confirm(et.getText().toString());
                                            Log.d(TAG, "onJsPrompt:" + message + " " + defaultText + " " + et.getText().toString());
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Native code receives the entered text in the
                                                    // message position and the default text second; the
                                                    // prompt's own message is not passed.
                                                    WebViewHelper.onJsPrompt(viewId, et.getText().toString(), defaultText);
                                                }
                                            });
                                        }
                                    });
                            // The dialog is non-cancelable, so back presses or outside taps cannot
                            // dismiss it without answering the page.
                            builder.setCancelable(false).create().show();
                            return true;
                        }

                        @Override
                        public boolean onJsAlert(android.webkit.WebView view,final String url,final String message,final JsResult result) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            // The page's script is released before native code is
                                            // told about the alert.
                                            result.confirm();
                                            Log.d(TAG, "onJsAlert:" + message);
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WebViewHelper.onJsAlert(viewId, message);
                                                }
                                            });
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.create();
                            builder.show();
                            return true;
                        }

                        @Override
                        public boolean onJsConfirm(android.webkit.WebView view,final String url,final String message,final JsResult result) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            // Both Cancel and OK notify native code, with false
                                            // and true respectively, after answering the page.
                                            result.cancel();
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WebViewHelper.onJsConfirm(viewId, message,
                                                            false);
                                                }
                                            });
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            result.confirm();
                                            activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    WebViewHelper.onJsConfirm(viewId, message,
                                                            true);
                                                }
                                            });
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.create();
                            builder.show();
                            return true;

                        }
                    });
                }
            }
        });
    }
}
