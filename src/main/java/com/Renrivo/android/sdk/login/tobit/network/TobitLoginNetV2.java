/*
 * Sends JSON POST requests to the login server and turns each reply into a TobitLoginResponseV2. A
 * long token is requested with the session's location plus either its alias and password or its
 * access token; renewing it and fetching a short token send the long token as a Bearer header with
 * an empty body. All three go through post, which maps 401 to ERROR_UNAUTHORIZED, 200 to SUCCESS
 * with the reply's first line as the token, and anything else or an IO failure to null.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the login server for long and short tokens.
 */
public class TobitLoginNetV2 {

	/**
	 * The login server's address: the setting tobit.login.server, or this machine when it is unset.
	 */
	public static String getServerAddress()
	{
		// Read on each request, so changing the property takes effect on the next call, as the
		// tests do when pointing it at their stub server.
		return System.getProperty("tobit.login.server", "http://localhost:8080");
	}

	public TobitLoginResponseV2 getLongToken(SessionV2 _session, LoginTypes _loginType)
	{
		JsonObject body = new JsonObject();
		// _loginType must not be null, since name() on null throws.
		body.addProperty("loginType", _loginType.name());
		body.addProperty("locationId", _session.getLocationID());

		// Only Tobit sends alias and password; every other type, None included, sends the
		// session's access token instead.
		if (_loginType == LoginTypes.Tobit)
		{
			body.addProperty("alias", _session.getAlias());
			body.addProperty("password", _session.getPassword());
		}
		else
			body.addProperty("accessToken", _session.getAccessToken());

		// No long token exists yet at first sign-in, so no Authorization header is sent.
		return post("/longToken", null, body.toString());
	}

	public TobitLoginResponseV2 renewLongToken(SessionV2 _session)
	{
		// The long token alone identifies what to renew, so the body stays empty.
		return post("/longToken/renew", _session.getLongToken(), "");
	}

	public TobitLoginResponseV2 getShortToken(SessionV2 _session)
	{
		return post("/shortToken", _session.getLongToken(), "");
	}

	/**
	 * Answers null when the server gives no answer, or one that is neither 200 nor 401.
	 */
	private TobitLoginResponseV2 post(String _path, String _longToken, String _body)
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(getServerAddress() + _path).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");

			// A null token skips the header, as getLongToken needs.
			if (_longToken != null)
				connection.setRequestProperty("Authorization", "Bearer " + _longToken);

			try (OutputStream out = connection.getOutputStream()) {
				out.write(_body.getBytes(StandardCharsets.UTF_8));
			}

			// Blocks until the server's status line arrives.
			int code = connection.getResponseCode();

			// A 401 carries no token and zero cache time, so callers can tell a refusal apart from
			// a network failure, which gives null.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
				return new TobitLoginResponseV2(ResponseStatusCode.ERROR_UNAUTHORIZED, null, 0);
			if (code != HttpURLConnection.HTTP_OK)
				return null;

			String token;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				// Only the first line is taken as the token; an empty body makes readLine give
				// null.
				token = in.readLine();
			}

			// A missing header is null, which String.valueOf turns into "null" so the pattern
			// finds nothing and the cache time falls back to 0; "private, max-age=3600" gives
			// 3600.
			Matcher maxAge = Pattern.compile("max-age=(\\d+)").matcher(String.valueOf(connection.getHeaderField("Cache-Control")));

			return new TobitLoginResponseV2(ResponseStatusCode.SUCCESS, token, maxAge.find() ? Long.parseLong(maxAge.group(1)) : 0);
		} catch (IOException e) {
			// Covers a refused connection too, such as a stopped server, which makes every request
			// answer null.
			return null;
		}
	}
}
