/*
 * Drives the recording screen against the local S3 server. The effects list is fetched and shown,
 * and a tapped effect is downloaded and becomes the music that plays while recording. A second tap
 * stops recording and opens the preview. Other tests check that a list that is not JSON leaves the
 * list view without an adapter, and that a missing list and a missing file reach the callback as
 * null and false.
 */
package com.dravarel.selfiemoments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.dravarel.selfiemoments.camera.CameraPreview;
import com.dravarel.selfiemoments.storage.DownloadFileTask;
import com.dravarel.selfiemoments.storage.FetchEffectsTask;
import com.dravarel.selfiemoments.storage.S3Manager;
import com.dravarel.selfiemoments.util.AppStorage;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class CameraPreviewActivityTest extends AppTest {




    /**
     * Makes a one-second sine tone at the given frequency with ffmpeg and stores it under the
     * audio effects key in S3. It returns the bytes so a later download can be compared byte for
     * byte.
     */
    private byte[] tone(String name, int frequency) throws Exception {
        File file = ffmpeg(new File(app.getCacheDir(), name), "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=1");
        byte[] bytes = Files.readAllBytes(file.toPath());
        s3.put("smsp/audio_effects/" + name, bytes);
        return bytes;
    }

    @Test
    public void chosenEffectPlaysWhileRecordingThenPreviewOpens() throws Exception {
        // The list holds the two names in this order, so position 0 is drums.wav and position 1 is
        // birds.wav.
        s3.put("smsp/audio_effects/en.json", "[\"drums.wav\",\"birds.wav\"]".getBytes("UTF-8"));
        byte[] drums = tone("drums.wav", 220);
        tone("birds.wav", 880);

        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        ListView effects = activity.findViewById(R.id.effectsList);
        // FetchEffectsTask fills the list asynchronously, so the adapter appears only after the
        // main looper has delivered its result.
        waitFor(() -> effects.getAdapter() != null);
        assertEquals(2, effects.getAdapter().getCount());
        assertEquals("birds.wav", effects.getAdapter().getItem(1));

        // Clicking position 0 downloads drums.wav. musicPath changes only when the download
        // reports success, so waiting on it also waits for the file.
        shadowOf(effects).performItemClick(0);
        String effectPath = AppStorage.getAudioEffectsPath("drums.wav");
        waitFor(() -> effectPath.equals(activity.musicPath));
        assertArrayEquals(drums, Files.readAllBytes(new File(effectPath).toPath()));

        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // Robolectric's fake holder does not create the surface itself, so its callbacks are
        // invoked by hand before recording can start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Registers 1000 ms of media info for the effect's data source so the shadow player can be
        // prepared and started on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(effectPath)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The preview's recorder and player are private, so the test reads them by reflection.
        CameraPreview preview = ReflectionHelpers.getField(activity, "cameraPreview");
        MediaRecorder recorder = ReflectionHelpers.getField(preview, "mediaRecorder");

        tap(activity, "Record");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        MediaPlayer music = ReflectionHelpers.getField(preview, "mediaPlayer");
        assertTrue(music.isPlaying());

        // The second tap must release the recorder and stop the music. It also starts
        // SelfiePreviewActivity with the same output path the recorder was given.
        tap(activity, "Record");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(music.isPlaying());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfiePreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ReflectionHelpers.getField(activity, "outputPath"), next.getStringExtra("videoPath"));

        // Back on this screen: a second recording, then the screen goes to the background
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music volume is noted here so the end of the test can check it is unchanged after
        // the surface is torn down.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        tap(activity, "Record");
        // A new recording must bring a new MediaRecorder; the released one is not reused.
        MediaRecorder again = ReflectionHelpers.getField(preview, "mediaRecorder");
        assertNotSame(recorder, again);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(again).getState());
        music = ReflectionHelpers.getField(preview, "mediaPlayer");
        // Destroying the surface during a recording must take the music player to its END state.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
        }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void effectsListThatIsNotJsonShowsNoList() throws Exception {
        s3.put("smsp/audio_effects/en.json", "not json".getBytes("UTF-8"));
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        // waitForAsyncTasks returns only after a later task's result, so the fetch started during
        // setup has already delivered its result by then.
        waitForAsyncTasks();
        assertNull(((ListView) activity.findViewById(R.id.effectsList)).getAdapter());
    }

    @Test
    public void missingEffectsListAndEffectReachTheCallback() throws Exception {
        // heard[0] stores the list as text, so a null list shows up as "null" rather than staying
        // unset.
        Object[] heard = new Object[2];
        S3Manager manager = new S3Manager(app);
        // The activity is null, so both methods are overridden to record what arrives instead of
        // calling into it.
        CameraEffectCallback callback = new CameraEffectCallback(null, null) {
            @Override
            public void onEffectsLoaded(JSONArray effects) {
                heard[0] = String.valueOf(effects);
            }

            @Override
            public void onResult(Boolean result) {
                heard[1] = result;
            }
        };
        new FetchEffectsTask(manager, callback).execute();
        new DownloadFileTask(manager, callback).execute("audio_effects/gone.wav", new File(app.getCacheDir(), "gone.wav"));
        // Only the download is waited on. The fetch was started first, so its result has arrived
        // before the download's.
        waitFor(() -> heard[1] != null);
        // Neither key exists in S3, so the list arrives as null and the download as false.
        assertEquals("null", heard[0]);
        assertEquals(false, heard[1]);
    }
}
