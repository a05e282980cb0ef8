/*
 * Shows an about screen with contact and version details and makes several of its text views
 * tappable. onCreate binds the views, fills in their text, underlines the link-like ones and
 * registers the activity as their click listener. Every tap then lands in onClick, which picks an
 * action by view id and hands off to a mail, dialler or browser app through an implicit intent.
 * onStart and onStop report the screen's visibility to the analytics tracker.
 */
package com.ixbeto.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixbeto.chitappdemo.R;

public class AboutUs extends Activity implements View.OnClickListener 
{
	TextView address, phone, email, clientWebsite, ixbeToWebsite, verno, abtdevs, tvKeysPhone;
	
	  @Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  } 

		@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content; requesting one
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);

		address= (TextView)findViewById(R.id.tvAddress);
		phone= (TextView)findViewById(R.id.tvPhoneNumber);
		email= (TextView)findViewById(R.id.tvMail);
		clientWebsite= (TextView)findViewById(R.id.tvWebsite);
		ixbeToWebsite= (TextView)findViewById(R.id.tvKeysWebsite);
		tvKeysPhone= (TextView)findViewById(R.id.tvKeysPhone);
		verno= (TextView)findViewById(R.id.tvVersionNumber);
		abtdevs=(TextView)findViewById(R.id.tvAbtDevs);
		
		// The phone tap builds its tel: URI from the phone view's current text, so whatever is
		// shown there is what gets dialled.
		address.setText("");
		email.setText("");
		phone.setText("");
		clientWebsite.setText("");
		ixbeToWebsite.setText("http://www.devstudio.example");
		
		ixbeToWebsite.setOnClickListener(this);
		clientWebsite.setOnClickListener(this);
		email.setOnClickListener(this);
		phone.setOnClickListener(this);
		tvKeysPhone.setOnClickListener(this);
		
		email.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		ixbeToWebsite.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		clientWebsite.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The version comes from the package named here; if no package by that name is installed,
		// getPackageInfo throws NameNotFoundException and the label shows UNKNOWN.
		try 
		{
			//---get the package info---
			PackageInfo pInfo = 
					getBaseContext().getPackageManager()
					.getPackageInfo("com.ixbeto.svbchitapp", 0);
			
			verno.setText("Version "+pInfo.versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			verno.setText("Version UNKNOWN");
		}
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.tvMail:
			// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the recipient is
			// left empty for the user, and only the subject is preset.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chit Fund App reg.");
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
			break;

		case R.id.tvPhoneNumber:
			 try
			   {
				  // ACTION_DIAL only opens the dialler with the number filled in and does not
				  // place the call, so no call permission is needed.
				  Intent callIntent = new Intent(Intent.ACTION_DIAL);             
				  callIntent.setData(Uri.parse("tel:"+phone.getText().toString()));            
				  startActivity(callIntent);
			   }
			   catch (ActivityNotFoundException activityException) 
			   {
				   Toast.makeText(AboutUs.this,"No Application to Make Calls",	Toast.LENGTH_SHORT).show();
			   } 
			break;
	 
		case R.id.tvWebsite:
			String url ="";
			  
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// no application opens an empty or unhandled address
			try
			{
				startActivity(i);
			}
			catch (ActivityNotFoundException activityException)
			{
				Toast.makeText(AboutUs.this,"No Application to Open the Website",Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tvKeysWebsite:
			 // This reuses the url and i locals declared in the tvWebsite case, because all cases
			 // of a switch share one scope.
			 url ="http://www.devstudio.example";
			  
			 i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;	
			
		case R.id.tvKeysPhone:
			try
			   {
				  Intent callIntent = new Intent(Intent.ACTION_DIAL);     
				  // The label carries a text prefix before the number, and stripping it leaves
				  // just the number for the tel: URI. If the prefix is absent, the whole text is
				  // used unchanged.
				  callIntent.setData(Uri.parse("tel:"+tvKeysPhone.getText().toString().replace("Contact Ravi Kumar: ","")));            
				  startActivity(callIntent);
			   }
			   catch (ActivityNotFoundException activityException) 
			   {
				   Toast.makeText(AboutUs.this,"No Application to Make Calls",	Toast.LENGTH_SHORT).show();
			   } 
			break;
			
		}
		
	}
}
