/*
 * Keeps one login session for the app, restores it from stored preferences and refreshes it over
 * the network on background tasks. A caller gets the shared instance through getActiveSession,
 * then opens a session with credentials, a short token, an access token or a long token.
 * RenewTokenTask and RequestShortTokenTask fetch a long token and then a short token, and hand
 * each response to newSession or renewSession. Those methods update the fields, write them back to
 * Preferences and report through the static LoginInterface or the LoginCallback. Callbacks fired
 * from the tasks run on the AsyncTask worker thread, not the caller's thread.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SessionV2 {

	//region Static
	private static SessionV2 m_activeSession;
	/**
	 * Static, so it is shared by every instance and kept when clearSession drops the active
	 * session; it is only replaced when a non-null interface is passed in.
	 */
	private static LoginInterface m_interface;
	//endregion

	//region Fields
	private Context m_context;
	/**
	 * Restored from the stored ordinal, so reordering SessionStatus constants changes what a saved
	 * value means.
	 */
	private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
	private LoginTypes m_loginType;
	private String m_shortToken;
	private String m_longToken;
	/**
	 * Epoch milliseconds when the long token was last obtained; RenewTokenTask measures the
	 * token's age in whole hours from this.
	 */
	private long longTokenDate;
	private WebTokenData m_shortTokenData;
	private String m_alias;
	private String m_password;
	private String m_accessToken;
	/**
	 * -1 means no location; it is the stored default, and logout sets it back to -1.
	 */
	private int m_locationID;
	private ArrayList<UACGroup> m_uacGroups;

	/**
	 * Holds the cache-control value of the last successful short-token response and nothing else;
	 * it is not persisted.
	 */
	private long cacheConrol;
	/**
	 * Measured in hours and compared with a strictly-greater test in RenewTokenTask.
	 */
	private int maxLongTokenAge = 24;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMANY);


	private LoginCallback<Boolean> loginCallback;
	/**
	 * Set only when a Tobit session is opened; nothing in this class resets it.
	 */
	private boolean passwordNotHashed;
	//endregion



	//region Constructor
	private SessionV2(Context _context)
	{
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		m_context = _context;

		// A stored ordinal outside the enum's range would throw here, and the default 0 selects
		// the first constant.
		m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context, "SESSION_STATUS", 0)];

		m_loginType = LoginTypes.values()[Preferences.getPreference(m_context, "LOGIN_TYPE", 0)];
		m_shortToken = Preferences.getPreference(m_context, "SHORT_TOKEN", (String) null);
		m_longToken = Preferences.getPreference(m_context, "LONG_TOKEN", (String) null);
		longTokenDate = Preferences.getPreference(m_context, "LONG_TOKEN_DATE", 0L);
		m_shortTokenData = deserializeToken(m_shortToken);
		m_alias = Preferences.getPreference(m_context, "ALIAS", (String) null);
		m_password = Preferences.getPreference(m_context, "PASSWORD", (String) null);
		m_accessToken = NewFacebookManager.getINSTANCE().getAccessToken();
		String uacGroupsJson = Preferences.getPreference(m_context, "UAC_GROUPS", (String) null);

		if (uacGroupsJson != null)
		{
			// When a logged-out session saved the groups, Gson wrote the literal "null", which
			// parses back to null; the check below covers that case.
			m_uacGroups = new Gson().fromJson(uacGroupsJson, new TypeToken<ArrayList<UACGroup>>(){}.getType());

			if (m_uacGroups != null)
			{
				// Group ID 1 is restored as inactive on every load, so its active flag never
				// survives a restart; only the first match is changed.
				for(int i = 0; i < m_uacGroups.size(); i++)
				{
					if (m_uacGroups.get(i).getGroupID() == 1)
					{
						m_uacGroups.get(i).setActive(false);
						break;
					}
				}
			}
		}

		// An access token with no stored login type is treated as a Facebook login.
		if (m_accessToken != null && m_loginType == LoginTypes.None)
			m_loginType = LoginTypes.Facebook;

		m_locationID = Preferences.getPreference(m_context, "LOCATION_ID", -1);

		// A Facebook login that has lost its access token cannot be renewed, so it is cleared
		// before renewToken runs.
		if ((m_accessToken == null || m_accessToken.length() == 0) && m_loginType == LoginTypes.Facebook)
			logout();

		renewToken();
	}
	//endregion




	//region Interface
	public static SessionV2 getActiveSession(Context _context)
	{
		return getActiveSession(_context, null);
	}
	/**
	 * The context is only used on the first call, when the instance is built; later calls return
	 * the existing session whatever context they pass.
	 */
	public static SessionV2 getActiveSession(Context _context, LoginInterface _interface)
	{
		if (_interface != null)
			m_interface = _interface;

		if (m_activeSession == null)
			m_activeSession = new SessionV2(_context);

		return m_activeSession;
	}
	public void openSession(String _webToken, String _alias, String _password, int locationId, LoginCallback<Boolean> _loginCallback)
	{
		m_locationID = locationId;
		loginCallback = _loginCallback;

		// Passing null as the access token clears any token held from an earlier Facebook login.
		openSession(LoginTypes.Tobit, _webToken, _alias, _password, null);
	}
	public void openSession(String _webToken, String _alias, String _password)
	{
		openSession(LoginTypes.Tobit, _webToken, _alias, _password, null);
	}
	public void openSession(String _webToken, String _accessToken, int locationId)
	{
		m_locationID = locationId;
		openSession(LoginTypes.Facebook, _webToken, null, null, _accessToken);
	}
	public void openSession(LoginTypes loginType, String _accessToken, int locationId, LoginCallback<Boolean> _loginCallback)
	{
		m_locationID = locationId;
		loginCallback = _loginCallback;

		// Reuses the short token already held rather than taking a new one.
		openSession(loginType, m_shortToken, null, null, _accessToken);
	}
	public void openSession(String _webToken, String _accessToken)
	{
		openSession(LoginTypes.Facebook, _webToken, null, null, _accessToken);
	}
	/**
	 * Every other openSession overload ends up here, except the long-token one.
	 */
	public void openSession(LoginTypes _loginType, String _webToken, String _alias, String _password, String _accessToken)
	{
		m_loginType = _loginType;

		m_shortToken = _webToken;
		if (m_loginType == LoginTypes.Tobit)
		{
			WebTokenData tokenData = deserializeToken(m_shortToken);

			if (tokenData != null && tokenData.isUpperCase()) {
			}
			// Alias and password stay in memory only; the stored PASSWORD entry is cleared below,
			// so a restart restores no password.
			m_alias = _alias;
			m_password = _password;
			passwordNotHashed = true;
		}
		m_accessToken = _accessToken;

		Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
		Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
		Preferences.setPreference(m_context, "ALIAS", m_alias);
		Preferences.setPreference(m_context, "PASSWORD", (String) null);
		Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);

		// Renewal is asynchronous, so the session status is not yet LOGGED_IN when this method
		// returns.
		renewToken();
	}
	public void openSession(LoginTypes _loginType, String _longToken)
	{
		m_loginType = _loginType;
		m_longToken = _longToken;

		Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
		Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
		// Resetting the date makes the new long token count as 0 hours old, so the next renewal
		// asks only for a short token.
		longTokenDate = System.currentTimeMillis();
		Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);



		requestShortToken();
	}
	public boolean isPasswordNotHashed() {
		return passwordNotHashed;
	}
	public void forceRenewToken() {renewToken();}
	public String getShortToken() {
		return m_shortToken;
	}
	public String getLongToken() {
		return m_longToken;
	}
	public WebTokenData getShortTokenData()
	{
		return m_shortTokenData;
	}
	public String getAlias() {
		return m_alias;
	}
	public String getPassword() {
		return m_password;
	}
	public String getAccessToken() {
		return m_accessToken;
	}
	public int getLocationID() {
		return m_locationID;
	}
	public LoginTypes getLoginType() {
		return m_loginType;
	}

	public void setLoginType(LoginTypes _loginType) {
		m_loginType = _loginType;
	}

	public long getCacheConrol() {
		return cacheConrol;
	}

	public void setLoginCallback(LoginCallback<Boolean> loginCallback) {
		this.loginCallback = loginCallback;
	}
	//endregion


	//region Setter
	public void setLocationID(int _locationID) {
		m_locationID = _locationID;
		Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
	}
	//endregion




	//region HTTP
	private void renewToken()
	{
		// Testing m_interface == null here ensures the else branch only runs with a non-null
		// interface. A Tobit login always starts the task even without tokens, because alias and
		// password can be used instead.
		if (m_longToken != null || m_accessToken != null || m_loginType == LoginTypes.Tobit || m_interface == null)
			new RenewTokenTask(this).execute();
		else
			m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "");
	}
	private void requestShortToken()
	{
		// Without a long token no request is made; with no interface either, the call does
		// nothing.
		if (m_longToken != null)
			new RequestShortTokenTask(this).execute();
		else if (m_interface != null)
			m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus, "No LongToken");
	}
	//endregion




	//region Methods
	public void clearSession()
	{
		// After this, the next getActiveSession call builds a fresh instance from the preferences
		// that logout has just cleared.
		logout();

		m_activeSession = null;
	}
	public void logout()
	{
		// FORCE_LOGOUT rather than NOT_LOGGED_IN, so a restored session and the onLogin reports
		// can tell a forced end from never having logged in.
		m_sessionStatus = SessionStatus.FORCE_LOGOUT;
		m_loginType = LoginTypes.None;
		m_shortToken = null;
		m_alias = null;
		m_password = null;
		m_accessToken = null;
		m_uacGroups = null;
		m_locationID = -1;
		m_longToken = null;
		m_shortTokenData = null;

		Preferences.setPreference(m_context, "LOGIN_TYPE", m_loginType.ordinal());
		Preferences.setPreference(m_context, "WEB_TOKEN", m_shortToken);
		Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);
		Preferences.setPreference(m_context, "ALIAS", m_alias);
		Preferences.setPreference(m_context, "PASSWORD", m_password);
		Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());
		Preferences.setPreference(m_context, "UAC_GROUPS", (String) null);
		Preferences.setPreference(m_context, "LOCATION_ID", m_locationID);
		// LONG_TOKEN_DATE is left as stored; it only matters once a new long token is obtained,
		// and that writes a new date.
		Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);
	}

	public void setUACGroups(ArrayList<UACGroup> _uacGroups)
	{
		ArrayList<UACGroup> oldUACGroups;

		// The old list is copied first because the loop below reads the previous active flags
		// after m_uacGroups is replaced.
		if (m_uacGroups != null)
			oldUACGroups = (ArrayList<UACGroup>)m_uacGroups.clone();
		else
			oldUACGroups = new ArrayList<>();

		// Groups are only kept for a logged-in session; otherwise they are dropped and "null" is
		// stored.
		if (m_sessionStatus == SessionStatus.LOGGED_IN)
			m_uacGroups = _uacGroups;
		else
			m_uacGroups = null;

		if (m_uacGroups != null)
		{
			// Carries each group's active flag over from the old list by matching group ID, so a
			// server refresh does not undo the user's choices. Groups that are new keep whatever
			// flag they arrived with.
			for(int i = 0; i < m_uacGroups.size(); i++)
				for(int y = 0; y < oldUACGroups.size(); y++)
					if (oldUACGroups.get(y).getGroupID() == m_uacGroups.get(i).getGroupID())
					{
						m_uacGroups.get(i).setActive(oldUACGroups.get(y).isActive());
						break;
					}
		}

		Preferences.setPreference(m_context, "UAC_GROUPS", new Gson().toJson(m_uacGroups));
	}
	public ArrayList<UACGroup> getUACGroups() {
		return m_uacGroups;
	}
	/**
	 * Returns the IDs of active groups, plus -1 when group 1 is present, whether or not group 1 is
	 * active. For example, group 1 inactive and group 5 active gives [5, -1]. An empty or null
	 * list gives an empty result.
	 */
	public ArrayList<Integer> getEnabledUACGroupIDs()
	{
		ArrayList<Integer> retval = new ArrayList<>();
		boolean isAdmin = false;

		if (m_uacGroups != null && m_uacGroups.size() > 0)
		{
			for(UACGroup group : m_uacGroups)
			{
				if (group.getGroupID() == 1)
					isAdmin = true;

				if (group.isActive())
					retval.add(group.getGroupID());
			}

			if (isAdmin)
				retval.add(-1);
		}

		return retval;
	}

	/**
	 * Handles a short-token response. A null response reports the status unchanged. Statuses other
	 * than SUCCESS and ERROR_UNAUTHORIZED change nothing and report nothing.
	 */
	private void renewSession(TobitLoginResponseV2 _response)
	{
		if (_response == null) {
			if (m_interface != null) {
				m_interface.onLogin(m_sessionStatus, m_sessionStatus, "");
			}
		}
		else
		{
			SessionStatus oldStatus = m_sessionStatus;

			if (_response.getStatus() == ResponseStatusCode.SUCCESS)
			{
				m_shortToken = _response.getToken();
				// The decoded payload is cached so getShortTokenData does not parse the token on
				// each call.
				m_shortTokenData = deserializeToken(m_shortToken);

				Preferences.setPreference(m_context, "SHORT_TOKEN", m_shortToken);

				m_sessionStatus = SessionStatus.LOGGED_IN;
				Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());

				cacheConrol = _response.getCacheControl();

				if (m_interface != null)
					m_interface.onLogin(m_sessionStatus, oldStatus, "ShortToken renewed successfully");
			}
			else if (_response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED)
			{
				// logout sets FORCE_LOGOUT as well, so the status reported below is FORCE_LOGOUT
				// either way.
				m_sessionStatus = SessionStatus.FORCE_LOGOUT;
				logout();

				if (m_interface != null)
					m_interface.onLogin(m_sessionStatus, oldStatus, "Failed to renew ShortToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
			}
		}
	}
	/**
	 * Handles a long-token response. It does not change m_sessionStatus on success, so the stored
	 * status stays as it was until renewSession marks it LOGGED_IN.
	 */
	private void newSession(TobitLoginResponseV2 _response)
	{
		if (_response == null) {
			if (m_interface != null) {
				m_interface.onLogin(m_sessionStatus, m_sessionStatus, "");
			}
		}
		else
		{
			SessionStatus oldStatus = m_sessionStatus;

			if (_response.getStatus() == ResponseStatusCode.SUCCESS)
			{
				m_longToken = _response.getToken();

				Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);

				Preferences.setPreference(m_context, "SESSION_STATUS", m_sessionStatus.ordinal());

				longTokenDate = System.currentTimeMillis();
				Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);

				// Once a long token exists, the stored alias and password entries are cleared; the
				// in-memory ones are kept.
				Preferences.setPreference(m_context, "ALIAS", (String) null);
				Preferences.setPreference(m_context, "PASSWORD", (String) null);

				// loginCallback only ever receives true, and only on success; failures reach the
				// caller through m_interface.
				if (loginCallback != null)
					loginCallback.callback(true);
			}
			else if (_response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED)
			{
				m_sessionStatus = SessionStatus.FORCE_LOGOUT;
				logout();

				if (m_interface != null)
					m_interface.onLogin(m_sessionStatus, oldStatus, "Failed to renew LongToken " + ResponseStatusCode.ERROR_UNAUTHORIZED.name());
			}
		}
	}

	/**
	 * Reads the middle of a three-part, dot-separated web token as base64url-encoded JSON. It
	 * returns null for null or empty input, for any other part count, or when decoding or parsing
	 * fails, since the exception is caught.
	 */
	private WebTokenData deserializeToken(String _webToken)
	{
		WebTokenData retval = null;

		if (_webToken != null && _webToken.length() > 0)
		{
			try {
				String[] tokenParts = _webToken.split("\\.");

				if (tokenParts.length == 3) {
					String base64payLoad = tokenParts[1];

					if (base64payLoad.length() > 0) {
						// Maps the URL-safe alphabet to the standard one before decoding.
						base64payLoad = base64payLoad.replace("-", "+").replace("_", "/");

						// Restores the padding the URL form leaves out. A 10-character payload (10
						// % 4 = 2) gets "==", and an 11-character one gets "=". A remainder of 1
						// is left as is; if decoding then throws, the catch below returns null.
						switch (base64payLoad.length() % 4) {
							case 2:
								base64payLoad += "==";
								break;
							case 3:
								base64payLoad += "=";
								break;
						}

						// Uses the platform's default charset to turn the decoded bytes into text.
						String payLoad = new String(Base64.decode(base64payLoad, Base64.DEFAULT));

						JSONObject jsonObject = new JSONObject(payLoad);

						retval = new WebTokenData(jsonObject);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return retval;
	}
	private String getMD5Hash(String _value)
	{
		String retval = "";

		try {
			String text = "Hurz" + _value + "!";

			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			retval = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return retval;
	}
	//endregion




	//region Getter
	public SessionStatus getSessionStatus() {
		return m_sessionStatus;
	}
	//endregion

	//region Tasks
	private static class RenewTokenTask extends AsyncTask<String, Void, Void>
	{
		SessionV2 sessionV2;

		RenewTokenTask(SessionV2 session)
		{
			sessionV2 = session;
		}

		@Override
		protected Void doInBackground(String... _params) {

			TobitLoginNetV2 net = new TobitLoginNetV2();
			TobitLoginResponseV2 response;

			// A logged-in session gets a new long token only once the current one is older than
			// maxLongTokenAge. For example, 30 hours since longTokenDate gives diffHours 30 > 24,
			// so the long token is renewed. After 24 h 59 min the integer division gives 24, so
			// only the short token is refreshed.
			if (sessionV2.m_sessionStatus == SessionStatus.LOGGED_IN) {

				long currentMill = System.currentTimeMillis();
				long diffHours = (currentMill - sessionV2.longTokenDate) / (60 * 60 * 1000);

				if (diffHours > sessionV2.maxLongTokenAge) {

					if (sessionV2.m_longToken != null) {
						// If renewing the long token fails with a null response, the existing long
						// token is still used to fetch a short token.
						response = net.renewLongToken(sessionV2);
						if (response != null) {
							sessionV2.newSession(response);

							response = net.getShortToken(sessionV2);
							if (response != null) {
								sessionV2.renewSession(response);
							}
						} else {

							response = net.getShortToken(sessionV2);
							if (response != null) {
								sessionV2.renewSession(response);
							}
						}
					}
					else
					{
						// With no long token, one is requested through the login type's own
						// credentials, as in the logged-out branch below.
						response = net.getLongToken(sessionV2, sessionV2.m_loginType);
						if (response != null) {
							sessionV2.newSession(response);

							response = net.getShortToken(sessionV2);
							if (response != null) {
								sessionV2.renewSession(response);
							}
						}
					}
				} else {
					response = net.getShortToken(sessionV2);
					if (response != null) {
						sessionV2.renewSession(response);
					}
				}
			}
			else
			{
				response = net.getLongToken(sessionV2, sessionV2.m_loginType);
				if (response != null) {
					sessionV2.newSession(response);

					response = net.getShortToken(sessionV2);
					if (response != null) {
						sessionV2.renewSession(response);
					}
				}
			}

			// A null here means the last network call failed; the listener is told the status did
			// not change.
			if (response == null && m_interface != null)
				m_interface.onLogin(sessionV2.m_sessionStatus, sessionV2.m_sessionStatus, "");

			return null;
		}
	}
	/**
	 * Used by openSession with a long token; unlike RenewTokenTask, a failed request ends the
	 * session.
	 */
	private static class RequestShortTokenTask extends AsyncTask<String, Void, Void>
	{
		SessionV2 sessionV2;

		RequestShortTokenTask(SessionV2 session)
		{
			sessionV2 = session;
		}

		@Override
		protected Void doInBackground(String... _params) {

			TobitLoginNetV2 net = new TobitLoginNetV2();
			TobitLoginResponseV2 response;

			response = net.getShortToken(sessionV2);
			if (response != null) {
				sessionV2.renewSession(response);
			}
			else
			{
				// The old status is read before logout overwrites it, so the listener can see what
				// it changed from.
				SessionStatus oldStatus = sessionV2.m_sessionStatus;
				sessionV2.m_sessionStatus = SessionStatus.FORCE_LOGOUT;
				sessionV2.logout();

				if (m_interface != null)
					m_interface.onLogin(sessionV2.m_sessionStatus, oldStatus, "Failed to request ShortToken");
			}

			return null;
		}
	}
	//endregion
}
