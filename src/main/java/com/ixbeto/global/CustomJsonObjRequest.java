/*
 * A Volley request that sends a string map, parses the response body into a JSONObject and hands
 * it to a listener. Parse failures go to the error listener as ParseError, and cache headers from
 * the response are kept.
 */
package com.ixbeto.global;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObjRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public CustomJsonObjRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
		// This constructor always uses GET.
		super(Method.GET, url, errorListener);
		this.listener = reponseListener;
		this.params=params;
	}
	
	public CustomJsonObjRequest(int method, String url,
			Map<String, String> params, Response.Listener<JSONObject> reponseListener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = reponseListener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the request body and does not add it to the URL. A
		// null or empty map gives no body.
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// The charset comes from the response's Content-Type header, with Volley's default
			// when the header names none.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Parsing the cache headers lets Volley store the response under its cache rules.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both failures become ParseError, which Volley passes to the error listener.
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// This needs a non-null listener. Volley calls it with the parsed object.
		listener.onResponse(response);
	}
}
