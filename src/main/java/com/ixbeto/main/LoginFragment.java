/*
 * Runs the sign-in form and, for employees, uploads where they are before opening the collection
 * search. onActivityCreated first skips the form for a user already signed in, then binds the
 * views. The submit button or the enter key starts LoginVerify, which posts the credentials off
 * the UI thread and stores the user type and id when the server accepts them. Admins (type 1) go
 * to TabActivity, while employees (type 2) run SaveLocation, which sends one timestamped GPS fix
 * and then swaps SearchPersonsFragment into the content frame. Both tasks share the success,
 * typeOfUser and LoginuserID fields.
 */
package com.ixbeto.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.collection.SearchPersonsFragment;
import com.ixbeto.global.GPSTracker;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.MyFunctions;
import com.ixbeto.global.NetworkAvailability;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends SherlockFragment implements View.OnClickListener{
	
	JSONParser jsonParser= new JSONParser(); 
	EditText username, pass;

	Button submit,reset;
	TextView error;
	/**
	 * LoginVerify sets this from the login reply, and SaveLocation later overwrites it with the
	 * location reply, so its value reflects whichever task wrote last.
	 */
	int success=0;
	String errormsg="Invalid Credentials";
	/**
	 * LoginuserID is filled by LoginVerify from the server, or for a returning employee from
	 * preferences, and SaveLocation sends it as employeeId.
	 */
	int typeOfUser,LoginuserID;
	View myview;
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_USER_TYPE = "access_type_id";
	private static final String TAG_EMPLOYEE_ID="employee_id";
	String url_access;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 			
	{
		myview=inflater.inflate(R.layout.login, container, false);
		return myview;
	}

	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Clears any earlier error so it is not still shown when the user comes back to the form.
		error.setText("");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// A stored signInStatus of 1 keeps a session across restarts. With type 1 the user leaves
		// for TabActivity at once, and with type 2 the location is re-sent using the saved id. Any
		// other pair, such as 0 and 0 after logout, falls through to the form.
		int status=MyFunctions.getSharedPrefs(getActivity(), "signInStatus", 0);
		int type=MyFunctions.getSharedPrefs(getActivity(), "typeofuser", 0);
		if(type==1 && status==1)
		{
			Intent i=new Intent(getActivity(),TabActivity.class);
			startActivity(i);
			getActivity().finish();
		}
		else if(type==2 && status==1)
		{
			LoginuserID=MyFunctions.getSharedPrefs(getActivity(), "EmpUserId", 0);
			(new SaveLocation()).execute();
		}
		url_access=getActivity().getResources().getString(R.string.url);
		username=(EditText)myview.findViewById(R.id.etUname);
		pass=(EditText)myview.findViewById(R.id.etPass);
		submit=(Button)myview.findViewById(R.id.btSubmit);
		reset=(Button)myview.findViewById(R.id.btReset);
		error=(TextView)myview.findViewById(R.id.tvError);
		
		// log in when enter or the d-pad centre is pressed in the password field
		pass.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if(event.getAction()==KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						// Enter is consumed by returning true even when the user name is empty and
						// nothing is sent. Other keys, and all key-up events, return false and are
						// handled as usual.
						if(!username.getText().toString().equals(""))
						{
							if(NetworkAvailability.isNetworkAvailable(getActivity()))
								(new LoginVerify()).execute();
							else
								Toast.makeText(getActivity(), "No Internet Connection Available", Toast.LENGTH_SHORT).show();
						}
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		
		submit.setOnClickListener(this);
		reset.setOnClickListener(this);
		
	}
	
	
	/**
	 * The user name is checked before the password, and only the first empty field gets an error
	 * mark. If both fields are empty, only the user name shows a message.
	 */
	public boolean validateFields()
	{
		boolean check = false;
		if(username.getText().toString().equals(""))
		{
			username.setError("UserName Cannot be empty");
		}
		else if(pass.getText().toString().equals(""))
		{
			pass.setError("Password Cannot be empty");
		}
		else
			check=true;
		
		return check;
	}

	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
		case R.id.btSubmit:
			// && evaluates left to right, so validateFields marks empty fields even when there is
			// no network.
			if (validateFields() && MyFunctions.isNetworkAvailable(getActivity()))
			{
				(new LoginVerify()).execute();
			}
			break;
			
		case R.id.btReset:
			username.setText("");
			pass.setText("");
			error.setText("");
			break;
		}
	}
	
	public class LoginVerify extends AsyncTask<String, String, String> 
	{
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Logging In ...");
			pDialog.setIndeterminate(false);
			// Cancelling only dismisses the dialog, because no cancel listener is set. The task
			// keeps running, and onPostExecute still acts on its result.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("tag", "login"));
			params1.add(new BasicNameValuePair("username", username.getText().toString()));
			params1.add(new BasicNameValuePair("password", pass.getText().toString()));

			// The network is checked again on the worker thread, since it may have dropped after
			// the tap. Every failing path fills errormsg for onPostExecute to show.
			if(NetworkAvailability.isNetworkAvailable(getActivity()))
			{
				try
				{
				
					JSONObject json = jsonParser.makeHttpRequest(url_access, "POST", params1);
				
					Log.d("login", json.toString());
					
					success = json.getInt(TAG_SUCCESS);
					
					if (success == 1)
					{
						
						JSONArray parameters = json.getJSONArray(TAG_PARAMETERS);

						// Each pass overwrites typeOfUser and LoginuserID, so with several entries
						// the last one wins, and an empty array leaves their previous values.
						for (int i = 0; i < parameters.length(); i++)
						{
							JSONObject c = parameters.getJSONObject(i);
							typeOfUser=c.getInt(TAG_USER_TYPE);
							LoginuserID=c.getInt(TAG_EMPLOYEE_ID);
						}
						return null;
					} 
					else
					{
						errormsg="Invalid Credentials";
					}
				}
				catch (JSONException e) 
				{
					success=0;
					errormsg="Invalid Credentials";
				}
				catch (NullPointerException e)
				{
					// A null reply throws at json.toString() and is reported as no response from
					// the server.
					errormsg="No Response from the Server";
				}
			}
			else
			{
				errormsg="Internet Connection Unavailable";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) 
		{
			pDialog.dismiss();
			if(success==1)
			{
				// These are the activity's private preferences.
				SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("typeofuser", typeOfUser);
				editor.putInt("EmpUserId", LoginuserID);
				editor.commit();
				
				MyFunctions.setSharedPrefs(getActivity(), "signInStatus", 1);
				MyFunctions.setSharedPrefs(getActivity(), "typeofuser", typeOfUser);
				MyFunctions.setSharedPrefs(getActivity(), "EmpUserId", LoginuserID);


				if(typeOfUser==1)//admin
				{
					Intent i=new Intent(getActivity(),TabActivity.class);
					startActivity(i);
					// Finishing the host activity keeps Back from returning to the login form.
					getActivity().finish();
				}
				else if(typeOfUser==2)//Employee
				{
					(new SaveLocation()).execute();
				}
				
			}
			else
			{
				error.setText(errormsg);
				error.setTextColor(Color.RED);
			}
		}

	}
	
	
	//Async task class to save the latitude and longitude to the server
	public class SaveLocation extends AsyncTask<String, String, String>
	{
		JSONParser jParser=new JSONParser();
		JSONObject json;
		/**
		 * 1.1 is the coordinate that gets sent whenever the tracker reports that it cannot get a
		 * location.
		 */
		Double latitude=1.1;
		Double longitude=1.1;
		GPSTracker gpsTracker;
		String time,msg;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// The fix and the time are taken once, on the UI thread, before the request.
			// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form that is sent as
			// dateTime.
			gpsTracker= new GPSTracker(getActivity().getApplicationContext());
			if(gpsTracker.canGetLocation())
			{
			latitude=gpsTracker.getLatitude();
			longitude=gpsTracker.getLongitude();
			}
			
			time=new Timestamp(new Date().getTime()).toString();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag","addLocation"));
			params.add(new BasicNameValuePair("latitude","" +latitude));
			params.add(new BasicNameValuePair("longitude","" +longitude));
			params.add(new BasicNameValuePair("dateTime",time));
			params.add(new BasicNameValuePair("employeeId",LoginuserID+""));
			
			System.out.println(params);
			
			try {
				json = jParser.makeHttpRequest(getResources().getString(R.string.url),"POST", params);
				
				// check log cat for response
				Log.d("Add Location Details", json.toString());
				
				// success tag
				success = json.getInt(TAG_SUCCESS);
				msg=json.getString("message");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// With no reply, msg becomes the no-response text; after a JSONException it keeps
				// whatever value it had.
				msg="No Response from the Server";
			}
			return null;	
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// The next screen is shown whether or not the location was stored; the toast only
			// reports the server's message.
			Toast.makeText(getActivity(), msg,Toast.LENGTH_SHORT).show();

			FragmentManager fm=getFragmentManager();
			FragmentTransaction ft=fm.beginTransaction();
			SearchPersonsFragment llf=new SearchPersonsFragment();
			ft.replace(R.id.content_frame, llf);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("ca");
			ft.commit();
			
		}
		
	
	}

}
