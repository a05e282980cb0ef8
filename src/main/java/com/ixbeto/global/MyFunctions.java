/*
 * Static helpers used across the app: they lock or free the screen orientation, store preferences
 * in one app-wide file, show toasts, check connectivity, read Volley's cache and reformat dates.
 * The preference helpers all open the file named by the app_name string resource, so a value set
 * through them can be read back only through them. The connectivity checks toast through
 * runOnUiThread, so they can be called from worker threads. The cache readers look up entries
 * under the base URL resource joined with a relative path.
 */
package com.ixbeto.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.ixbeto.chitappdemo.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFunctions {

	// Turn off Screen orientation
	public static void turnOffScreenOrientation(Activity c) {

		// Lock the orientation the screen currently has
		if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// This locks the orientation the screen has now. Any orientation other than portrait
			// locks to landscape, and the lock holds until turnOnScreenOrientation is called.
			c.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			c.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	// Turn on Screen Orientation
	public static void turnOnScreenOrientation(Activity c) {
		// Turn on so that Portrait and Landscape can work properly
		c.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	// Set SharedPref
	public static void setSharedPrefs(Context c, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns. Reading a key
		// with a type other than the one it was stored with throws ClassCastException.
		final SharedPreferences.Editor prefs_editor = c
				.getSharedPreferences(c.getResources().getString(R.string.app_name), c.MODE_PRIVATE).edit();
		prefs_editor.putString(key, value);
		prefs_editor.commit();
	}

	// Set SharedPref
	public static void setSharedPrefs(Context c, String key, int value) {
		final SharedPreferences.Editor prefs_editor = c
				.getSharedPreferences(c.getResources().getString(R.string.app_name), c.MODE_PRIVATE).edit();
		prefs_editor.putInt(key, value);
		prefs_editor.commit();
	}

	// Get SharedPref
	public static String getSharedPrefs(Context c, String key,
			String default_value) {
		SharedPreferences prefs = c.getSharedPreferences(
				c.getResources().getString(R.string.app_name), c.MODE_PRIVATE);
		return prefs.getString(key, default_value);
	}

	// Get SharedPref
	public static int getSharedPrefs(Context c, String key, int default_value) {
		SharedPreferences prefs = c.getSharedPreferences(
				c.getResources().getString(R.string.app_name), c.MODE_PRIVATE);
		// The default comes back only when the key is absent.
		return prefs.getInt(key, default_value);
	}

//	Toast short time
	public static void toastShort(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

//	System.out.println shortcut
	public static void sop(String msg) {
		System.out.println(msg);
	}
	
	
	/**
	 * Shows a toast as a side effect when offline, on the UI thread whatever thread calls it.
	 */
	public static boolean isNetworkAvailable(final Activity c) {
		boolean isNetworkAvailable = true;
		boolean state;
		ConnectivityManager cmg = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cmg.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network exists, which counts as offline.
		state = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		if (!state) {
			isNetworkAvailable = false;
			c.runOnUiThread(new Runnable() {
				public void run() {
					toastShort(c,"No Internet Connection Available! Please Check your Connection");
				}
			});
		}
		// When offline, the toast is only posted to the UI thread, so it may show after this
		// returns.
		return isNetworkAvailable;
	}
	
	public static boolean hasActiveInternetConnection(final Activity c) {
		boolean state = false;
		// Connectivity is checked first, and that check may toast. The real HTTP request runs only
		// when a network exists, and it must run off the main thread, where Android forbids
		// network I/O.
		if (isNetworkAvailable(c)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// Only the connect timeout is set, 1500 ms. Reading the response has no timeout
				// here.
				urlc.setConnectTimeout(1500);
				urlc.connect();
				// Only HTTP 200 counts as a working connection.
				state = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
				urlc.disconnect();
			} catch (IOException e) {
				// Any IOException leaves state false.
				c.runOnUiThread(new Runnable() {
					public void run() {
						toastShort(c, "Error checking internet connection");
					}
				});
			}
		}
		return state;
	}
	
	public static Cache.Entry chechVolleyCacheByUrl(
			Activity c, String relative_url) {
		RequestQueue queue = AppController.getInstance().getRequestQueue();
		// the queue's own thread loads the cache from disk; load it here too, so it is read now
		queue.getCache().initialize();
		// The cache key is the base URL resource joined with relative_url. It returns null when no
		// entry exists.
		return queue.getCache().get(
				(c.getResources().getString(R.string.url) + relative_url));
	}
	
	public static JSONObject getVolleyCacheEntryByUrl(
			Activity c, String relative_url) {

		RequestQueue queue = AppController.getInstance().getRequestQueue();
		queue.getCache().initialize();

		Cache.Entry entry = queue.getCache().get(
				(c.getResources().getString(R.string.url) + relative_url));

		// entry.data is read without a null check, so an entry must exist. chechVolleyCacheByUrl
		// can confirm that first.
		String cachedResponse = new String(entry.data);
		JSONObject object = null;
		try {
			object = new JSONObject(cachedResponse);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This is null when the cached body is not valid JSON.
		return object;

	}
	
	/**
	 * Turns yyyy-MM-dd into dd/MMM/yyyy with an English three-letter month. Input that fails to
	 * parse comes back unchanged.
	 */
	public static String reverseDateFormatter(String old_date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		Date d;
		try {
			d = sdf.parse(old_date);
			sdf.applyPattern("dd/MMM/yyyy");
			old_date = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return old_date;
	}
}
