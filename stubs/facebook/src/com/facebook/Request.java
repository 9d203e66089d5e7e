// Stands in for the Facebook Android SDK 3.x (com.facebook.Request): a Graph GET sent on a background
// thread to the base URL in system property facebook.graph.url; the Response comes back on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	/**
	 * httpMethod is ignored and every request is sent as a GET, unlike the SDK's Request, which
	 * sends the method it is given.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject == null ? null
						: new GraphUser(graphObject.getInnerJSONObject()), response);
			}
		});
	}

	/**
	 * Returns nothing here, while the SDK's executeAsync returns the RequestAsyncTask it starts.
	 */
	public void executeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private Response execute() {
		try {
			StringBuilder url = new StringBuilder(System.getProperty("facebook.graph.url",
					"http://localhost:18080/graph/")).append(graphPath).append('?');
			if (parameters != null)
				for (String key : parameters.keySet())
					url.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(parameters.getString(key), "UTF-8")).append('&');
			if (session != null && session.getAccessToken() != null)
				url.append("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));

			HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			connection.disconnect();

			JSONObject json = new JSONObject(body.toString("UTF-8"));
			if (json.has("error"))
				return new Response(null, new FacebookRequestError(json.getJSONObject("error").optString("message")));
			if (code >= 400)
				return new Response(null, new FacebookRequestError("HTTP " + code));
			return new Response(new GraphObject(json), null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(e.toString()));
		}
	}
}
