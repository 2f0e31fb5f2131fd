package com.dravarel.selfiemoments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravarel.selfiemoments.camera.CameraPreview;
import com.dravarel.selfiemoments.storage.DownloadFileTask;
import com.dravarel.selfiemoments.storage.FetchEffectsTask;
import com.dravarel.selfiemoments.storage.S3Manager;
import com.dravarel.selfiemoments.util.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Recording screen: the camera preview, the list of audio effects and the record button. A chosen
 * effect is downloaded and played while recording; a finished recording opens
 * SelfiePreviewActivity.
 */
public class CameraPreviewActivity extends Activity {

    private CameraPreview cameraPreview;
    private S3Manager s3Manager;
    private ListView effectsList;
    private String outputPath;
    /**
     * The downloaded effect that plays during the next recording; null plays none.
     */
    String musicPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);

        outputPath = AppStorage.getTimestampedVideoPath();
        cameraPreview = new CameraPreview(this, (SurfaceView) findViewById(R.id.surfaceView), outputPath);

        effectsList = (ListView) findViewById(R.id.effectsList);
        effectsList.setOnItemClickListener(effectClickListener);

        s3Manager = new S3Manager(getApplicationContext());
        new FetchEffectsTask(s3Manager, new CameraEffectCallback(this, null)).execute();
    }

    /**
     * The effects list is a JSON array of effect file names; null (a list that could not be read)
     * shows nothing.
     */
    final void showEffects(JSONArray effects) {
        if (effects == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < effects.length(); i++) {
            names.add(effects.optString(i));
        }
        effectsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private AdapterView.OnItemClickListener effectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String name = (String) parent.getItemAtPosition(position);
            String effectPath = AppStorage.getAudioEffectsPath(name);
            new DownloadFileTask(s3Manager, new CameraEffectCallback(CameraPreviewActivity.this, effectPath))
                    .execute(AppStorage.getAudioEffectRelativePath(name), new File(effectPath));
        }
    };

    /**
     * The first tap starts recording with the chosen music; the second stops it and opens the
     * preview of the recorded file.
     */
    public void RecordButtonOnClick(View view) {
        if (!cameraPreview.recording) {
            cameraPreview.startRecording(musicPath);
        } else {
            cameraPreview.stopRecording();
            Intent intent = new Intent(this, SelfiePreviewActivity.class);
            intent.putExtra("videoPath", outputPath);
            startActivity(intent);
        }
    }
}
