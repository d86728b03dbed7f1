package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.Renrivo.android.stubs.BleSetupDevice;
import com.Renrivo.android.stubs.LoginServer;
import com.Renrivo.android.stubs.Printer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's start under Robolectric: starts the stand-ins with the state in stubs/state.json,
 * launches the launcher activity through the launcher intent, plays the page's part by sending
 * the page calls in the file that -Dcalls names (one a line: the call's name, a space, its JSON
 * parameters), and prints every script that the app evaluates in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.ScriptWebView.class)
public class Start {

    /** Keeps every script that the app evaluates in the page. */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        public static final List<String> s_scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String _script, ValueCallback<String> _callback) {
            s_scripts.add(_script);
        }
    }

    /** The stand-ins' state, as stubs/state.json writes it. */
    private static class State {
        Printer printer = new Printer();
        List<BleSetupDevice> setupDevices = new ArrayList<>();
        List<String> bondedDevices = new ArrayList<>();
    }

    @Test
    public void start() throws Exception {
        State state = new Gson().fromJson(Files.readString(Paths.get("stubs/state.json")), State.class);
        Printer.s_printer = state.printer;
        BleSetupDevice.s_inRange = state.setupDevices;
        setBondedDevices(state.bondedDevices);
        LoginServer loginServer = new LoginServer(Map.of(), Set.of());
        System.setProperty("tobit.login.server", loginServer.getAddress());

        MainActivity activity = launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            String[] call = line.trim().split(" ", 2);
            if (call.length == 2) {
                send(activity, call[0], call[1]).forEach(System.out::println);
            }
        }
        loginServer.stop();
    }

    /** Launches the launcher activity through the launcher intent, as the device's launcher does. */
    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** The page's side of the app's JavaScript interface. */
    static MainActivity page(MainActivity _activity) {
        WebView webView = (WebView) ((ViewGroup) _activity.findViewById(android.R.id.content)).getChildAt(0);
        return (MainActivity) shadowOf(webView).getJavascriptInterface("app");
    }

    /** Sends a page call as the page does, and gives the scripts that the app evaluates for it. */
    static List<String> send(MainActivity _activity, String _name, String _parameters) {
        ScriptWebView.s_scripts.clear();
        page(_activity).pageCall(_name, _parameters);
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(ScriptWebView.s_scripts);
    }

    /** Makes these devices the ones that Android's BluetoothAdapter has bonded. */
    static void setBondedDevices(List<String> _macs) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (String mac : _macs) {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            shadowOf(device).setCreatedBond(true);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }
}
