package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Plain stand-in for the Cocos2d-x engine's GL view: a focusable surface that draws nothing.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
