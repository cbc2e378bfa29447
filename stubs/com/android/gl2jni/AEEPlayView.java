// Stand-in for the drone live-view renderer AEEPlayView (native GL video decoder): a plain GLSurfaceView that draws nothing.
package com.android.gl2jni;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;

public class AEEPlayView extends GLSurfaceView {

    public AEEPlayView(Application application, Activity activity) {
        super(activity);
    }

    /** No renderer thread runs here: nothing to pause or resume. */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
