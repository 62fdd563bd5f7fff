/*
 * A SurfaceView that implements its own surface callbacks. When its camera field is set, it points
 * the camera preview at the stored holder and starts the preview each time the surface is created
 * or changed.
 */
package funny.voice.changer.celebrity.alient.lovely.call.recorder.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Both callbacks return early when there is no camera, so nothing happens until one is
        // set.
        if (holder.getSurface() == null || camera == null) {
            return;
        }
        // The preview is stopped before the display is attached again and then restarted, so it
        // runs on the changed surface.
        camera.stopPreview();
        try {
            camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
