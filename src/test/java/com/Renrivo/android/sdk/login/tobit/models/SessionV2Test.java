/*
 * Tests signing in, restoring and signing out a session against a local LoginServer stub, with
 * AsyncTask work run inline so each call has finished before its assertions. Each status change is
 * recorded as "STATUS message" in m_logins, and each value handed to an open callback in
 * m_callbacks. restart clears the session singleton, so the next getActiveSession rebuilds it only
 * from what Preferences stored, as a new start of the app would.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.stubs.LoginServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SessionV2Test {
    private final Context m_context = RuntimeEnvironment.getApplication();
    /**
     * Status changes in the order they happened, as "NEW_STATUS message".
     */
    private final List<String> m_logins = new ArrayList<>();
    /**
     * Values handed to openSession's callback; empty means it was never called.
     */
    private final List<Boolean> m_callbacks = new ArrayList<>();
    private LoginServer m_server;
    private SessionV2 m_session;

    @Before
    public void setUp() throws Exception {
        // Runs background tasks on the calling thread, so network work in the session is done when
        // the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // One alias "alice" with password "secret", and one accepted access token.
        m_server = new LoginServer(Map.of("alice", "secret"), Set.of("facebook-token"));
        // Points TobitLoginNetV2.getServerAddress at the stub, which it reads on each request.
        System.setProperty("tobit.login.server", m_server.getAddress());
        m_session = restart();
    }

    @After
    public void tearDown() {
        m_server.stop();
    }

    /** The session as a new start of the app finds it: only what Preferences stored stays. */
    private SessionV2 restart() throws Exception {
        // The singleton is private, so reflection clears it; without this the cached session would
        // be returned and nothing would be read back from the store.
        Field active = SessionV2.class.getDeclaredField("m_activeSession");
        active.setAccessible(true);
        active.set(null, null);
        return SessionV2.getActiveSession(m_context, (_new, _old, _message) -> m_logins.add(_new + " " + _message));
    }

    private void signIn(String _password) {
        // Null login type with alias and password, for location 7.
        m_session.openSession(null, "alice", _password, 7, m_callbacks::add);
    }

    private String lastLogin() {
        // Throws when nothing was logged yet.
        return m_logins.get(m_logins.size() - 1);
    }

    @Test
    public void signsInWithAliasAndPassword() {
        signIn("secret");

        assertEquals(List.of(true), m_callbacks);
        assertEquals("LOGGED_IN ShortToken renewed successfully", lastLogin());
        assertEquals(SessionStatus.LOGGED_IN, m_session.getSessionStatus());
        assertNotNull(m_session.getShortTokenData());
        // The server's max-age on the short token becomes the session's cache time.
        assertEquals(LoginServer.SHORT_TOKEN_MAX_AGE, m_session.getCacheConrol());
    }

    @Test
    public void wrongPasswordForcesLogout() {
        signIn("wrong");

        // A refused sign-in never calls the open callback.
        assertTrue(m_callbacks.isEmpty());
        // Contains rather than last, as more status changes may follow this one.
        assertTrue(m_logins.contains("FORCE_LOGOUT Failed to renew LongToken ERROR_UNAUTHORIZED"));
        assertEquals(SessionStatus.FORCE_LOGOUT, m_session.getSessionStatus());
        assertNull(m_session.getAlias());
    }

    @Test
    public void storesNoPasswordWhileServerIsDown() {
        // With the server stopped every request answers null.
        m_server.stop();
        signIn("secret");

        // The cast picks the String overload; null here means no password was stored.
        assertNull(Preferences.getPreference(m_context, "PASSWORD", (String) null));
    }

    @Test
    public void signsInWithAccessToken() {
        // The access-token path, which sends no alias or password.
        m_session.openSession(LoginTypes.Facebook, "facebook-token", 7, m_callbacks::add);

        assertEquals(List.of(true), m_callbacks);
        assertEquals(SessionStatus.LOGGED_IN, m_session.getSessionStatus());
        assertEquals(LoginTypes.Facebook, m_session.getLoginType());
    }

    @Test
    public void opensWithLongToken() {
        // The cast picks the String overload; without a token nothing is sent, and the status
        // stays NOT_LOGGED_IN.
        m_session.openSession(LoginTypes.Tobit, (String) null);
        assertEquals("NOT_LOGGED_IN No LongToken", lastLogin());

        // The server refuses an unknown token, which forces a logout and clears the long token.
        m_session.openSession(LoginTypes.Tobit, "unknown");
        assertEquals(SessionStatus.FORCE_LOGOUT, m_session.getSessionStatus());
        assertNull(m_session.getLongToken());

        signIn("secret");
        String longToken = m_session.getLongToken();
        // Logging out keeps the token valid on the server, so reopening with it signs in again.
        m_session.logout();
        m_session.openSession(LoginTypes.Tobit, longToken);
        assertEquals(SessionStatus.LOGGED_IN, m_session.getSessionStatus());

        // Now the short-token request fails, which forces a logout.
        m_server.stop();
        m_session.openSession(LoginTypes.Tobit, longToken);
        assertEquals("FORCE_LOGOUT Failed to request ShortToken", lastLogin());
    }

    @Test
    public void restoresAndRenewsShortToken() throws Exception {
        signIn("secret");
        String shortToken = m_session.getShortToken();

        SessionV2 restored = restart();

        assertEquals(SessionStatus.LOGGED_IN, restored.getSessionStatus());
        assertEquals(m_session.getLongToken(), restored.getLongToken());
        // Restoring asks for a new short token instead of reusing the stored one.
        assertNotEquals(shortToken, restored.getShortToken());
    }

    @Test
    public void restoresPastMaxAgeWithNewLongToken() throws Exception {
        signIn("secret");
        // Backdates the long token by 25 hours, 90,000,000 ms, so the restore sees it as past its
        // age.
        Preferences.setPreference(m_context, "LONG_TOKEN_DATE", System.currentTimeMillis() - 25 * 60 * 60 * 1000L);

        SessionV2 restored = restart();

        assertEquals(SessionStatus.LOGGED_IN, restored.getSessionStatus());
        // Past that age the restore signs in with a new long token.
        assertNotEquals(m_session.getLongToken(), restored.getLongToken());
    }

    @Test
    public void signOutClearsSessionAndStore() throws Exception {
        signIn("secret");
        m_session.clearSession();

        assertNull(m_session.getShortToken());
        assertNull(m_session.getLongToken());
        SessionV2 restored = restart();
        assertEquals(LoginTypes.None, restored.getLoginType());
        assertNull(restored.getLongToken());
        assertNull(restored.getShortToken());
        // -1 is the location of a store with nothing in it.
        assertEquals(-1, restored.getLocationID());
    }

    private static ArrayList<UACGroup> groups(String _json) {
        return new Gson().fromJson(_json, new TypeToken<ArrayList<UACGroup>>(){}.getType());
    }

    @Test
    public void keepsUACGroups() throws Exception {
        m_session.setUACGroups(groups("[{groupID:5, active:true}]"));
        // Before sign-in the groups are not kept, so the getter gives null.
        assertNull(m_session.getUACGroups());

        signIn("secret");
        m_session.setUACGroups(groups("[{groupID:1, active:true}, {groupID:5, active:true}]"));
        // Active group IDs in order with -1 appended: [1, 5] gives [1, 5, -1].
        assertEquals(List.of(1, 5, -1), m_session.getEnabledUACGroupIDs());

        SessionV2 restored = restart();
        // After restart group 5 is still listed and group 1 no longer is.
        assertEquals(List.of(5, -1), restored.getEnabledUACGroupIDs());

        restored.setUACGroups(groups("[{groupID:1}, {groupID:5}]"));
        // Groups without active flags keep 5 enabled and 1 off, as stored.
        assertEquals(List.of(5, -1), restored.getEnabledUACGroupIDs());
    }
}
