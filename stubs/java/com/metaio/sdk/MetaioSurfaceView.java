// Stand-in for the metaio SDK camera/render surface: a plain view; queued events run on the main thread, each followed by one rendered frame.
package com.metaio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MetaioSurfaceView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame;

    public MetaioSurfaceView(Context context, Runnable frame) {
        super(context);
        this.frame = frame;
    }

    public void queueEvent(final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                event.run();
                frame.run();
            }
        });
    }
}
