/*
 * Drives MainActivity through pageCall as the page does, with Start.send delivering a call and
 * returning the scripts evaluated in answer, which the tests compare exactly. A local LoginServer
 * stub and shared stub printer and BLE state stand behind the calls, and AsyncTask work runs
 * inline. The expected scripts show the JSON the call classes send back, such as the status values
 * of a BLE scan and the state data of the Spotify player.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.Start.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.action.general.BarforcePrintStatusCall.PrintStatusResult.PrintJobError;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.stubs.BleSetupDevice;
import com.Renrivo.android.stubs.LoginServer;
import com.Renrivo.android.stubs.Printer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.ScriptWebView.class)
public class MainActivityTest {
    private LoginServer m_server;
    private MainActivity m_activity;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An alias and password only; no access token is accepted.
        m_server = new LoginServer(Map.of("alice", "secret"), Set.of());
        System.setProperty("tobit.login.server", m_server.getAddress());
        m_activity = Start.launch();
    }

    @After
    public void tearDown() {
        m_server.stop();
    }

    private SessionV2 signedIn() {
        // Clears any stored session first, so each sign-in starts from an empty store.
        SessionV2.getActiveSession(m_activity).clearSession();
        SessionV2 session = SessionV2.getActiveSession(m_activity.getApplicationContext());
        // A null callback, as these tests check the session rather than the answer.
        session.openSession(null, "alice", "secret", 7, null);
        return session;
    }

    /** The value that a script hands to its callback. */
    private static JsonObject answer(String _script) {
        // Strips the callback name and its closing parenthesis: "onState({...})" gives "{...}"; it
        // assumes the first "(" ends the name and the script ends with ")".
        return JsonParser.parseString(_script.substring(_script.indexOf('(') + 1, _script.length() - 1)).getAsJsonObject();
    }

    @Test
    public void printStatus() {
        Printer.s_printer.status = 1;
        // Error type 2, code 17 and the text are arbitrary values that the expected JSON repeats.
        Printer.s_printer.error = new PrintJobError(2, 17, "paper out");

        assertEquals(List.of("onStatus({\"status\":1,\"error\":{\"errorType\":2,\"errorCode\":17,\"exception\":\"paper out\"}})"),
                send(m_activity, "BarforcePrintStatus", "{callback:'onStatus'}"));
        // Without a callback name the call answers nothing.
        assertEquals(List.of(), send(m_activity, "BarforcePrintStatus", "{}"));
    }

    @Test
    public void bleWifiScan() {
        // One setup device in range, with one access point.
        BleSetupDevice.s_inRange = new Gson().fromJson("[{key:'setup-1', wlanMacAddress:'02:00:00:00:00:01', accessPoints:[{ssid:'Office', rssi:-48}]}]",
                new TypeToken<List<BleSetupDevice>>(){}.getType());

        // One script per access point with status 0, then status 1 when the scan finishes.
        assertEquals(List.of("onScan({\"accessPoint\":{\"ssid\":\"Office\",\"rssi\":-48},\"wifiScanStatus\":0,\"wlanMacAddress\":\"02:00:00:00:00:01\"})",
                        "onScan({\"wifiScanStatus\":1})"),
                send(m_activity, "BleWifiScan", "{enabled:true, setupKey:'setup-1', callback:'onScan'}"));
        // An unknown key answers status 3 alone.
        assertEquals(List.of("onScan({\"wifiScanStatus\":3})"),
                send(m_activity, "BleWifiScan", "{enabled:true, setupKey:'other', callback:'onScan'}"));

        // Starts a scan directly, so the following call with enabled false stops it and answers
        // nothing.
        Start.page(m_activity).pageCall("BleWifiScan", "{enabled:true, setupKey:'setup-1', callback:'onScan'}");
        assertEquals(List.of(), send(m_activity, "BleWifiScan", "{enabled:false}"));
    }

    @Test
    public void bluetoothPair() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The shadow's createBond then reports success.
        shadowOf(device).setCreatedBond(true);

        assertEquals(List.of("onPair({\"operationSucceed\":true})"),
                send(m_activity, "BluetoothPair", "{connect:true, mac:'00:11:22:33:44:55', callback:'onPair'}"));
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        // The same call with connect false unpairs the same address.
        assertEquals(List.of("onPair({\"operationSucceed\":true})"),
                send(m_activity, "BluetoothPair", "{connect:false, mac:'00:11:22:33:44:55', callback:'onPair'}"));
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    }

    @Test
    public void bluetoothUnpairAll() {
        Start.setBondedDevices(List.of("00:11:22:33:44:55", "00:11:22:33:44:66"));

        // unpairAll needs no address and answers true once each removal succeeded.
        assertEquals(List.of("onPair({\"operationSucceed\":true})"),
                send(m_activity, "BluetoothPair", "{connect:false, unpairAll:true, callback:'onPair'}"));
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
        }
    }

    @Test
    public void browserLogin() {
        SessionV2 session = signedIn();

        send(m_activity, "ChaynsLocationBrowserLogin", "{}");

        Intent intent = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertTrue(uri.toString().startsWith(m_server.getAddress()));
        // 7 is the location that signedIn opens.
        assertEquals("7", uri.getQueryParameter("locationId"));
        assertEquals(session.getShortToken(), uri.getQueryParameter("token"));
    }

    @Test
    public void displayBrightness() {
        send(m_activity, "DisplayBrightness", "{value:40}");

        // 40 percent becomes 0.4.
        assertEquals(0.4f, m_activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void enableAdminSwitch() {
        SessionV2 session = signedIn();
        // Groups without active flags, so neither starts enabled.
        session.setUACGroups(new Gson().fromJson("[{groupID:1}, {groupID:5}]", new TypeToken<ArrayList<UACGroup>>(){}.getType()));

        send(m_activity, "EnableAdminSwitch", "{enabled:true}");
        // Only group 1 turns on; -1 is appended to the IDs.
        assertEquals(List.of(1, -1), session.getEnabledUACGroupIDs());
        send(m_activity, "EnableAdminSwitch", "{enabled:false}");
        assertEquals(List.of(-1), session.getEnabledUACGroupIDs());
    }

    @Test
    public void isPTREnabled() {
        assertEquals(List.of("onPTR({\"enabled\":true})"), send(m_activity, "IsPTREnabled", "{callback:'onPTR'}"));

        // commit writes synchronously to the same "slitte" file, so the next call reads false.
        m_activity.getSharedPreferences("slitte", Context.MODE_PRIVATE).edit().putBoolean("PTR_ENABLED", false).commit();
        assertEquals(List.of("onPTR({\"enabled\":false})"), send(m_activity, "IsPTREnabled", "{callback:'onPTR'}"));
        assertEquals(List.of(), send(m_activity, "IsPTREnabled", "{}"));
    }

    @Test
    public void unknownCallOrBrokenJsonIsDropped() {
        // An unknown call name and malformed JSON each give no answer.
        assertEquals(List.of(), send(m_activity, "NoSuchThing", "{callback:'onPTR'}"));
        assertEquals(List.of(), send(m_activity, "IsPTREnabled", "{callback:"));

        // After dropped calls the activity still answers.
        assertEquals(1, send(m_activity, "IsPTREnabled", "{callback:'onPTR'}").size());
    }

    /** Sends a Spotify call and gives the data of each state that the player reports for it. */
    private List<JsonObject> spotify(String _name, String _parameters) {
        List<JsonObject> states = new ArrayList<>();
        for (String script : send(m_activity, _name, _parameters)) {
            // The data object of each state report.
            states.add(answer(script).getAsJsonObject("data"));
        }
        return states;
    }

    private void initSpotify() {
        // Setting the callbacks before init lets init's state report reach the page.
        send(m_activity, "SpotifySetCallbacks", "{state:'onState', error:'onError'}");
        send(m_activity, "SpotifyInit", "{clientId:'id', clientName:'slitte'}");
    }

    @Test
    public void spotifySetCallbacksReportsRefusedCommands() {
        // Only an error callback, so no state reports are evaluated.
        send(m_activity, "SpotifySetCallbacks", "{error:'onError'}");

        List<String> scripts = send(m_activity, "SpotifyPlay", "{uri:'spotify:track:1'}");
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0).startsWith("onError("));
        // Play before init is refused through the error callback, with the same text in message
        // and error.detailMessage.
        assertEquals("play refused: the player is not initialised", answer(scripts.get(0)).get("message").getAsString());
        assertEquals("play refused: the player is not initialised", answer(scripts.get(0)).getAsJsonObject("error").get("detailMessage").getAsString());
    }

    @Test
    public void spotifyInit() {
        send(m_activity, "SpotifySetCallbacks", "{state:'onState'}");

        List<String> scripts = send(m_activity, "SpotifyInit", "{clientId:'id', clientName:'slitte'}");
        assertEquals(1, scripts.size());
        // Init reports event 0 with playing false.
        assertEquals(0, answer(scripts.get(0)).get("eventId").getAsInt());
        assertEquals(false, answer(scripts.get(0)).getAsJsonObject("data").get("playing").getAsBoolean());
    }

    @Test
    public void spotifyPlay() {
        initSpotify();

        JsonObject state = spotify("SpotifyPlay", "{uri:'spotify:track:1', index:2, startMs:1500}").get(0);
        assertEquals("spotify:track:1", state.get("uri").getAsString());
        assertEquals(2, state.get("index").getAsInt());
        // startMs comes back as the position.
        assertEquals(1500, state.get("position").getAsLong());
        assertTrue(state.get("playing").getAsBoolean());
    }

    @Test
    public void spotifyPauseAndResume() {
        initSpotify();
        spotify("SpotifyPlay", "{uri:'spotify:track:1', index:2}");

        assertEquals(false, spotify("SpotifyPause", "{}").get(0).get("playing").getAsBoolean());
        // A play without a uri resumes the paused track: playing turns true and the index stays 2,
        // not 5.
        JsonObject state = spotify("SpotifyPlay", "{index:5}").get(0);
        assertTrue(state.get("playing").getAsBoolean());
        assertEquals(2, state.get("index").getAsInt());
    }

    @Test
    public void spotifyModifyQueue() {
        initSpotify();

        // Without a position the track is appended; position 0 then puts track 2 in front.
        spotify("SpotifyModifyQueue", "{track:{uri:'spotify:track:1'}}");
        JsonObject state = spotify("SpotifyModifyQueue", "{track:{uri:'spotify:track:2'}, position:0}").get(0);
        assertEquals("[\"spotify:track:2\",\"spotify:track:1\"]", state.get("queue").toString());

        // Removal goes by uri, leaving track 1.
        state = spotify("SpotifyModifyQueue", "{track:{uri:'spotify:track:2'}, remove:true}").get(0);
        assertEquals("[\"spotify:track:1\"]", state.get("queue").toString());
        // A call without a track gives no state report.
        assertEquals(List.of(), spotify("SpotifyModifyQueue", "{position:0}"));
    }

    @Test
    public void spotifySetConfig() {
        initSpotify();

        // One call with three settings gives three reports, in the order volume, mono, fade.
        List<JsonObject> states = spotify("SpotifySetConfig", "{volume:40, mono:true, fadeDuration:300}");
        assertEquals(3, states.size());
        assertEquals(40, states.get(0).get("volume").getAsInt());
        assertTrue(states.get(1).get("mono").getAsBoolean());
        assertEquals(300, states.get(2).get("fade").getAsLong());
    }
}
