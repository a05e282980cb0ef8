/*
 * Form-encodes the name/value pairs and sends them, in the body for POST or as a query string for
 * any other method. It then reads the whole response as UTF-8 text and parses it as one JSON
 * object. Any failure along the way, such as a network error, an HTTP error status or a body that
 * is not a JSON object, is logged and becomes a null return. Every caller must therefore handle
 * null.
 */
package com.ixbeto.global;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the server and returns its reply as a JSONObject. Call it from a background
 * thread (doInBackground). Returns null when there is no answer or the answer is not JSON.
 */
public class JSONParser {

	public JSONParser() {
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			// form-encode the parameters, UTF-8
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				if (query.length() > 0)
					query.append('&');
				// Each name and value is encoded separately, so the pair ("name", "a b&c") becomes
				// name=a+b%26c.
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}

			HttpURLConnection conn;
			if (method.equals("POST")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			} else {
				// Any method other than "POST" takes this branch, with the parameters appended
				// after "?".
				conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
			reader.close();
			conn.disconnect();

			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSON Parser", "No answer from " + url + ": " + e.toString());
			return null;
		}
	}
}
