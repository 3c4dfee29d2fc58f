/*
 * Wraps the system WifiManager to start scans and to join a network by SSID and passphrase, and
 * reports each step as a STR_LIST line through the onEvent given at construction. The first scan
 * registers a broadcast receiver, and later scans reuse it; it writes one line per scan result
 * with the SSID and signal level. Joining adds a configuration, disconnects, then enables and
 * reconnects, and reports whether all of it succeeded.
 */
package kr.welvazo.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Scans for Wi-Fi networks and joins one; what it finds and does goes to the onEvent as STR_LIST
 * lines.
 */
public class gWifi {
    private Context mContext;
    private onEvent mEv;
    private WifiManager wifiManager;
    private BroadcastReceiver m_br = null;

    public gWifi(Context context, onEvent event) {
        mContext = context;
        mEv = event;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // 스캔 결과는 SCAN_RESULTS_AVAILABLE_ACTION 방송으로 온다
    public void wifiScan() {
        // The receiver is registered only once, so each scan-done broadcast is reported once, not
        // once per call to wifiScan.
        if (m_br == null) {
            m_br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (ScanResult result : wifiManager.getScanResults()) {
                        addListMessage("wifi:" + result.SSID + " " + result.level + "dBm");
                    }
                }
            };
            mContext.registerReceiver(m_br, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // startScan only says whether the request was accepted, e.g. "wifi 검색:true"; the networks
        // are listed later by the receiver.
        addListMessage("wifi 검색:" + wifiManager.startScan());
    }

    public void reConnect(String ssid, String password) {
        WifiConfiguration conf = new WifiConfiguration();
        // SSID and key are wrapped in double quotes, the form WifiConfiguration takes for text
        // values; PhoneJobsTest reads back "\"office-ap\"".
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = "\"" + password + "\"";
        int netId = wifiManager.addNetwork(conf);
        wifiManager.disconnect();
        // ret is true only if addNetwork gave an id other than -1 and both enableNetwork and
        // reconnect succeed. && stops at the first failure, so a failed add skips the other two
        // calls, while disconnect has already run.
        boolean ret = netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
        addListMessage("wifi 연결:" + ssid + " " + ret);
    }

    private void addListMessage(String msg) {
        mEv.onMessage(Global.MessageType.STR_LIST, msg);
    }
}
