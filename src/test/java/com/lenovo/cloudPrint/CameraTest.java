/*
 * Robolectric tests for taking a certificate photo. A Camera shadow returns a red 640 by 480 JPEG,
 * counts focus requests and flags when its preview starts. Helpers drive the chooser through the
 * household-register tile and two dialogs to CameraActivity, feed its surface the created and
 * changed callbacks, then press the shutter to reach PreviewActivity. The tests check three
 * things: an accepted picture goes on to crop and print settings and clears the stored photo path,
 * moving the device after a shot asks for focus again, and retaking returns to the camera.
 */
package com.lenovo.cloudPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lenovo.cloudPrint.mcamera.CameraActivity;
import com.lenovo.cloudPrint.mcamera.PreviewActivity;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.Wait;
import standin.Ui;

/** Pictures taken with the camera: the test plays the camera (its picture) and the surface that shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.CameraWithPicture.class)
public class CameraTest {

    /** Robolectric's camera takes empty pictures; this one takes a red photo and tells when its preview runs. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * The flags are static because Robolectric creates the shadow instance, so tests reach
         * them through the class. They are volatile so that the conditions passed to Wait.until
         * see values written on other threads.
         */
        static volatile boolean showing;
        static volatile int focusRequests;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            super.autoFocus(callback);
            // Counts each autoFocus call after ShadowCamera has handled it.
            focusRequests++;
        }

        @Implementation
        protected void startPreview() {
            super.startPreview();
            // Set after the shadow's own preview start, so a true value means the preview has
            // begun.
            showing = true;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Encodes a solid red 640x480 bitmap as JPEG at quality 90 and hands it only to the
            // jpeg callback; the shutter and raw callbacks are never called.
            Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, data);
            jpeg.onPictureTaken(data.toByteArray(), null);
        }
    }

    /** Certificate copy (household register) by camera up to the picture's preview; gives the preview screen. */
    private static PreviewActivity takePicture(ChooseModeActivity chooser) throws Exception {
        return shoot(openCamera(chooser));
    }

    /** Certificate copy (household register) up to the camera's running preview. */
    private static CameraActivity openCamera(ChooseModeActivity chooser) throws Exception {
        // Sends an 80 percent battery level and lets the main looper deliver it before the tile is
        // tapped.
        chooser.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        ShadowLooper.idleMainLooper();
        // Tile tag 20, then bt1 in one dialog and bt2 in the next, lead to the camera.
        Ui.tap(chooser.getWindow().getDecorView().findViewWithTag(20));
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt1));
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt2));
        // started screens are kept in one list for the whole app
        Intent opened = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());

        // Cleared before building, so the later wait sees this activity's preview start and not an
        // earlier one.
        CameraWithPicture.showing = false;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.mSurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Each callback the activity registered is told that the surface now exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the surface is first fitted to the preview's shape, then reports its new size
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 470);
        // Waits for the first change to give the surface a size.
        Wait.until(() -> surface.getWidth() > 0);
        // The second change reports the fitted size, after which the preview is expected to start.
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
        Wait.until(() -> CameraWithPicture.showing);
        return camera;
    }

    /** The shutter, up to the picture's preview. */
    private static PreviewActivity shoot(CameraActivity camera) throws Exception {
        Ui.tap(camera.findViewById(R.id.mtakephone));
        // The preview screen may be started later, so the test peeks until an intent appears
        // before taking it.
        Wait.until(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent preview = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview must receive code 91 in its extras.
        assertEquals(91, preview.getIntExtra("code", 0));
        return Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
    }

    @Test
    public void acceptedPictureIsCroppedIntoTheSheet() throws Exception {
        ChooseModeActivity chooser = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        PreviewActivity preview = takePicture(chooser);
        // The preview's name extra holds the taken picture's file path.
        String taken = preview.getIntent().getStringExtra("name");
        Ui.tap(preview.findViewById(R.id.preview_accept));
        Wait.until(() -> shadowOf(chooser).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(chooser).peekNextStartedActivityForResult().intent;
        // The crop must be started on the very file the camera saved.
        assertEquals(new File(taken).getPath(), crop.getData().getPath());
        Intent next = PhotosTest.pickAndCropAll(chooser);
        assertEquals(ImagePrintParamActivity.class.getName(), next.getComponent().getClassName());
        // The image prepared for printing is 1000 pixels wide, not the camera's 640.
        assertEquals(1000, android.graphics.BitmapFactory.decodeFile(Utils.getOneImage(chooser)).getWidth());
        // the next capture starts without this picture
        assertNull(SharePerUtils.getPhotoPath(chooser));
    }

    @Test
    public void theCameraFocusesAgainWhenMovedAfterAShot() throws Exception {
        CameraActivity camera = openCamera(Robolectric.buildActivity(ChooseModeActivity.class).setup().get());
        SensorManager sensors = (SensorManager) camera.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Reset after openCamera so that only focus requests caused by the sensor events below are
        // counted.
        CameraWithPicture.focusRequests = 0;
        // A first reading with gravity along z must ask for exactly one focus.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        assertEquals(1, CameraWithPicture.focusRequests);
        // the shot cancels that focus
        shoot(camera);
        // A changed x reading after the shot must ask for focus again, bringing the count to 2.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 0, 9.8f}).build());
        assertEquals(2, CameraWithPicture.focusRequests);
    }

    @Test
    public void retakeGoesBackToTheCamera() throws Exception {
        ChooseModeActivity chooser = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        PreviewActivity preview = takePicture(chooser);
        Ui.tap(preview.findViewById(R.id.preview_retake));
        // Lets work posted by the retake run before checking what was started.
        ShadowLooper.idleMainLooper();
        assertEquals(CameraActivity.class.getName(), shadowOf(preview).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The chooser itself starts nothing new; the retake goes from the preview back to the
        // camera.
        assertNull(shadowOf(chooser).getNextStartedActivityForResult());
    }
}
