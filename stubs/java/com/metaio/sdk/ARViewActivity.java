// Stand-in for the metaio SDK AR activity: shows the render surface under getGUILayout(), loads the contents once it is up, and hands a touch on a geometry to onGeometryTouched.
package com.metaio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;

/**
 * Unlike the SDK's activity, this stub shows no camera image and does no OpenGL rendering: the
 * surface is a plain view, frames render only after queued events, getMetaioSDKCallbackHandler is
 * never called, and loadContents runs once on the main thread at the first onResume.
 */
public abstract class ARViewActivity extends Activity {
    protected IMetaioSDKAndroid metaioSDK;
    protected MetaioSurfaceView mSurfaceView;
    protected SensorsComponentAndroid mSensors;
    private boolean contentsLoaded;

    protected abstract int getGUILayout();

    protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

    protected abstract void loadContents();

    protected abstract void onGeometryTouched(IGeometry geometry);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metaioSDK = new IMetaioSDKAndroid();
        mSensors = new SensorsComponentAndroid(getApplicationContext());
        metaioSDK.registerSensorsComponent(mSensors);
        mSurfaceView = new MetaioSurfaceView(this, new Runnable() {
            @Override
            public void run() {
                onDrawFrame();
            }
        });
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (v.getWidth() > 0) {
                        metaioSDK.resizeRenderer(v.getWidth(), v.getHeight());
                    }
                    IGeometry geometry = metaioSDK.getGeometryFromViewportCoordinates((int) event.getX(), (int) event.getY(), true);
                    if (geometry != null) {
                        onGeometryTouched(geometry);
                    }
                }
                return true;
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(getLayoutInflater().inflate(getGUILayout(), root, false));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensors.start();
        if (!contentsLoaded) {
            contentsLoaded = true;
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    loadContents();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensors.stop();
    }

    public void onDrawFrame() {
        metaioSDK.render();
    }
}
