package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the Cocos2d-x engine's activity (the engine itself is not rebuilt here): it
 * puts a Cocos2dxGLSurfaceView on screen and runs GL-thread work on a thread of its own.
 */
public class Cocos2dxActivity extends Activity {

    private static Handler glHandler;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private boolean enableVirtualButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        setContentView(frameLayout);
        if (!enableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (glHandler == null) {
                HandlerThread glThread = new HandlerThread("GLThread");
                glThread.start();
                glHandler = new Handler(glThread.getLooper());
            }
        }
        glHandler.post(runnable);
    }
}
