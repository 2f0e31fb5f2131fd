/*
 * Shows a camera preview in a SurfaceView and records it to an MPEG-4 file, optionally playing a
 * music track while recording. Surface callbacks drive the lifecycle: creating the surface opens
 * the camera (the front one unless cameraId is set), which sets focus, sizes the preview
 * container, prepares a MediaRecorder and starts the preview, and destroying the surface releases
 * all of it. startRecording and stopRecording switch recording on and off, with prepared and
 * recording tracking the recorder's state; each stop releases the recorder, so the next start
 * prepares a new one. The music stream volume is saved at construction, raised to its maximum
 * while music plays, and restored on stop or release.
 */
package com.dravarel.selfiemoments.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.dravarel.selfiemoments.R;

import java.io.IOException;
import java.util.List;

public class CameraPreview implements SurfaceHolder.Callback {

    /**
     * Fixed recording size; updatePreviewLayout also scales the preview container from this 4:3
     * ratio.
     */
    static final Integer videoWidth  = 640,
                         videoHeight = 480;
    /**
     * Static and written by updatePreviewLayout; chooseBestPreviewSize reads them, so the layout
     * must be computed first, as openCamera arranges.
     */
    static Integer       previewWidth,
                         previewHeight;

    private Activity activity         = null;
    private SurfaceView surfaceView   = null;
    private SurfaceHolder surfaceHolder = null;
    private RelativeLayout previewContainer = null;

    private MediaRecorder mediaRecorder = null;
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager = null;

    private Camera camera = null;
    /**
     * Null until a camera opens; openCamera stores the id it actually used, so a recreated surface
     * reopens the same camera.
     */
    public Integer cameraId = null;
    /**
     * True once the recorder is configured and prepared and the preview started; stopRecording and
     * releaseCamera clear it.
     */
    private boolean prepared = false;
    public boolean recording = false;
    private String musicPath = null;
    private String outputPath;

    /**
     * Music stream volume read at construction and restored after recording; maxVolume is applied
     * while music plays.
     */
    private Integer savedVolume;
    private Integer maxVolume;

    public CameraPreview(Activity activity, SurfaceView surfaceView, String outputPath) {
        this.activity        = activity;
        this.previewContainer = (RelativeLayout) this.activity.findViewById(R.id.camera_preview_container);
        this.outputPath      = outputPath;

        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume   = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The camera is opened only once the surface exists, since the preview display needs a valid
     * surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) { openCamera( this.cameraId); }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) { }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) { releaseCamera(); }

    /**
     * Releases any open camera first, so it also serves to switch cameras. The order matters:
     * updatePreviewLayout sets the static container size that prepareRecorder's preview size
     * choice reads.
     */
    public void openCamera(Integer cameraId) {
        releaseCamera();
        Log.i("LOG:", "initCamera");

        if (cameraId == null) {
            this.cameraId = findFrontCamera();
        } else {
            this.cameraId = cameraId;
        }

        Log.i("LOG:", "initCamera id:" + this.cameraId);
        // Camera.open throws a RuntimeException if the camera is in use or unavailable; nothing
        // here catches it.
        camera = Camera.open(this.cameraId);
        configureFocus();
        updatePreviewLayout();
        prepareRecorder();
    }

    public static int findFrontCamera(){
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++) {
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return cameraId;
            }
        }
        // No front camera found: fall back to the first camera
        return 0;
    }

    /**
     * Prefers continuous-video focus, falls back to auto focus, and leaves the focus mode as it is
     * when neither is supported.
     */
    private void configureFocus() {
        Camera.Parameters params = getParameters();
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        applyParameters(params);
    }

    /**
     * Runs while the recorder isn't prepared: once per opened camera, and again before each later
     * recording, since stopRecording releases the stopped recorder.
     */
    private void prepareRecorder() {
        if (!prepared) {
            mediaRecorder = new MediaRecorder();

            Camera.Parameters params = getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            // Picks the supported preview size nearest the container computed by
            // updatePreviewLayout.
            Camera.Size mSize = chooseBestPreviewSize(sizes);

            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }

            mediaRecorder.setPreviewDisplay(this.surfaceHolder.getSurface());

            params.setPreviewSize(mSize.width, mSize.height);
            applyParameters(params);

            // Unlock and set camera to MediaRecorder
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // Locked again so the camera stays under this object's control until startRecording
            // unlocks it for the recorder.
            camera.lock();

            // Set sources
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: sources, then output format, then encoders, sizes
            // and output file, then prepare; calling them out of order throws
            // IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Set options
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.setOrientationHint(0);
            mediaRecorder.setVideoSize(videoWidth, videoHeight); // 640*480
            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncodingBitRate(1153434);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            mediaRecorder.setOutputFile(outputPath);

            // Prepare configured MediaRecorder
            try {
                // On IOException the preview isn't started and prepared stays false, so the next
                // startRecording builds and prepares a new recorder.
                mediaRecorder.prepare();
                Log.i("LOG 1:", String.valueOf(getParameters().getPreviewSize().width));
                camera.startPreview();
                Log.i("LOG 2:", String.valueOf(getParameters().getPreviewSize().width));
                prepared = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a camera is open. Stops any active recording and restores the music
     * volume, releases the music player, then releases and nulls the recorder and the camera so
     * openCamera creates fresh ones.
     */
    public void releaseCamera() {

        Log.i("LOG:", "fullReleaseCamera");

        if (camera != null) {
            camera.stopPreview();

            if (recording) {
                mediaRecorder.stop();
                mediaRecorder.reset();
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            mediaRecorder.release();
            camera.release();
            camera    = null;
            mediaRecorder = null;

            this.prepared = false;
            this.recording = false;

            Log.i("LOG:", "fullReleaseCamera isPreviewOn");
        }
    }

    /**
     * Needs an open camera: camera is null before openCamera and after releaseCamera.
     */
    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    /**
     * Logs the preview width, then pushes the parameters to the camera, which rejects unsupported
     * values with a RuntimeException.
     */
    public void applyParameters(Camera.Parameters parameters) {
        Log.v("LOG:", "  getPreviewSize: " + parameters.getPreviewSize().width);
        this.camera.setParameters(parameters);
    }

    public void startRecording(String musicPath) {
        this.musicPath = musicPath;

        // The music path is stored even when no recording starts. A second call while already
        // recording is ignored. A recorder released by stopRecording is prepared anew here.
        if (!recording && camera != null) {
            prepareRecorder();
        }
        if (!recording && prepared) {
            // start recording
            camera.unlock();

            mediaRecorder.start();
            Log.i("LOG 3:", String.valueOf(getParameters().getPreviewSize().width));
            // An earlier player is stopped and released before a new one plays the track at 15%
            // player volume, with the music stream raised to its maximum.
            if(this.musicPath != null){
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

                Uri uri = Uri.parse(this.musicPath);
                this.mediaPlayer = MediaPlayer.create(this.activity, uri);
                this.mediaPlayer.setVolume(0.15f, 0.15f);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.maxVolume, 0);

                this.mediaPlayer.start();
            }
            recording = true;
        }
    }

    public void stopRecording() {
        // A stopped recorder can't start again: it is released, and startRecording prepares a new
        // one. Locking the camera gives control back to this object, so another recording can
        // start without reopening.
        if (recording && prepared) {
            mediaRecorder.stop();
            mediaRecorder.release();
            camera.lock();

            recording = false;
            prepared = false;

            // The player is only stopped here; releaseCamera or the next startRecording with music
            // releases it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
        }
    }

    private void updatePreviewLayout() {
        // Get size of the screen and calculate scale factor so the preview fits inside the screen
        DisplayMetrics dm = this.activity.getResources().getDisplayMetrics();

        float vW = (float) videoWidth;
        float vH = (float) videoHeight;
        float sW = (float) dm.widthPixels;
        float sH = (float) dm.heightPixels;
        // Fits 640x480 inside the screen keeping 4:3. For a 1080x1920 screen: min(1920/480 = 4,
        // 1080/640 = 1.6875) = 1.6875, so the container becomes 1080 wide and 810 high.
        float scaleFactor = Math.min((sH / vH), (sW / vW));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.previewContainer.getLayoutParams();
        int previewHeight = (int) (vH * scaleFactor);
        int previewWidth  = (int)  (vW * scaleFactor);
        Log.v("CAMERAPREVIEW", "Preview Layout Size - w: " + previewWidth + ", h: " + previewHeight );
        Log.v("CAMERAPREVIEW", "Scale factor: " + scaleFactor );
        params.height = previewHeight;
        params.width = previewWidth;
        CameraPreview.previewWidth = previewWidth;
        CameraPreview.previewHeight = previewHeight;

        this.previewContainer.setLayoutParams(params);
    }

    /**
     * Among sizes whose height/width ratio is within 0.1 of the container's, takes the one whose
     * height is closest to the container height; if none match the ratio, the closest height of
     * all. Ties keep the earlier size, since the comparison is strict. For a 1080x810 container
     * (ratio 0.75): 1920x1080 (0.5625) is skipped, 1280x960 differs by 150, 640x480 by 330, so
     * 1280x960 wins. A null list gives null.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;

        double ASPECT_TOLERANCE = 0.1;
        Integer w = CameraPreview.previewWidth;
        Integer h = CameraPreview.previewHeight;
        // Height over width, matching how each size's ratio is computed below.
        double targetRatio = (double) h / w;

        if (sizes == null) return bestSize;

        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                bestSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (bestSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    bestSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return bestSize;
    }

}
