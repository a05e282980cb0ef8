/*
 * Asks the server to back up its database on a background thread and reports the outcome in
 * toasts. onPreExecute shows a notice on the UI thread, and doInBackground posts a single backUpDb
 * tag to the configured URL and reduces the reply to "1" or "0". onPostExecute then turns that
 * string into a success or failure toast.
 */
package com.ixbeto.main;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupDb extends AsyncTask<String, String, String>
{
	JSONParser jParser=new JSONParser();
	Context mContext;
	int success;
	
	public  BackupDb(Context c) 
	{
		mContext=c;
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		
		Toast.makeText(mContext,"Request being Processed..",Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("tag", "backUpDb"));
		String s;
		try 
		{
			// Runs off the UI thread. No reply, or a missing or non-integer "success" key, lands in
			// the catch and counts as a failed backup.
			JSONObject json = jParser.makeHttpRequest(mContext.getResources().getString(R.string.url),"POST",params1);
			Log.d("Backup DB", json.toString());

			success = json.getInt("success");
			
			if (success == 1) 
				s="1";
			else
				s="0";
				
		} 
		catch (JSONException | NullPointerException e)
		{
			e.printStackTrace();
			s="0";
		}
		
		return s;
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		// doInBackground returns only "1" or "0", so result is never null here.
		if(result.equals("1"))
			Toast.makeText(mContext,"Backup Successful",Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mContext,"Backup Failed",Toast.LENGTH_SHORT).show();
	}
}
