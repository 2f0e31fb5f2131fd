/*
 * Downloads two images in the background, a profile picture from the first URL and a cover from
 * the second, re-encodes both as JPEG and writes them to the fixed profile and cover paths from
 * AppStorage. The result reaches the callback on the UI thread through onPostExecute. It is true
 * only when both images decoded and both files were written.
 */
package com.dravarel.selfiemoments.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageSaveTask extends AsyncTask<String, Void, Boolean> {
	private BooleanCallback callback;
	final NetworkHelper helper;

	public ImageSaveTask(NetworkHelper helper, BooleanCallback callback) {
		this.helper = helper;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... urls) {

		Bitmap profilePic=null;
		Bitmap coverPic=null;

		// download the images
		try {
			// The caller must pass at least two URLs, in profile-then-cover order.
			URL profilePicUrl = new URL(urls[0]);
			URL coverPicUrl = new URL(urls[1]);

			InputStream profilePicStream = profilePicUrl.openConnection().getInputStream();
			profilePic = BitmapFactory.decodeStream(profilePicStream);
			profilePicStream.close();
			// The cover is fetched only after the profile stream closes; an exception leaves any
			// later bitmap null.
			InputStream coverPicStream = coverPicUrl.openConnection().getInputStream();
			coverPic = BitmapFactory.decodeStream(coverPicStream);
			coverPicStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		// A failed download or data that is not an image: nothing is saved.
		if (profilePic == null || coverPic == null) {
			return false;
		}

		ByteArrayOutputStream profilePicBites = new ByteArrayOutputStream();
		ByteArrayOutputStream coverPicBites = new ByteArrayOutputStream(); 
		// Both images are encoded in memory before either file is opened.
		profilePic.compress(Bitmap.CompressFormat.JPEG, 100, profilePicBites);
		coverPic.compress(Bitmap.CompressFormat.JPEG, 100, coverPicBites);

		// These paths come from AppStorage, which creates the user-pics folder if it is missing.
		File profilePicFile = new File(AppStorage.getProfilePicPath());
		File coverPicFile = new File(AppStorage.getCoverPath());

		try {

			profilePicFile.createNewFile();
			coverPicFile.createNewFile();
			
			FileOutputStream profilePicFos = new FileOutputStream(profilePicFile);
			FileOutputStream coverPicFos = new FileOutputStream(coverPicFile);

			profilePicFos.write(profilePicBites.toByteArray());
			coverPicFos.write(coverPicBites.toByteArray());
			
			profilePicFos.close();
			coverPicFos.close();

		} catch (IOException e) {
			e.printStackTrace();
			// A failure after the profile file was written can leave a new profile picture beside
			// the old cover.
			return false;
		}
		
		return true;
	}

	protected void onPostExecute(Boolean success) {
		notifyResult(success);
	}

	protected void notifyResult(Boolean success) {
		// Runs on the UI thread when reached from onPostExecute; the callback must not be null.
		this.callback.onResult(success);
	}
}
