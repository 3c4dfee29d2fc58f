/*
 * Starts MainActivity under Robolectric and checks its first home list and its search menu, with
 * and without the phone-state permission. Its static helpers, which ErpJobsTest and PhoneJobsTest
 * import, launch the activity, run or advance the main looper, read spoken and shown text, and
 * find, read and tap list rows through the list's own adapter.
 */
package kr.welvazo.momo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches MainActivity as the device does, Firebase's provider first. */
    static MainActivity launch() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.welvazo.momo2.firebaseinitprovider");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what the app has posted to its main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's timers tick and its socket threads answer until done, for at most 10 s. */
    static void waitFor(BooleanSupplier done) {
        // Each round advances 50 ms of looper time, which fires the app's posted timers, and then
        // sleeps 30 ms of real time so socket threads can answer. The loop stops as soon as done
        // holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After 300 rounds a condition that still fails ends the test here.
        assertTrue(done.getAsBoolean());
    }

    static List<String> spoken() {
        // Reads from the most recently created TextToSpeech, so it sees what the activity's engine
        // has spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Text of a view in the table / edit area. */
    static String shown(MainActivity activity, int id) {
        TextView view = activity.findViewById(R.id.linearLayout).findViewById(id);
        // A view that is not there reads as "", so waitFor conditions can be tested before the
        // table exists.
        return view == null ? "" : view.getText().toString();
    }

    /** Taps the view with viewId in the row at pos, as drawn by the list's own adapter. */
    static void clickRow(ListView list, int pos, int viewId) {
        // The row is drawn fresh by the adapter, whose getView sets the click listeners, so the
        // tap reaches the same onEvent as a tap on screen; idle then runs what the tap posted.
        list.getAdapter().getView(pos, null, list).findViewById(viewId).performClick();
        idle();
    }

    static int rowOf(ListView list, String title) {
        List<ItemData> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (title.equals(rows.get(i).strTitle)) return i;
        }
        // -1 when no row has the title.
        return -1;
    }

    static List<ItemData> rows(ListView list) {
        List<ItemData> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((ItemData) list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void startsAtHomeWithListAndSearchMenu() {
        MainActivity activity = launch();
        List<ItemData> rows = rows((ListView) activity.findViewById(R.id.mList));
        // Row 1 is the row for registering a new server.
        assertEquals("신규등록", rows.get(1).strData);
        List<String> searches = new ArrayList<>();
        for (ItemData row : rows) {
            // Kind 4 rows are the search commands, one per category, 12 in all.
            if (row.iGu == 4) searches.add(row.strTitle);
        }
        assertEquals(12, searches.size());
        assertEquals("거래처 검색", searches.get(0));
        assertEquals("매입계산서 검색", searches.get(11));
        assertEquals("message", rows.get(rows.size() - 1).strTitle);

        MenuBuilder menu = new MenuBuilder(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(menu.findItem(R.id.search).getActionView() instanceof SearchView);
    }

    @Test
    public void startsWithoutThePhoneStatePermission() {
        // The permission is denied before launch, and the home list must still be built.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        assertEquals("신규등록", rows((ListView) launch().findViewById(R.id.mList)).get(1).strData);
    }
}
