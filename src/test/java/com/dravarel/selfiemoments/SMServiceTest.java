/*
 * Exercises the background service that turns a recording into a selfie video and picture and
 * uploads both to S3. Each call builds the intent a screen would send, runs it through the intent
 * service and waits for the result code on the receiver. The checks cover a playable grey output,
 * both files landing under the selfies prefix, the stored status moving to transcoded, and
 * transcoding that fails on unreadable input.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.dravarel.selfiemoments.storage.TranscodeTask;
import com.dravarel.selfiemoments.storage.TranscodingStatus;
import com.dravarel.selfiemoments.util.AppStorage;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SMServiceTest extends AppTest {

    /**
     * Set from the receiver callback and null until the service reports, which is what handle
     * waits on. JUnit makes a new instance for each test, so it starts null every time.
     */
    Integer received;
    /**
     * With a null handler, send calls onReceiveResult directly on the thread that sends.
     */
    final ResultReceiver receiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            received = resultCode;
        }
    };



    /** A two-second recording with video and sound, as the camera would leave it. */
    static File recording(File file) throws Exception {
        // Two generated inputs, a 320x240 test pattern and a sine tone, encoded as H.264 and AAC.
        // -shortest ends the file with the shorter stream, and both are 2 s here.
        return ffmpeg(file, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=2", "-f", "lavfi",
                "-i", "sine=duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    /**
     * The picture path is the selfie path with .mp4 replaced by .jpg, the same rule that
     * assertUploaded and the checks use.
     */
    private void handle(String action, String videoPath, String selfiePath) throws Exception {
        Intent intent = new Intent(app, SMService.class).setAction(action)
                .putExtra(SMService.EXTRA_VIDEO_PATH, videoPath)
                .putExtra(SMService.EXTRA_SELFIE_PATH, selfiePath)
                .putExtra(SMService.EXTRA_SELFIE_PICPATH, selfiePath.replace(".mp4", ".jpg"))
                .putExtra(SMService.EXTRA_RESULT_RECEIVER, receiver);
        // handleIntent runs the service's work on this thread, but the result may still arrive
        // later, so the test waits for it.
        Robolectric.buildIntentService(SMService.class, intent).handleIntent();
        waitFor(() -> received != null);
        assertEquals(SMService.RESULT_CODE, received);
    }

    /**
     * Each local file must match, byte for byte, the object at smsp/selfies/ plus its file name.
     */
    private void assertUploaded(String selfiePath) throws Exception {
        String name = new File(selfiePath).getName();
        assertArrayEquals(Files.readAllBytes(new File(selfiePath).toPath()), s3.get("smsp/selfies/" + name));
        assertArrayEquals(Files.readAllBytes(new File(selfiePath.replace(".mp4", ".jpg")).toPath()),
                s3.get("smsp/selfies/" + name.replace(".mp4", ".jpg")));
    }

    @Test
    public void transcodeMakesGreySelfieThenUploads() throws Exception {
        String videoPath = recording(new File(AppStorage.getTimestampedVideoPath())).getPath();
        String selfiePath = AppStorage.getRandomVideoPath();
        // A pending status record is stored first. After transcoding, it must hold the selfie path
        // and the transcoded status.
        AppStorage.setSelfiesData(app, new JSONObject().put("videoPath", videoPath).put("status", AppStorage.STATUS_PENDING));

        handle(SMService.ACTION_TRANSCODE, videoPath, selfiePath);

        // Decoding the whole selfie into the null muxer fails the test through ffmpeg's exit code
        // if the file is not playable.
        ffmpeg(new File("/dev/null"), "-i", selfiePath, "-f", "null");
        Bitmap picture = BitmapFactory.decodeFile(selfiePath.replace(".mp4", ".jpg"));
        assertEquals(320, picture.getWidth());
        // Samples every 40 px along the middle row (y 120 of 240). A grey pixel has red, green and
        // blue within 2 of each other, which allows for compression.
        for (int x = 0; x < 320; x += 40) {
            int pixel = picture.getPixel(x, 120);
            assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) <= 2 && Math.abs(Color.green(pixel) - Color.blue(pixel)) <= 2);
        }
        assertUploaded(selfiePath);
        JSONObject status = AppStorage.getSelfiesData(app);
        assertEquals(selfiePath, status.getString("selfiePath"));
        assertEquals((int) AppStorage.STATUS_TRANSCODED, status.getInt("status"));
    }

    @Test
    public void uploadAlonePutsBothFiles() throws Exception {
        String selfiePath = AppStorage.getRandomVideoPath();
        // Upload sends the bytes as they are, and this action is given no video path.
        Files.write(new File(selfiePath).toPath(), "video".getBytes());
        Files.write(new File(selfiePath.replace(".mp4", ".jpg")).toPath(), "picture".getBytes());

        handle(SMService.ACTION_UPLOAD, null, selfiePath);

        assertUploaded(selfiePath);
    }

    @Test
    public void unreadableInputOrBusyFfmpegFailsTranscodeOnFreshInstall() throws Exception {
        File notVideo = new File(app.getCacheDir(), "not-video.mp4");
        Files.write(notVideo.toPath(), "not a video".getBytes());
        String selfiePath = AppStorage.getRandomVideoPath();
        // TranscodeTask takes the input path, the selfie path and the picture path, in that order.
        String[] paths = {notVideo.getPath(), selfiePath, selfiePath.replace(".mp4", ".jpg")};
        Boolean[] result = new Boolean[2];

        new TranscodeTask(new TranscodingStatus(app), success -> result[0] = success).execute(paths);
        // the second starts while ffmpeg still runs the first
        new TranscodeTask(new TranscodingStatus(app), success -> result[1] = success).execute(paths);
        waitFor(() -> result[0] != null && result[1] != null);

        // Neither task may report success.
        assertEquals(false, result[0]);
        assertEquals(false, result[1]);
    }
}
