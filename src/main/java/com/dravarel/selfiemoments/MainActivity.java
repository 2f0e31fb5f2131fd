/*
 * Shows the logged-in user's screen: the name from stored user data, plus profile and cover images
 * read from files at AppStorage paths. As on the login screen, lifecycle events go to a
 * UiLifecycleHelper. MainSessionCallback routes session changes to onSessionStateChanged, which
 * returns to LoginActivity when the session closes. A boolean extra on the start intent sets the
 * static isFromAppOpen flag, which decides whether handleAppOpen runs. The record button opens
 * CameraPreviewActivity only while the network is connected and otherwise shows a toast.
 */
package com.dravarel.selfiemoments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.dravarel.selfiemoments.storage.ImageUtils;
import com.dravarel.selfiemoments.util.AppStorage;
import com.dravarel.selfiemoments.util.NetworkHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it with the intent
	 * extra.
	 */
	public static Boolean isFromAppOpen = false;
	
	private UiLifecycleHelper uiLifecycleHelper;
	private Session.StatusCallback sessionCallback = new MainSessionCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        
        uiLifecycleHelper = new UiLifecycleHelper(this, sessionCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);
        
        // An intent without the extra yields false, so handleAppOpen is skipped.
        isFromAppOpen = getIntent().getBooleanExtra("com.dravarel.selfiemoments.extra.IS_FROM_APP_OPEN", false);

        // Runs after the helper is set up, so the name and images are filled in on every creation,
        // including recreation from saved state.
        loadUserProfile();
    }
    
    @Override
	public void onResume() {
	    super.onResume();
	    uiLifecycleHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiLifecycleHelper.onPause();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiLifecycleHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiLifecycleHelper.onSaveInstanceState(outState);
	}

    final void onSessionStateChanged(final Session session, final SessionState state, final Exception exception) {
        // A closed session opens the login screen again and finishes this activity.
        if (state.isClosed()) {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void loadUserProfile() {

        JSONObject userData = AppStorage.getUserData(this);
        // If the stored data has no "name", this stays null and the name view is set to empty
        // text.
        String name = null;

        try {
            name = userData.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView userProfileName = (TextView) findViewById(R.id.userName);
        userProfileName.setText(name);

        // The flag is read here after onCreate has set it for this launch.
        if (isFromAppOpen) {
            handleAppOpen(this);
        }

        // Images load after the name and after any app-open handling.
        loadProfileImages(this);
    }
    
    /**
     * Public, takes a View and returns void, the form of a click handler; the connectivity check
     * decides between opening the camera preview and showing the no-connection toast.
     */
    public void RecordSelfieButtonOnClick(View view) {

        if (NetworkHelper.isNetworkConnected(this)) {

            Intent intent = new Intent(this, CameraPreviewActivity.class);
            startActivity(intent);

        } else {

            Toast.makeText(this, this.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Called when the activity was started with the app open extra; currently does nothing.
     * */
    public void handleAppOpen(Context context) {


    }
    
    /**
     * Each image is shown only if its file exists. A missing file, or a profile picture that does
     * not decode, leaves that view unchanged.
     */
    public void loadProfileImages(Context context) {
    	
    	File picFile = new File(AppStorage.getProfilePicPath());
        File coverFile = new File(AppStorage.getCoverPath());
        
    	if (picFile.exists()) {
    		ImageView picture = (ImageView) findViewById(R.id.profilePic);
            Bitmap imageBitmap = BitmapFactory.decodeFile(picFile.getPath());
            if (imageBitmap != null) {
                // The profile picture is passed through ImageUtils.scaleToWidth with its own width
                // before display, while the cover is set as decoded.
                imageBitmap = ImageUtils.scaleToWidth(imageBitmap, imageBitmap.getWidth());
                picture.setImageBitmap(imageBitmap);
            }
    	}
    	
    	if (coverFile.exists()) {
    		ImageView cover = (ImageView) findViewById(R.id.coverPic);
    		Bitmap imageBitmap = BitmapFactory.decodeFile(coverFile.getPath());
    		cover.setImageBitmap(imageBitmap);
    	}
    }
}
