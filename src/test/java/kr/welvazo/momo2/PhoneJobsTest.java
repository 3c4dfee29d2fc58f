/*
 * Checks the phone-side jobs on a launched MainActivity: a spoken command with its spoken reply
 * and the colours of the two speech toggles, listing stored SMS through a content provider, Wi-Fi
 * scan and join through the activity's onEvent, the notifications tab with its badge count, and
 * the dialog on back. Timing rests on the main looper, advanced by tick or run by idle, and the
 * system services are driven through Robolectric's shadows.
 */
package kr.welvazo.momo2;

import static kr.welvazo.momo2.MainActivityTest.idle;
import static kr.welvazo.momo2.MainActivityTest.launch;
import static kr.welvazo.momo2.MainActivityTest.rowOf;
import static kr.welvazo.momo2.MainActivityTest.rows;
import static kr.welvazo.momo2.MainActivityTest.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.welvazo.global.Global;
import kr.welvazo.global.onEvent;

/** Jobs 10, 12, 13 and 15: speech, the SMS list and Wi-Fi, the notifications tab and exit. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    /** The phone's SMS store. */
    public static class SmsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets the provider be set up under the sms authority.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Every query gets this one row, whatever the selection or order; its six values fill
            // the columns of the projection in order.
            cursor.addRow(new Object[] {7, 1, "010-5555-6666", 0, 1700000000000L, "택배 도착"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Advances the main looper by ms of looper time, running the timers due by then.
     */
    static void tick(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void spokenCommandRunsAndRepliesAreSpoken() {
        MainActivity activity = launch();
        TextView tb7 = activity.findViewById(R.id.tb7);
        TextView tb8 = activity.findViewById(R.id.tb8);
        tick(1000);
        // After a second, listening has started and tb7 turns red.
        assertEquals(Color.RED, tb7.getCurrentTextColor());   // listening

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("모모")));
        // The recognizer is handed the phrase 모모, as if it had been heard.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
        assertEquals("음성 : 모모", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        // Once a result comes in, tb7 goes blue until listening starts again.
        assertEquals(Color.BLUE, tb7.getCurrentTextColor());
        // The reply is spoken within 500 ms, and tb8 is red while speaking.
        tick(500);
        assertEquals("예 모모 입니다.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(Color.RED, tb8.getCurrentTextColor());   // speaking
        // The queue-done broadcast sets tb8 back to blue.
        activity.sendBroadcast(new Intent("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED"));
        idle();
        assertEquals(Color.BLUE, tb8.getCurrentTextColor());

        // tb7 turns listening off (black) and back on (blue).
        tb7.performClick();
        assertEquals(Color.BLACK, tb7.getCurrentTextColor());
        tb7.performClick();
        assertEquals(Color.BLUE, tb7.getCurrentTextColor());
        // tb8 turns speech off, which also stops the engine, and then back on.
        tb8.performClick();
        assertEquals(Color.BLACK, tb8.getCurrentTextColor());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        tb8.performClick();
        assertEquals(Color.BLUE, tb8.getCurrentTextColor());
    }

    @Test
    public void smsListAndWifiScanAndJoin() {
        // The provider is registered before launch so the SMS listing finds it.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        MainActivity activity = launch();
        // ev is the activity's private onEvent, called here as the list rows would call it.
        onEvent ev = ReflectionHelpers.getField(activity, "ev");

        ev.onClick(new String[] {"sms", "", ""}, null, 0);
        // The listing is written to the log under the tag maluchi, one entry per message, with its
        // address.
        assertTrue(ShadowLog.getLogsForTag("maluchi").get(0).msg.contains("address:010-5555-6666"));

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager radio = shadowOf(wifi);
        ScanResult found = new ScanResult();
        found.SSID = "office-ap";
        found.level = -50;
        radio.setScanResults(Arrays.asList(found));
        // The scan command registers the receiver; the broadcast then makes it add a row for each
        // result.
        ev.onClick(new String[] {"wifi", "", "scan"}, null, 0);
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        ListView home = activity.findViewById(R.id.mList);
        assertTrue(rowOf(home, "wifi:office-ap -50dBm") > 0);

        ev.onClick(new String[] {"wifi", "", "reconnect", "office-ap"}, null, 0);
        // The row reports true, so adding, enabling and reconnecting all succeeded.
        assertTrue(rowOf(home, "wifi 연결:office-ap true") > 0);
        // The second value is the flag passed to enableNetwork, true here.
        assertTrue(radio.getLastEnabledNetwork().second);
        assertEquals("\"office-ap\"", radio.getWifiConfiguration(radio.getLastEnabledNetwork().first).SSID);
    }

    @Test
    public void notificationsTabLowersTheBadgeAndListsMessages() {
        MainActivity activity = launch();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_notifications);   // nothing stored yet
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // With nothing stored, the badge sent on opening the tab is 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));

        Global.writeMomo("BADGE", "COUNT", "3");
        // A message entry is title SSP2 value, then SSP1, then text SSP2 value.
        Global.iniFileWrite("title" + Global.SSP2 + "공지" + Global.SSP1 + "text" + Global.SSP2 + "점검 안내", "message.ini");
        navigation.setSelectedItemId(R.id.navigation_notifications);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Opening the tab lowers the count from 3 to 2, sends that as the badge and stores it.
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
        assertEquals("2", Global.readMomo("BADGE", "COUNT", ""));
        List<ItemData> messages = rows((ListView) activity.findViewById(R.id.mList));
        // The stored message is shown as the last row.
        assertEquals("공지", messages.get(messages.size() - 1).strTitle);
        assertEquals("점검 안내", messages.get(messages.size() - 1).strData);
    }

    @Test
    public void backAsksBeforeEnding() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The neutral button closes the dialog without finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
