package com.Renrivo.android.sdk.login.tobit.models.json;

import org.json.JSONObject;

/**
 * The JSON payload of a web token.
 */
public class WebTokenData {
	private boolean m_upperCase;

	public WebTokenData(JSONObject _payload) {
		m_upperCase = _payload.optBoolean("isUpperCase");
	}

	public boolean isUpperCase() {
		return m_upperCase;
	}
}
