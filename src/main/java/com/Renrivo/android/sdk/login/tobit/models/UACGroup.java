package com.Renrivo.android.sdk.login.tobit.models;

/**
 * A user access group of the signed-in user, kept as JSON with Gson. Group 1 is the admin group.
 */
public class UACGroup {
	private int groupID;
	private boolean active;

	public int getGroupID() {
		return groupID;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean _active) {
		active = _active;
	}
}
