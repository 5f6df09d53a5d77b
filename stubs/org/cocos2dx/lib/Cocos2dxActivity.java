// Stand-in for the Java side of the Cocos2d-x engine: it builds the game's views and runs work on
// a GL thread of its own. The engine itself (rendering, the game loop) is not part of this build.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        Cocos2dxEditText editText = new Cocos2dxEditText(this);
        Cocos2dxGLSurfaceView surfaceView = onCreateView();
        frameLayout.addView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(surfaceView);
        setContentView(frameLayout);
        onCreateLayout(surfaceView, editText, frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void onCreateLayout(Cocos2dxGLSurfaceView surface, Cocos2dxEditText input, FrameLayout rootLayout) {
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }

    public Context getContext() {
        return this;
    }
}
