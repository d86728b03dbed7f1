package com.Renrivo.android.sdk.login.tobit.models.json.response;

/**
 * The login server's answer: its status, the token it issued, and how many seconds that token may
 * be cached.
 */
public class TobitLoginResponseV2 {
	private ResponseStatusCode m_status;
	private String m_token;
	private long m_cacheControl;

	public TobitLoginResponseV2(ResponseStatusCode _status, String _token, long _cacheControl) {
		m_status = _status;
		m_token = _token;
		m_cacheControl = _cacheControl;
	}

	public ResponseStatusCode getStatus() {
		return m_status;
	}

	public String getToken() {
		return m_token;
	}

	public long getCacheControl() {
		return m_cacheControl;
	}
}
