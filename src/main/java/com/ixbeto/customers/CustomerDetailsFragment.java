/*
 * Shows one customer's email, address, mobile number and mode of payment, loaded from the server
 * for the customer and group ids held in the activity's preferences. onActivityCreated binds the
 * views and starts LoadCustomerDetails. Its background step fills four string fields, and
 * onPostExecute writes them into the views with label prefixes. onClick later reads the phone and
 * email back out of those views, strips the same prefixes and opens the dialer or an email
 * chooser. The edit icon opens UpdateCustomerDetails in the same container.
 */
package com.ixbeto.customers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.customerManagement.UpdateCustomerDetails;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.ModeOfPaymentSelector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetailsFragment extends SherlockFragment implements View.OnClickListener {

	TextView name,mobile,modeofpayment,address,email;
	ImageView edit;
	JSONParser jParser = new JSONParser();
	private ProgressDialog pDialog;
	JSONArray details = null;
	JSONObject json = null;
	View myview;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Filled by LoadCustomerDetails.doInBackground and read in onPostExecute. They stay null when
	 * the reply has no entries or cannot be parsed, and the views then show the label followed by
	 * null.
	 */
	String txtemail,txtaddress,mobileno,txtmode;
    /**
     * Keys of the server's JSON reply: success must be 1, and parameters holds the array of
     * customer records whose fields the last four keys name.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PARAMETERS = "parameters";
    private static final String TAG_USER_ADDRESS = "address";
    private static final String TAG_USER_MOBILE = "mobile";
    private static final String TAG_USER_EMAIL = "email_id";
    private static final String TAG_USER_MODE = "mode_of_payment";

    
	/**
	 * Keeps the inflated view in myview because onActivityCreated finds the child views through
	 * it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myview = inflater.inflate(R.layout.user_details, container, false);
		return myview;		
	}
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Activity-scoped preferences shared with the list screen, which stores selectedCustomerId
		// and selectedCustomerName there before opening this fragment.
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		edit = (ImageView) myview.findViewById(R.id.ivEditUser);
		name = (TextView) myview.findViewById(R.id.tvName);
		modeofpayment = (TextView) myview.findViewById(R.id.tvModeofPay);
		address = (TextView) myview.findViewById(R.id.tvAddress);
		mobile = (TextView) myview.findViewById(R.id.tvPhone);
		email = (TextView) myview.findViewById(R.id.tvMail);
		mobile.setOnClickListener(this);  
		email.setOnClickListener(this);  
		edit.setOnClickListener(this);
		
		// Started only after every view is bound, since onPostExecute writes into them.
		new LoadCustomerDetails().execute();		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){  
        case R.id.tvPhone:  
            try  
            {  
                Intent callIntent = new Intent(Intent.ACTION_DIAL);  
                // Strips the label that onPostExecute prepended, so Mobile No: 12345 becomes
                // tel:12345. If that label changes there, this replace must change with it.
                callIntent.setData(Uri.parse("tel:"+mobile.getText().toString().replace("Mobile No: ", "")));  
                startActivity(callIntent);  
            }  
            catch (ActivityNotFoundException activityException)   
            {  
                // Reached when startActivity finds no app that handles ACTION_DIAL, so the user
                // gets a toast instead of a crash.
                Toast.makeText(getActivity(), "No Application to Make Calls", Toast.LENGTH_SHORT).show();  
            } 
            break;
		case R.id.tvMail:
			// Same label stripping as the phone case, with the prefix E-Mail : including the space
			// before the colon.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				    "mailto",email.getText().toString().replace("E-Mail : ", ""), null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chit Fund App reg.");
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
			break;
		
		case R.id.ivEditUser:
			// Writes the three selection keys back into the same preferences that prefs reads, so
			// an absent key is stored as its default, 0 or Name, before UpdateCustomerDetails
			// replaces this fragment. Back returns here through the userslist back stack entry.
			editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
			editor.putInt("selectedCustomerId", prefs.getInt("selectedCustomerId", 0));  
			editor.putInt("selectedGroupId", prefs.getInt("selectedGroupId", 0)); 
			editor.putString("selectedCustomerName", prefs.getString("selectedCustomerName", "Name"));
			editor.commit();
			FragmentManager fm1 = getFragmentManager();
			FragmentTransaction ft1 = fm1.beginTransaction();
			UpdateCustomerDetails llf1 = new UpdateCustomerDetails();
			ft1.replace(R.id.content_frame, llf1);
			ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft1.addToBackStack("userslist");
			ft1.commit();
			break;
		}
	}
	

class LoadCustomerDetails extends AsyncTask<String, String, String> {

	/**
	 * Before starting background thread Show Progress Dialog
	 * */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("Loading Customer Details. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * getting the selected customer's details from url
	 * */
	@Override
	protected String doInBackground(String... arg0) { 		
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Building Parameters
		parameters.add(new BasicNameValuePair("tag", "getCustomerByCustomerId"));
		// A missing selection key sends 0 as that id.
		parameters.add(new BasicNameValuePair("customerId", Integer.toString(prefs.getInt("selectedCustomerId", 0))));
		parameters.add(new BasicNameValuePair("groupId", Integer.toString(prefs.getInt("selectedGroupId", 0))));
		// getting JSON string from URL
		json = jParser.makeHttpRequest(getActivity().getResources().getString(R.string.url), "POST", parameters);

		// Check your log cat for JSON reponse
		Log.d("User Details: ", "" + json);

		try {	
			// Checking for SUCCESS TAG
			int success = json.getInt(TAG_SUCCESS);

			// Each loop pass overwrites all four fields, so with several entries the last one is
			// shown. With an empty array they keep their earlier values.
			if (success == 1) {
				// details found
				// Getting Array of customer details
				details = json.getJSONArray(TAG_PARAMETERS); 
				// looping through all entries
				for (int i = 0; i < details.length(); i++) {
					JSONObject c = details.getJSONObject(i);
					
					// Storing each json item in variable					
					txtemail = c.getString(TAG_USER_EMAIL);
					txtaddress = c.getString(TAG_USER_ADDRESS);
					mobileno = c.getString(TAG_USER_MOBILE);
					txtmode = c.getString(TAG_USER_MODE);
				}
			} else {
				// no details found
				System.out.println("No Details found");
			}
		} catch (JSONException | NullPointerException e) {
			// A reply without the expected keys raises JSONException and a null json raises
			// NullPointerException. Either one leaves the fields as they were.
			e.printStackTrace();
		}

		// The result is unused; onPostExecute reads the fields instead.
		return null;
	}

	/**
	 * After completing background task Dismiss the progress dialog
	 * **/
	protected void onPostExecute(String file_url) {
		// dismiss the dialog after getting the details
		
		pDialog.dismiss();

		// The name comes from preferences, not from the server reply.
		name.setText("Name : "+prefs.getString("selectedCustomerName", "Name"));
		email.setText("E-Mail : "+txtemail);
		address.setText("Address: "+txtaddress);
		mobile.setText("Mobile No: "+mobileno);
		try{
			// Any NullPointerException thrown while building the mode text shows Not in Group
			// instead.
			modeofpayment.setText("Mode of Payment: "+ModeOfPaymentSelector.getMode(txtmode));
		}catch(NullPointerException e){
			modeofpayment.setText("Mode of Payment: "+"Not in Group");
		}
	}
}
}
