/*
 * Android screen that shows one auction's result and lets the user replace its winner and
 * withdrawn amount. On creation it reads the intent extras, shows the winner and discounted
 * amount, then runs CalculateDivident, which on success starts GetDiscountAmount. Tapping the edit
 * icon swaps the visible views and starts GetMaximumAmount, which on success starts
 * PopulateCustomerSpinner to fill the winner list. The update button posts the typed amount and
 * the chosen customer's id together with the old winner's id. The background tasks share the
 * activity's parser and, except the update task, the pDialog field, while the amount field
 * reformats itself on every edit.
 */
package com.ixbeto.auction;

import android.preference.PreferenceManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbeto.chitappdemo.R;
import com.ixbeto.global.CommaFormater;
import com.ixbeto.global.JSONParser;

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
 * Acts as the click listener for the close, edit and update views and as the text watcher for the
 * new amount field only.
 */
public class AuctionResultView extends Activity implements View.OnClickListener,
		TextWatcher {
	TextView tvWinner, tvWithDrawAmt, tvDivident, tvAuctionResHed,
			tvDiscountedAmt, tvMaxAmount, tvNewWinnerTxt, tvNewAmtTxt;
	/**
	 * The two ids come from int extras and become strings because they are only used as POST
	 * parameter values; withDrawAmt stays a string and is parsed as a double in GetDiscountAmount.
	 */
	String groupId, auctionId, withDrawAmt;
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PARAMETERS = "parameters";
	private static final String TAG_PLAN_MAX_AMOUNT = "planAmount";
	// JSON Node names
	private static final String TAG_CUSTOMER_ID = "customer_id";
	private static final String TAG_CUSTOMER_NAME = "name";
	// JSON parser class
	SharedPreferences getprefs;
	JSONParser jParser = new JSONParser();
	/**
	 * Written by CalculateDivident and PopulateCustomerSpinner; the other tasks read their
	 * responses into local variables instead.
	 */
	JSONObject json = null;
	String commissonPercent;
	ImageButton close;
	ImageView edit;
	Spinner spNewWinner;
	Button btUpdate;
	EditText etNewWithDrawAmt;
	JSONArray users = null;

	/**
	 * Holds the "winnerId" extra and is sent unchanged as oldCustomerId in every update request.
	 */
	int oldCustomerId = 0;
	/**
	 * Formats the plan maximum shown after the slash, with grouping and up to two fraction digits.
	 */
	private DecimalFormat df;
	/**
	 * Groups the whole part of the number typed into the amount field.
	 */
	private DecimalFormat dfnd;
	boolean hasFractionalPart;
	ArrayList<String> customerNames;
	/**
	 * Parallel to customerNames: the spinner row at index i belongs to the id at the same index,
	 * which is how the update task finds the new winner's id.
	 */
	ArrayList<Integer> CustomerId;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auction_view_details);
		tvWinner = (TextView) findViewById(R.id.tvWinner);
		tvWithDrawAmt = (TextView) findViewById(R.id.tvWithDrawAmt);
		tvDivident = (TextView) findViewById(R.id.tvDivident);
		tvAuctionResHed = (TextView) findViewById(R.id.tvAuctionResHed);
		tvDiscountedAmt = (TextView) findViewById(R.id.tvDiscountedAmt);
		etNewWithDrawAmt = (EditText) findViewById(R.id.etNewWithDrawAmt);
		tvMaxAmount = (TextView) findViewById(R.id.tvMaxAmount);
		tvNewWinnerTxt = (TextView) findViewById(R.id.tvNewWinnerTxt);
		tvNewAmtTxt = (TextView) findViewById(R.id.tvNewAmtTxt);
		btUpdate = (Button) findViewById(R.id.btUpdate);
		btUpdate.setOnClickListener(this);
		spNewWinner = (Spinner) findViewById(R.id.spNewWinner);
		// The "winner" extra may carry a "Winner :" prefix, which is dropped before this screen's
		// own label is added; missing extras make these reads throw.
		tvWinner.setText("Winner is : "
				+ getIntent().getExtras().getString("winner")
						.replace("Winner :", ""));
		withDrawAmt = getIntent().getExtras().getString("withdraw");

		groupId = getIntent().getExtras().getInt("groupId") + "";
		auctionId = getIntent().getExtras().getInt("auctionId") + "";
		tvWithDrawAmt.setText("Discounted Amount : "
				+ CommaFormater.IndianNumberFormat(withDrawAmt));
		close = (ImageButton) findViewById(R.id.imbtClose);
		edit = (ImageView) findViewById(R.id.ivEditUser);

		close.setOnClickListener(this);
		edit.setOnClickListener(this);
		df = new DecimalFormat("##,##,###.##");
		dfnd = new DecimalFormat("##,##,###");
		hasFractionalPart = false;
		// Always showing the separator gives the maximum as e.g. "/100,000.".
		df.setDecimalSeparatorAlwaysShown(true);
		etNewWithDrawAmt.addTextChangedListener(this);

		oldCustomerId = getIntent().getExtras().getInt("winnerId");
		getprefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "5" when no commission is stored, and the string is posted as-is with the
		// dividend request.
		commissonPercent = getprefs.getString("percentageCommission", "5");
		// Only the winner and discounted amount are filled here; the dividend and withdrawn amount
		// appear when the task chain finishes.
		new CalculateDivident().execute();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Detached so the setText calls below do not call this method again; it is reattached at
		// the end, after either caught failure as well.
		etNewWithDrawAmt.removeTextChangedListener(this);
		try {
			int inilen, endlen;
			inilen = etNewWithDrawAmt.getText().length();

			// Grouping separators are stripped so df can parse the raw number, e.g. "12,345"
			// becomes "12345" and parses to 12345.
			String v = s.toString().replace(
					String.valueOf(df.getDecimalFormatSymbols()
							.getGroupingSeparator()), "");
			// Empty text, as after deleting every digit, throws ParseException and shows the
			// toast, leaving the field as it is.
			Number n = df.parse(v);
			int cp = etNewWithDrawAmt.getSelectionStart();
			// hasFractionalPart is set in onTextChanged, which runs before this method for the
			// same edit. While the text holds a decimal separator, the whole part is grouped and the
			// fraction kept as typed (at most two digits), so a zero in it stays.
			if (hasFractionalPart) {
				int dot = v.indexOf(df.getDecimalFormatSymbols().getDecimalSeparator());
				// For v = "12345.678" the separator sits at index 5, so the fraction kept is ".67"
				// and the field shows "12,345.67"; for "12345." it shows "12,345.".
				etNewWithDrawAmt.setText(dfnd.format(n.longValue()) + v.substring(dot, Math.min(v.length(), dot + 3)));
			} else {
				etNewWithDrawAmt.setText(dfnd.format(n));
			}
			endlen = etNewWithDrawAmt.getText().length();
			// Keeps the cursor at the same distance from the end: typing "1234" with the cursor at
			// 4 becomes "1,234", so the cursor moves to 4 + (5 − 4) = 5.
			int sel = (cp + (endlen - inilen));
			if (sel > 0 && sel <= etNewWithDrawAmt.getText().length()) {
				etNewWithDrawAmt.setSelection(sel);
			} else {
				// Used when the shifted position would be 0 or past the end, placing the cursor
				// one character before the end.
				etNewWithDrawAmt.setSelection(etNewWithDrawAmt.getText()
						.length() - 1);
			}
		} catch (NumberFormatException nfe) {
			Toast.makeText(this, nfe.toString(), Toast.LENGTH_SHORT).show();
		} catch (ParseException e) {
			Toast.makeText(this, "No withdrawamt Entered", Toast.LENGTH_SHORT)
					.show();
		}

		etNewWithDrawAmt.addTextChangedListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recomputed from the whole text on every change, so deleting the decimal separator clears
		// the flag for the next afterTextChanged.
		if (s.toString().contains(
				String.valueOf(df.getDecimalFormatSymbols()
						.getDecimalSeparator()))) {
			hasFractionalPart = true;
		} else {
			hasFractionalPart = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtClose:
			finish();
			break;
		// Switches to edit mode: the result views are hidden, the editing controls shown, and the
		// maximum amount fetched before the winner list can load.
		case R.id.ivEditUser:
			etNewWithDrawAmt.setVisibility(View.VISIBLE);
			tvMaxAmount.setVisibility(View.VISIBLE);
			tvNewWinnerTxt.setVisibility(View.VISIBLE);
			tvNewAmtTxt.setVisibility(View.VISIBLE);
			spNewWinner.setVisibility(View.VISIBLE);
			btUpdate.setVisibility(View.VISIBLE);
			tvWinner.setVisibility(View.GONE);
			tvWithDrawAmt.setVisibility(View.GONE);
			tvDivident.setVisibility(View.GONE);
			tvAuctionResHed.setVisibility(View.GONE);
			tvDiscountedAmt.setVisibility(View.GONE);
			new GetMaximumAmount().execute();
			break;
		case R.id.btUpdate:
			// No winner can be chosen until the customers are loaded.
			if (spNewWinner.getSelectedItemPosition() < 0)
				Toast.makeText(this, "No Customer Selected", Toast.LENGTH_SHORT).show();
			else
				new UpdateAuctionResultDetails().execute();
		default:
			break;
		}
	}

	/**
	 * Posts the group, auction and commission and keeps the returned "parameters" string as the
	 * dividend; only when success is 1 is GetDiscountAmount started.
	 */
	class CalculateDivident extends AsyncTask<String, String, String> {
		String dividentAmt;
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AuctionResultView.this);
			pDialog.setMessage("Calculating Dividned. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag", "getDividend"));
			parameters.add(new BasicNameValuePair("groupId", groupId));
			parameters.add(new BasicNameValuePair("auctionId", auctionId));
			parameters
					.add(new BasicNameValuePair("commission", commissonPercent));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getResources().getString(R.string.url), "POST", parameters);
			Log.d("Dividend Calc: ", "" + json);
			try {
				// checking for success tag
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					dividentAmt = json.getString(TAG_PARAMETERS);
				} else {
					System.out.println("Unable to calculate Divident");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			if (success == 1) {
				tvDivident.setText("Dividend is : "
						+ CommaFormater.IndianNumberFormat(dividentAmt));
				new GetDiscountAmount().execute();
			}
		}
	}

	/**
	 * Fetches the group's plan amount and shows it minus the discounted amount passed in the
	 * intent.
	 */
	public class GetDiscountAmount extends AsyncTask<String, String, String> {
		String returnedMaxAmt;
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AuctionResultView.this);
			pDialog.setMessage("Getting Discounted Amount for the group...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getPlanMaxAmount"));
			params.add(new BasicNameValuePair("groupId", groupId));
			try {
				JSONObject json = jParser.makeHttpRequest(
						getResources().getString(R.string.url), "POST", params);
				Log.d("Add Auction Get Max Amt", json.toString());
				success = json.getInt("success");
				if (success == 1) {
					JSONArray allArrays = json.getJSONArray("parameters");
					// Each element overwrites returnedMaxAmt, so with several elements the last
					// planAmount is the one used.
					for (int i = 0; i < allArrays.length(); i++) {
						JSONObject c = allArrays.getJSONObject(i);
						returnedMaxAmt = c.getString(TAG_PLAN_MAX_AMOUNT);
					}

				} else {
					System.out.println("No Amount Returned");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// check for success tag
			if (success == 1 && returnedMaxAmt != null && !returnedMaxAmt.equals("null")) {
				// With planAmount "100000" and withdraw "95000" this gives 5000.0, which is
				// formatted into the label.
				Double discount = Double.parseDouble(returnedMaxAmt)
						- Double.parseDouble(withDrawAmt);
				tvDiscountedAmt.setText("Withdrawn Amount :"
						+ CommaFormater.IndianNumberFormat(discount));
			} else {
				Toast.makeText(getApplicationContext(),
						"No Maximum Amount Found", Toast.LENGTH_SHORT).show();

			}
		}

	}

	/**
	 * Sends the same planAmount request as GetDiscountAmount but shows the result beside the edit
	 * field and then loads the customers.
	 */
	public class GetMaximumAmount extends AsyncTask<String, String, String> {
		String returnedMaxAmt;
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AuctionResultView.this);
			pDialog.setMessage("Getting Details Amount for the group...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "getPlanMaxAmount"));
			params.add(new BasicNameValuePair("groupId", groupId));
			try {
				JSONObject json = jParser.makeHttpRequest(
						getResources().getString(R.string.url), "POST", params);
				Log.d("Add Auction Get Max Amt", json.toString());
				success = json.getInt("success");
				if (success == 1) {
					JSONArray allArrays = json.getJSONArray("parameters");
					for (int i = 0; i < allArrays.length(); i++) {
						JSONObject c = allArrays.getJSONObject(i);
						returnedMaxAmt = c.getString(TAG_PLAN_MAX_AMOUNT);
					}

				} else {
					System.out.println("No Amount Returned");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// check for success tag
			// after fetching max amount, set amount as group amount
			if (success == 1 && returnedMaxAmt != null && !returnedMaxAmt.equals("null")) {
				tvMaxAmount.setText("/"
						+ df.format(Double.parseDouble(returnedMaxAmt)));
				// Customers load only after a usable maximum, so a failed fetch leaves the spinner
				// empty and the update button reports that no customer is selected.
				new PopulateCustomerSpinner().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"No Maximum Amount Found", Toast.LENGTH_SHORT).show();

			}
		}

	}

	class PopulateCustomerSpinner extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both lists are replaced before the background fetch, so tapping edit again starts
			// from empty lists instead of appending duplicates.
			customerNames = new ArrayList<String>();
			CustomerId = new ArrayList<Integer>();
			// Showing progress dialog
			pDialog = new ProgressDialog(AuctionResultView.this);
			pDialog.setMessage("Loading Customer Names. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Building Parameters
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("tag",
					"getCustomerByGroupId"));
			parameters.add(new BasicNameValuePair("groupId", groupId));
			// getting JSON string from URL
			json = jParser.makeHttpRequest(
					getResources().getString(R.string.url), "POST", parameters);
			Log.d("All Groups: ", "" + json);
			try {
				// checking for success tag
				int success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					users = json.getJSONArray(TAG_PARAMETERS);
					// looping through all customers
					for (int i = 0; i < users.length(); i++) {
						JSONObject c = users.getJSONObject(i);
						// saving each json object
						String name = c.getString(TAG_CUSTOMER_NAME);
						customerNames.add(name);
						CustomerId
								.add(c.getInt(TAG_CUSTOMER_ID));
					}

				} else {
					System.out.println("No Groups found");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// update the UI after customers pull from server
					ArrayAdapter customers = new ArrayAdapter(
							getApplicationContext(),
							R.layout.simple_spinner_item, customerNames);
					spNewWinner.setAdapter(customers);
				}
			});
		}

	}

	public class UpdateAuctionResultDetails extends
			AsyncTask<String, String, String> {
		int success;
		/**
		 * This local dialog hides the activity's pDialog field, so this task shows and dismisses
		 * only its own.
		 */
		ProgressDialog pDialog;
		String errormsg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AuctionResultView.this);
			pDialog.setMessage("Updating Auction Result Details...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", "updateAuctionResult"));
			params.add(new BasicNameValuePair("withdrawnAmount",
					etNewWithDrawAmt.getText().toString().replace(",", "")));
			params.add(new BasicNameValuePair("auctionId", auctionId));
			params.add(new BasicNameValuePair("oldCustomerId", oldCustomerId
					+ ""));
			params.add(new BasicNameValuePair("newCustomerId",
					CustomerId.get(spNewWinner.getSelectedItemPosition()) + ""));
			try {
				JSONObject json = jParser.makeHttpRequest(
						getResources().getString(R.string.url), "POST", params);
				Log.d("Add Auction Result Details", json.toString());
				success = json.getInt("success");
				errormsg = json.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				// A null response from the parser lands here and supplies the message for the
				// failure toast.
				errormsg = "No Response from the Server";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 1) {
				Toast.makeText(getApplicationContext(),
						"Auction Result Updated Successfully!!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Failed!! " + errormsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
