/*
 * Keeps a static handle to the running Application and lazily creates one Volley RequestQueue,
 * which all callers share through addToRequestQueue.
 */
package com.ixbeto.global;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application (manifest android:name). Holds the one Volley request queue of the app.
 */
public class AppController extends Application {

	private static AppController mInstance;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs, when the process starts.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		// Built from the application context, so the queue is not tied to any activity's lifetime.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}
}
