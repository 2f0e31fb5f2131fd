/*
 * Resolves file locations on external storage, keeps user and selfie data as JSON strings in one
 * private SharedPreferences file, builds video file names and moment URLs, and converts a photo to
 * grayscale in place. The directory getters create their folder on first use and return a path
 * ending in the separator, or null when creation fails. The user-pics and audio-effects getters
 * build on getAppDirectory. Data is read back by parsing the stored string, so changing one field
 * means writing the whole object again.
 */
package com.dravarel.selfiemoments.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStorage {

	/**
	 * Status codes 0, 1 and 2 for a selfie's transcoding state; nothing in this class reads them.
	 */
	public final static Integer STATUS_PENDING = 0;
	public final static Integer STATUS_TRANSCODING = 1;
	public final static Integer STATUS_TRANSCODED = 2;

	/**
	 * All stored data lives in this one file, opened in private mode so only this app can read it.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("SelfieMomentsData",
				Context.MODE_PRIVATE);
	}

	/**
	 * The trailing separator lets callers append a name directly, e.g. this path plus "user_pics"
	 * gives the user-pics folder.
	 */
	public static String getAppDirectory() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),"com.dravarel.selfiemoments");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		return mediaStorageDir.getPath() + File.separator;
	}

	/**
	 * Relies on getAppDirectory ending in a separator for the concatenation to form a subfolder.
	 */
	public static String getUserPicsDirectory() {
		File mediaStorageDir = new File(getAppDirectory()+"user_pics");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		return mediaStorageDir.getPath() + File.separator;
	}

	/**
	 * Unlike the other getters, this appends the given file name, so the result is a file path,
	 * not a folder.
	 */
	public static String getAudioEffectsPath(String file) {
		File mediaStorageDir = new File(getAppDirectory()+"audio_effects");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		return mediaStorageDir.getPath() + File.separator + file;
	}

	/**
	 * Lives in the public Movies folder, not under the app folder used by the other getters.
	 */
	public static String getMoviesDirectory() {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"SelfieMoments");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		return mediaStorageDir.getPath() + File.separator;
	}

	/**
	 * Fixed file names, so each save overwrites the previous profile and cover images.
	 */
	public static String getProfilePicPath() {
		return getUserPicsDirectory() + "profile.jpg";
	}

	public static String getCoverPath() {
		return getUserPicsDirectory() + "cover.jpg";
	}

	/**
	 * Looks the string up by name at run time; getIdentifier returns 0 for an unknown name, and
	 * getString then throws.
	 */
	public static String getStringResource(Activity ctx, String stringName) {
		int resId = ctx.getResources().getIdentifier(stringName, "string",
				"com.dravarel.selfiemoments");
		return ctx.getString(resId);
	}

	/**
	 * Returns null both when nothing is stored and when the stored text is not valid JSON; the
	 * parse error is only printed.
	 */
	public static JSONObject getUserData(Context context) {
		String json = getPrefs(context).getString("userData", null);
		if (json != null) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same contract as getUserData, for the selfies key.
	 */
	public static JSONObject getSelfiesData(Context context) {
		String json = getPrefs(context).getString("selfiesData", null);
		if (json != null) {
			try {
				return new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * commit writes to storage before returning, and the whole object replaces the previous
	 * string.
	 */
	public static void setUserData(Context context, JSONObject userData) {
		getPrefs(context).edit().putString("userData", userData.toString())
				.commit();
	}

	public static void setSelfiesData(Context context, JSONObject selfies) {
		getPrefs(context).edit().putString("selfiesData", selfies.toString()).commit();
	}

	public static String getRandomVideoPath() {
		return getMoviesDirectory()+generateVideoName();
	}

	/**
	 * Four groups of six characters joined by hyphens, e.g. "a1B2c3-D4e5F6-g7H8i9-J0k1L2.mp4", 31
	 * characters in all.
	 */
	public static String generateVideoName() {
		return randomString(6)+"-"+randomString(6)+"-"+randomString(6)+"-"+randomString(6)+".mp4";
	}

	private static String randomString(int size) {
		String letters = "1234567890abcdefghijklmnopqrstuvxzABCDEFGHIJKLMNOPQRSTUVWXYZ";

		String pw = "";
		for (int i = 0; i < size; i++) {
			// nextInt's bound is exclusive, so index stays inside the alphabet and substring takes
			// exactly one character.
			int index = new SecureRandom().nextInt(letters.length());
			pw += letters.substring(index, index + 1);
		}
		return pw;
	}

	public static String getTimestampedVideoPath() {
		// Second precision: two calls within the same second produce the same path.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return getAppDirectory()+File.separator+"VID_"+timestamp+".mp4";
	}

	public static String getAudioEffectRelativePath(String audioEffectPath) {
		return "audio_effects/"+audioEffectPath;
	}

	public static String getFileNameWithoutExtension(String rawVideoPath) {
		// Keeps only the last path segment, then removes ".mp4" wherever it occurs, e.g.
		// "/x/abc.mp4" gives "abc".
		return new File(rawVideoPath).getName().replace(".mp4", "");
	}

	public static String stripMp4Extension(String videoName) {
		return videoName.replace(".mp4", "");
	}

	public static String getMomentUrl(String videoName) {
		// The moment id is the video name without its extension.
		return "https://www.photo-app.example/selfie/moment/"+stripMp4Extension(videoName);
	}

	/**
	 * Returns null when no user data is stored or it has no "id" key.
	 */
	public static String getUserId(Context context) {
		String result=null;
		JSONObject userData = getUserData(context);
		try {
			if (userData != null) {
				result = userData.getString("id");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void clearSelfiesData(Context context) {
		// Stores an empty object instead of removing the key, so getSelfiesData afterwards returns
		// an empty object, not null.
		setSelfiesData(context, new JSONObject());
		Log.i("clearTranscodingSelfie", "clearTranscodingSelfie");
	}

	/**
	 * Decodes the photo, redraws it through a zero-saturation colour matrix onto a new bitmap of
	 * the same size, and overwrites the same file with a quality-100 JPEG.
	 */
	public static void toGrayscale(String photoPath) {

		Bitmap bmpOriginal = BitmapFactory.decodeFile(photoPath);

		int widthNew= bmpOriginal.getWidth();
		int heightNew= bmpOriginal.getHeight();

		Bitmap bmResult = Bitmap.createBitmap(widthNew, heightNew, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmResult);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, dropping colour while keeping brightness.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint); 

		ByteArrayOutputStream blackAndWhiteByteArray = new ByteArrayOutputStream();
		// The JPEG is encoded in memory first, so the file is opened only once the bytes are
		// ready.
		bmResult.compress(Bitmap.CompressFormat.JPEG, 100, blackAndWhiteByteArray);

		File file = new File(photoPath);

		try {

			// createNewFile does nothing if the file exists; FileOutputStream then truncates the
			// old content.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			fos.write(blackAndWhiteByteArray.toByteArray());
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
