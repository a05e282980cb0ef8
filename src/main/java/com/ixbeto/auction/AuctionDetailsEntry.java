package com.ixbeto.auction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.JSONParser;
import com.ixbeto.global.NetworkAvailability;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the winner and withdrawn amount of an auction. Loads the plan maximum, then the
 * customers who have not yet taken an auction, checks that the quote does not exceed the maximum,
 * saves the result, and can then build and send the notification SMS.
 */
public class AuctionDetailsEntry extends SherlockFragmentActivity implements View.OnClickListener,
                        TextWatcher {
    // ProgressBar Dialog
    ProgressDialog pDialog;
    // Creating JSON Parser object
    JSONParser jParser = new JSONParser(); 

    // Creating JSON users object
    JSONArray users = null; 
    // Creating JSON Object 
    JSONObject json = null; 

    // Values are stored into ArrayList with corresponding Key's
    ArrayList<String> customerNames;
    ArrayList<String> customerPhNo;
    /**
     * Kept in the same order as customerNames.
     */
    ArrayList<Integer> CustomerId;
    
    // Button
    Button submit;
    ImageButton close;
    
    // Text Boxes
    EditText withdrawamt;
    /**
     * Shows the maximum as "/" followed by the df output.
     */
    TextView maxamt;
    
    // Spinner Drop down elements
    Spinner spCustomerNames;
    /**
     * Built by GenerateSmsFormat and possibly replaced by the edit dialog. sendSms reads it each
     * time it sends.
     */
    String message2Send;
    
    // Auction ID
    int auctionId;
    int groupId;
    
    // Max Amt
    String returnedMaxAmt;
    
    // String Returned From Generate SMS
    String installment_no,amountToPay,discount,dividend,
            planAmt,dateOfNextAtn,withdrawnAmt;
    
    // Amount Entered by the user
    int quotedAmt , maxAmt;
    

    // Java Decima Format
    private DecimalFormat df;
    private DecimalFormat dfnd;

    // To Check if the Entered Number has Fractional Part or Not.
    private boolean hasFractionalPart;

    // JSON NODE  Names
    private static final String TAG_NEXT_DATE = "nextDate";
    private static final String TAG_INSTALLMENT_NO = "installment";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PARAMETERS= "parameters";
    private static final String TAG_PLAN_AMOUNT= "planAmount";

    /**
     * The server's "discount" field is read into dividend. This is separate from the discount that
     * is worked out locally at submit time.
     */
    private static final String TAG_DIVIDEND= "discount";
    /**
     * Uses the same key as TAG_PLAN_AMOUNT but is read from the getPlanMaxAmount response.
     */
    private static final String TAG_PLAN_MAX_AMOUNT= "planAmount";


    private static final String TAG_AMOUNT_TO_PAY = "contribution";
    private static final String TAG_CUSTOMER_PHONE = "mobile";
    private static final String TAG_CUSTOMER_ID = "customer_id";
    private static final String TAG_CUSTOMER_NAME = "name";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auction_details_entry);
		
		// Layout elements
        withdrawamt = (EditText)findViewById(R.id.etWithDrawAmt);
        maxamt = (TextView)findViewById(R.id.tvMaxAmount);
        
        submit= (Button)findViewById(R.id.btSubmit);
        close= (ImageButton)findViewById(R.id.imbtClose);
        
        // Spinner element
        spCustomerNames = (Spinner) findViewById(R.id.spWinner);
        
        submit.setOnClickListener(this);
        withdrawamt.addTextChangedListener(this);
        close.setOnClickListener(this);
        
		// Get Value From Previous Activity
        Bundle bundle= getIntent().getExtras();
        // The calling screen must put both ids in the extras.
        auctionId = bundle.getInt("auctionId");
        groupId = bundle.getInt("groupId");
        
        // Only the last grouping interval of the pattern is used, so digits are grouped in threes,
        // e.g. 1234567.5 formats as "1,234,567.5", and at most two fraction digits are kept.
        df = new DecimalFormat("##,##,###.##");
        // A trailing separator is always printed, e.g. 50000 becomes "50,000.".
        df.setDecimalSeparatorAlwaysShown(true);

        dfnd = new DecimalFormat("##,##,###");
        hasFractionalPart = false;
  
        // The customer list is only loaded once this task reports success, so the spinner stays
        // empty when no maximum amount comes back.
        new GetMaximumAmount().execute();
        

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSubmit:
			try {
	            // Only grouping commas are removed, so an amount with a fraction such as "1,234.5"
	            // fails parseInt and shows the toast, as does an empty field.
	            quotedAmt = Integer.parseInt(withdrawamt.getText().toString().replace(",", ""));
	            // The text is "/" plus the df output, e.g. "/50,000." or "/50,000.5": commas, spaces
	            // and slashes are removed and any fraction is dropped, giving 50000.
	            maxAmt= Integer.parseInt(maxamt.getText().toString().replaceAll("[, /]|\\..*", ""));
	            } catch (Exception e) {
	            Toast.makeText(this, "Number Fromat Incorrect", Toast.LENGTH_SHORT).show();
	            break;
	            } //End of Try Catch
	        // A quote equal to the maximum is accepted.
	        if(quotedAmt > maxAmt) {
	            Toast.makeText(this, "Quoted Amount Cannot be greater than Maximum Amount", Toast.LENGTH_SHORT).show();
	            } else if (spCustomerNames.getSelectedItemPosition() < 0) {
	            Toast.makeText(this, "No Customer Selected", Toast.LENGTH_SHORT).show();
	            } else {
				new AddAuctionResultDetails().execute();
	        } //End of If-Else
			break;

            case R.id.imbtClose:
                finish();
                break;
	        } //End of Switch
	}
	class PopulateCustomerSpinner extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are made fresh on each run so that they stay index-aligned.
            customerNames = new ArrayList<String>();
            CustomerId = new ArrayList<Integer>();

            // Not cancelable, so the spinner cannot be used before the names and ids are loaded.
            pDialog = new ProgressDialog(AuctionDetailsEntry.this);
            pDialog.setMessage("Loading Customer Names. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        } // End of onPreExecute

        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("tag", "customersWhoDidNotTakeAuction"));
            parameters.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
            // Getting JSON string from URL
            json = jParser.makeHttpRequest(getResources().getString(
                    R.string.url), "POST", parameters);

            // Check your log cat for JSON response
            Log.d("All Groups: ", "" + json);

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // Customers found
                    // Getting Array of users
                    users = json.getJSONArray(TAG_PARAMETERS);

                    // looping through All users
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);

                        // Storing each json item in variable
                        String name = c.getString(TAG_CUSTOMER_NAME);

                        // ADDING ALL Fetched Name INTO ArrayList
                        customerNames.add(name);
                        // The id goes in at the same index as the name, so the spinner position
                        // can be used to look up the id.
                        CustomerId.add(c.getInt(TAG_CUSTOMER_ID));
                    } // End of For
                } else {
                    // No Customers Found
                	System.out.println("No Groups found");
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            } // End of Try-Catch

            return null;
        } // End of do-In Background

        protected void onPostExecute(String file_url) {

            // dismiss the dialog once got all details
            pDialog.dismiss();

            runOnUiThread(new Runnable() {
                public void run() {

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                            getApplicationContext(),
                            R.layout.simple_spinner_item, customerNames);

                    // attaching data adapter to spinner
                    spCustomerNames.setAdapter(dataAdapter);
                }
            });

        } // End of On Post Execute

    }
	
	/**
	 * Reformats the typed amount with grouping separators and keeps the cursor in the same place
	 * relative to the digits. The listener is removed first because setText fires afterTextChanged
	 * again, which would recurse.
	 */
	@Override
	public void afterTextChanged(Editable s) {

        //Unregister self before update
        withdrawamt.removeTextChangedListener(this);

        try {
            // Store the original (Plain) Entered Value including symbols
            int inilen = withdrawamt.getText().length();

            // Store the Plain Value without the Separator
            String v = s.toString().replace(String.valueOf(df
                            .getDecimalFormatSymbols().getGroupingSeparator()), "");
            // Separators are stripped before parsing. An empty field throws ParseException, which
            // is ignored below, so the field is left as typed.
            Number n = df.parse(v);

            // Get the Cursor Position
            int cp = withdrawamt.getSelectionStart();

            // hasFractionalPart was set by onTextChanged for this same edit, because onTextChanged
            // runs before afterTextChanged.
            // The typed fraction is kept as typed (at most two digits), so a zero in it stays.
            if (hasFractionalPart) {
                int dot = v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
                withdrawamt.setText(dfnd.format(n.longValue()) + v.substring(dot, Math.min(v.length(), dot + 3)));
            } else {
                withdrawamt.setText(dfnd.format(n));
                }

            // Get the Length of the Text after formatting with Separator for the whole Number and Fractional Number
            int endlen = withdrawamt.getText().length();

            // Map the Cursor Position
            int sel = (cp + (endlen - inilen));

            // Set the Edittext Cursor to the Correct Position
            if (sel > 0 && sel <= withdrawamt.getText().length()) {
                withdrawamt.setSelection(sel);
            } else {
                // place cursor near the end
                withdrawamt.setSelection(withdrawamt.getText()
                                .length() - 1);
                }
        } catch (NumberFormatException nfe) {

            Toast.makeText(this, nfe.toString(), Toast.LENGTH_SHORT).show();

        } catch (ParseException e) {

            // Do Nothing

        }

        // Register self after update
        withdrawamt.addTextChangedListener(this);

}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count)
{

        // Uses the decimal separator from df's own symbols, so it matches what df.parse and
        // df.format expect.
        if (s.toString().contains(
                        String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()))) {
        hasFractionalPart = true;
        } else {
        hasFractionalPart = false;
        }
        // End of If-Else of getDecimalFormatSymbols

}
	/****************************** All AsynTask are Here *************************/

    public class GetMaximumAmount extends AsyncTask<String, String, String> {

        /**
         * Stays 0 if the request or the JSON parsing fails, so onPostExecute takes the failure
         * branch.
         */
        int success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(AuctionDetailsEntry.this);
            pDialog.setMessage("Getting Details Amount for the group...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tag", "getPlanMaxAmount"));
            params.add(new BasicNameValuePair("groupId", String
                            .valueOf(groupId)));

            // This local shadows the json field, so the response is kept only inside this task.
            JSONObject json;

            try {
                json = jParser
                                .makeHttpRequest(getResources().getString(R.string.url),
                                                "POST", params);

            // check log cat for response
            Log.d("Add Auction Get Max Amt", json.toString());

            // SUCCESS TAG
            success = json.getInt("success");

            if (success == 1) {
                // Successfully Returned
                JSONArray allArrays = json.getJSONArray("parameters");

                    for (int i = 0; i < allArrays.length(); i++) {
                        // Individual array
                        JSONObject c = allArrays
                        .getJSONObject(i);

                        // Storing each json item in variable
                        returnedMaxAmt = c.getString(TAG_PLAN_MAX_AMOUNT);

                    } // End of For Loop

            } else {
                // If Failure
                System.out.println("No Amount Returned");
                }

            } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the amount is fetched
            pDialog.dismiss();

            // A JSON null read with getString comes back as the text "null", and a reply with no
            // entry leaves it null, so these checks are what stop parseDouble from failing on it.
            if (success == 1 && returnedMaxAmt != null && !returnedMaxAmt.equals("null")) {
                // The leading "/" is what onClick strips off again when it reads the maximum back.
                maxamt.setText("/" + df.format(Double.parseDouble(returnedMaxAmt)));
                // To populate the spinner with all the customers
                new PopulateCustomerSpinner().execute();

            } else {
                Toast.makeText(AuctionDetailsEntry.this,
                                "No Maximum Amount Found", Toast.LENGTH_SHORT).show();

        }

    }
    }

    public class AddAuctionResultDetails extends AsyncTask<String, String, String> {

        /**
         * Each task has its own dialog, so dismissing it does not touch the shared pDialog field.
         */
        ProgressDialog pDialog;
        int success;

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                // Showing progress dialog before making http request
                pDialog = new ProgressDialog(AuctionDetailsEntry.this);
                pDialog.setMessage("Addding Auction Result Details...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("tag", "auctionResultEntry"));
                // The withdrawn amount is sent without grouping commas, the same form that onClick
                // checked.
                params.add(new BasicNameValuePair("withdrawnAmount", withdrawamt.getText().toString().replace(",", "")));
                params.add(new BasicNameValuePair("auctionId", String.valueOf(auctionId)));
                // The spinner position is used as an index into CustomerId. This works because
                // both lists were filled in the same order by PopulateCustomerSpinner.
                params.add(new BasicNameValuePair("customerId", String.valueOf(CustomerId.get(spCustomerNames.getSelectedItemPosition()))));

                System.out.println(params);
                JSONObject json;
                try {
                        json = jParser.makeHttpRequest(getResources().getString(R.string.url), "POST", params);

                // check log cat for response
                Log.d("Add Auction Result Details", json.toString());

                // SUCCESS TAG
                success = json.getInt("success");

                } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                return null;
        }

        protected void onPostExecute(String file_url) {
        // dismiss the dialog once the result is stored
        pDialog.dismiss();

        if (success == 1) {

            // Saved for the discount calculation in GenerateSmsFormat.
            withdrawnAmt = withdrawamt.getText().toString().replace(",", "");

            // Ask the owner whether to generate the notification SMS
            new AlertDialog.Builder(AuctionDetailsEntry.this)
                            .setTitle("Generate and Send SMS")
                            .setMessage("Are you sure you want to generate notification SMS to all the customers in the group?")
                            .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        // To dismiss the dialog
                                        dialog.dismiss();

                                        // Network is checked before the request; without it the
                                        // user only sees a toast.
                                        if (NetworkAvailability.isNetworkAvailable(getApplicationContext())) {
                                        new GenerateSmsFormat().execute();
                                        } else {
                                        Toast.makeText(getApplicationContext(), "No Internet",
                                                        Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            }).setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    // Do nothing
                                    }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
                Toast.makeText(AuctionDetailsEntry.this,"Failed to Add Auction Result! Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class GenerateSmsFormat extends AsyncTask<String, String, String> {

        int success;
        /**
         * The server message is added straight after "Error" with no space, e.g. "ErrorNo data".
         */
        String msg = "Error";
        String plan_amount, amount_to_pay, dividend, next_auction_date,installment_no;
        Double discount;

        @Override
        protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog before making http request
        pDialog = new ProgressDialog(AuctionDetailsEntry.this);
        pDialog.setMessage("Generating SMS format...Please Wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        }

        @Override
        protected String doInBackground(String... args) {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("tag", "getSmsDetails"));
                params.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
                params.add(new BasicNameValuePair("auctionId", String.valueOf(auctionId)));

                JSONObject json;
                try {
                json = jParser
                                .makeHttpRequest(getResources().getString(R.string.url),"POST", params);

                // check log cat for response
                Log.d("Get SMS Format", json.toString());

                // SUCCESS TAG
                success = json.getInt(TAG_SUCCESS);

                    if (success == 1) {
                        // Discount is the plan maximum minus the amount withdrawn, e.g. 100000 -
                        // 80000 gives 20000.0. It uses returnedMaxAmt from GetMaximumAmount and
                        // withdrawnAmt stored after the result was saved.
                        discount = Double.parseDouble(returnedMaxAmt) - Double.parseDouble(withdrawnAmt);
                        // Getting Array of users
                        users = json.getJSONArray(TAG_PARAMETERS);

                            // looping through All users
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject c = users.getJSONObject(i);
                                // Storing each json item in variable
                                plan_amount = c.getString(TAG_PLAN_AMOUNT);
                                // If the array has more than one element, each pass overwrites
                                // these fields, so the values from the last element are used.
                                dividend = c.getString(TAG_DIVIDEND);
                                amount_to_pay = c.getString(TAG_AMOUNT_TO_PAY);
                                next_auction_date = c.getString(TAG_NEXT_DATE);
                                installment_no = c.getString(TAG_INSTALLMENT_NO);

                            } // End of For Loop

                        }else {
                                // If Failure
                                msg = msg
                                                + json.getString("message");
                            }

                } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        msg = "No Response from the Server";
                    }
                return null;
            }

        protected void onPostExecute(String file_url) {
        // dismiss the dialog once the details are fetched
        pDialog.dismiss();

        if (success == 1) {

        // Doubles are joined as text with a ".0" suffix, e.g. contribution 5000 and dividend 1000
        // give "NEXT AMOUNT TO PAY: RS.4000.0".
        message2Send = "CHIT VALUE: RS." + plan_amount
                + "\nDISCOUNT: RS." + (discount)
                + "\nPROFIT: RS." + (dividend)
                + "\nNEXT AMOUNT TO PAY: RS." + (Double.parseDouble(amount_to_pay)-Double.parseDouble(dividend))
                + "\nNEXT AUCTION DATE: " + next_auction_date
                + "\n" + (installment_no) + " Chit Completed";

        // AlertDialog Builder
        new AlertDialog.Builder(AuctionDetailsEntry.this)
        .setTitle("SMS Contents")
        .setMessage(message2Send)
        .setPositiveButton("OK, Send SMS",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.dismiss();
                new sendSmsToUsers().execute();
                        }
                })
                .setNeutralButton("Edit SMS",new DialogInterface.OnClickListener() {
                    @SuppressLint("InflateParams")
                    public void onClick(DialogInterface dialog,int which) {
                // Get the layout inflater
                AlertDialog.Builder sms = new AlertDialog.Builder(AuctionDetailsEntry.this);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View view = inflater.inflate(R.layout.edit_auction_sms, null);
                sms.setView(view);
                sms.setTitle("Content Management page");
                sms.create().show();
                final EditText text = (EditText) view.findViewById(R.id.etSMSMessage);
                Button okSend = (Button) view.findViewById(R.id.btSendSms);
                Button btCancel = (Button)view.findViewById(R.id.btCancel);

                text.setText(message2Send);

                btCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View button) {

                            // Cancelling the edit dialog closes the whole screen, not just the
                            // dialog.
                            AuctionDetailsEntry.this.finish();
                    }
                });

                okSend.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View button) {

                                    // The edited text replaces message2Send before sending,
                                    // because sendSms reads message2Send at the moment each
                                    // message goes out.
                                    message2Send = text.getText().toString();
                                    new sendSmsToUsers().execute();
                                    AuctionDetailsEntry.this.finish();

                                    }
                    	}); // Ends of On Click of Button
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                		}
                }).setIcon(android.R.drawable.ic_menu_send).show();

         }else {
                Toast.makeText(AuctionDetailsEntry.this,msg,
                        Toast.LENGTH_SHORT).show();
        	}
        }
    }

    public class sendSmsToUsers extends AsyncTask<String, String, String> {

        int success;
        String errorMsg;

        @Override
            protected void onPreExecute() {
            super.onPreExecute();
            // To send SMS to myself according the permission set
            sendCopyToMysSelf();
            // Names and phone numbers are filled together below and read back by the same index in
            // onPostExecute.
            customerNames = new ArrayList<String>();
            customerPhNo = new ArrayList<String>();
            Toast.makeText(getApplicationContext(), "Sending SMS to the Users in the background", Toast.LENGTH_SHORT).show();
            }
        @Override
            protected String doInBackground(String... params) {
                // Building Parameters
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                params1.add(new BasicNameValuePair("tag", "sendSmsByGroupId"));
                params1.add(new BasicNameValuePair("groupId", String.valueOf(groupId)));
                json = jParser.makeHttpRequest(
                                getResources().getString(R.string.url), "POST", params1);
                // Check your log cat for JSON response
                Log.d("All Ph no and Names: ", "" + json);

                try {
                        // Checking for SUCCESS TAG
                        success = json.getInt(TAG_SUCCESS);

                        if (success == 1) {
                            // Customers found
                            // Getting Array of users
                            JSONArray customers = json.getJSONArray(TAG_PARAMETERS);

                            // looping through All users
                        for (int i = 0; i < customers.length(); i++) {
                            JSONObject c = customers.getJSONObject(i);
                            // Storing each json item in variable
                            String name = c.getString(TAG_CUSTOMER_NAME);
                            customerNames.add(name);
                            customerPhNo.add(c.getString(TAG_CUSTOMER_PHONE));
                            } //End of For Loops
                        } else {
                            // No Customers Found
                            errorMsg = json.getString("message");
                            System.out.println("No Customers for SMS found");
                            }
                        } catch (JSONException e) {
                        e.printStackTrace();
                        } catch (NullPointerException e) {
                        errorMsg = "No Response from the Server";
                        }
                return null;
                }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (success == 1) {
                    // customerNames and customerPhNo were filled in step, so index i refers to the
                    // same customer in both.
                    for (int i = 0; i < customerNames.size(); i++) {
                        sendSms(customerNames.get(i), customerPhNo.get(i));
                        } // End of For Loop

                    } else {
                    Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
               }
        }

    }

    /************************* End of All Async task **********************************/

    /****************************** All Methods *********************************/
    @SuppressLint("NewApi") public void sendCopyToMysSelf() {
        // To Get Values from the Shared Preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Copies are sent only when the preference is on. If it was never set, the default is
        // false.
        if (prefs.getBoolean("pref_auctionSmsMyself", false)) {

        // To get Phone Numbers to whom the SMS has to be sent.
        String phNo1 = prefs.getString("phone1", "0");
        String phNo2 = prefs.getString("phone2", "0");

        if (!phNo1.isEmpty()) {
                sendSms("Sam 1", phNo1);
        }// End of If check

        if (!phNo2.isEmpty()) {
                sendSms("Sam 2", phNo2);
            }// End of If check
        }
    }

    /**
     * Sends the app name, a newline and the current message2Send to one number. No sent or
     * delivery intents are passed, so the toast only means the message was handed to SmsManager.
     */
    public void sendSms(String name, String phNumber) {//SMS manager: API used to send SMS
        SmsManager smsmanager = SmsManager.getDefault();
        System.out.println("SMS Ph :" + phNumber + " Name: " + name);
        smsmanager.sendMultipartTextMessage(phNumber, null, smsmanager.divideMessage(getResources().getString(R.string.app_name)+"\n"+message2Send), null, null);
        Toast.makeText(getApplicationContext(), "SMS Sent successfully to : " + phNumber,
                Toast.LENGTH_SHORT).show();
    } // End of SendSms


}
