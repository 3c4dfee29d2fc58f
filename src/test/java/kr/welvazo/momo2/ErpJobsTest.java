/*
 * Drives MainActivity against a local ERP server built from stubs/erp.sql, using the same taps and
 * typed commands a user gives, and checks what is spoken, shown and sent back. Each test starts a
 * new server and activity and turns listening off, and each saves a server row. tearDown drops any
 * connection still wanted and then closes the server. Replies come in on socket threads, so every
 * check that depends on them goes through waitFor, which advances the main looper and sleeps until
 * the condition holds.
 */
package kr.welvazo.momo2;

import static kr.welvazo.momo2.MainActivityTest.clickRow;
import static kr.welvazo.momo2.MainActivityTest.launch;
import static kr.welvazo.momo2.MainActivityTest.rowOf;
import static kr.welvazo.momo2.MainActivityTest.shown;
import static kr.welvazo.momo2.MainActivityTest.spoken;
import static kr.welvazo.momo2.MainActivityTest.waitFor;
import static kr.welvazo.momo2.ServerFormTest.registerServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.telephony.SmsManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.time.Duration;

import erp.ErpServer;
import kr.welvazo.global.Global;

/** Jobs 4-8 and 11 through the ERP server stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ErpJobsTest {
    static final String DONE = "테스트서버와 연결이 완료되었습니다.";
    ErpServer erp;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed here, and connect() reads the port in use from erp.port(). The password
        // 1234 is the one login accepts, so connect("1234") succeeds and any other password is
        // refused.
        erp = new ErpServer(0, "momo", "admin", "1234", Global.SEC, "stubs/erp.sql");
        activity = launch();
        // listening off: no recognizer results come here to end a listening turn
        activity.findViewById(R.id.tb7).performClick();
    }

    @After
    public void tearDown() throws Exception {
        // reConnect is still true when a test leaves a connection wanted; tapping tb9 ends it, so
        // the app's socket does not outlive the server closed next.
        if (Global.reConnect) activity.findViewById(R.id.tb9).performClick();
        erp.close();
    }

    /** Whether the app's socket thread has reported the connection as open. */
    boolean connected() {
        // Reads the private mConnected flag of the activity's moasocket field by reflection;
        // renaming either field breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "moasocket"), "mConnected");
    }

    ListView home() {
        return activity.findViewById(R.id.mList);
    }

    ListView table() {
        // The table area has its own list with the same id mList, so it is looked up inside
        // linearLayout.
        return activity.findViewById(R.id.linearLayout).findViewById(R.id.mList);
    }

    /** Saves a server row for the stand-in, as a user does in the form, and taps it. */
    void connect(String pw) {
        // Loopback host and the server's port, so the row points at this test's server.
        registerServer(activity, "테스트", "", "127.0.0.1", String.valueOf(erp.port()), "admin", pw);
        // Tapping the row's title starts the connection; DONE is spoken once the login succeeds.
        clickRow(home(), rowOf(home(), "테스트"), R.id.textTitle);
    }

    void search(String row, final String title) {
        clickRow(home(), rowOf(home(), row), R.id.textTitle);
        // A search is finished once the top text shows its title, e.g. 고객내역 for 거래처 검색.
        waitFor(() -> shown(activity, R.id.textTop).equals(title));
    }

    int count(String text) {
        int n = 0;
        // Counts exact matches, so a phrase spoken twice, such as DONE after a reconnect, gives 2.
        for (String s : spoken()) if (s.equals(text)) n++;
        return n;
    }

    /** A view of a table row as its adapter draws it. */
    TextView cell(int pos, int id) {
        // getView gets no recycled view, so the row is drawn fresh even when it is off screen.
        return table().getAdapter().getView(pos, null, table()).findViewById(id);
    }

    @Test
    public void connectLogInToggleAndRefuseAWrongPassword() {
        connect("1234");
        waitFor(() -> count(DONE) == 1);
        TextView tb9 = activity.findViewById(R.id.tb9);

        // The first tap on tb9 disconnects: its text turns black and the socket reports closed.
        tb9.performClick();
        waitFor(() -> tb9.getCurrentTextColor() == Color.BLACK && !connected());
        tb9.performClick();
        // A second tap logs in again, and DONE is spoken a second time.
        waitFor(() -> count(DONE) == 2);
        // A third tap disconnects again before the wrong-password attempt.
        tb9.performClick();

        // The row is registered again with a password the server refuses, so the app speaks the
        // closing message, tb9 turns black and reConnect ends false, and tearDown does not tap
        // tb9.
        connect("틀림");
        waitFor(() -> spoken().contains("테스트서버와 연결이 종료됩니다."));
        waitFor(() -> tb9.getCurrentTextColor() == Color.BLACK);
        assertFalse(Global.reConnect);
    }

    @Test
    public void searchNextPageRecordAndCall() {
        connect("1234");
        waitFor(() -> count(DONE) == 1);

        // job 5: a search shows the first 30 rows
        search("거래처 검색", "고객내역");
        // The bottom text is the loaded row count, so 30건 means one page came back.
        assertEquals("30건", shown(activity, R.id.textBottom));
        waitFor(() -> spoken().contains("30건의 고객내역이 검색되었습니다."));
        assertEquals("거래처01", cell(0, R.id.textA1).getText().toString());
        assertEquals("123-45-00001", cell(0, R.id.textB2).getText().toString());

        // job 8: a tel: value dials its digits
        cell(0, R.id.textA2).performClick();
        MainActivityTest.idle();
        // The tap starts ACTION_DIAL rather than placing the call; getNextStartedActivity gives
        // the intent the activity started.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:025550001", dial.getDataString());

        // job 6: stopping at the last row asks for the next page
        table().setSelection(29);
        // Row 29 is the 30th and last row; the wait lets layout make it the last visible one.
        waitFor(() -> table().getLastVisiblePosition() == 29);
        // No real scroll happens here, so the list's own scroll listener is fetched by reflection
        // and told that scrolling stopped, which is what sends the next-page request.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(table(), "mOnScrollListener");
        scroll.onScrollStateChanged(table(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds 5 rows: 30 + 5 = 35, so the last row is at index 34.
        waitFor(() -> shown(activity, R.id.textBottom).equals("35건"));
        assertEquals("거래처35", cell(34, R.id.textA1).getText().toString());

        // job 7: a 매출 row opens the record with its line items; [아래] moves to the next
        search("매출 검색", "매출내역");
        cell(0, R.id.textA1).performClick();
        waitFor(() -> shown(activity, R.id.textTop).equals("매출선택"));
        // 1 / 2 means the opened record is the first of the two 매출 rows.
        assertEquals("1 / 2", shown(activity, R.id.textBottom));
        // Row 0 of a record view is its title row, so row 1 is the first line item.
        assertEquals("기판", cell(1, R.id.textA1).getText().toString());
        ListView record = table();
        // The move entries come last, so the final adapter row is [아래].
        int down = record.getAdapter().getCount() - 1;
        record.getAdapter().getView(down, null, record).findViewById(R.id.textTitle).performClick();
        waitFor(() -> shown(activity, R.id.textBottom).equals("2 / 2"));
        assertEquals("저항", cell(1, R.id.textA1).getText().toString());
        // an item with no name and size of its own shows the product's
        assertEquals("콘덴서", cell(2, R.id.textA1).getText().toString());
    }

    @Test
    public void everySearchAndLineItemQueryRunsOnTheSchema() {
        connect("1234");
        waitFor(() -> count(DONE) == 1);
        // The labels follow the order of Global.moa_Data, so index i pairs a home row with its
        // category, and the expected title is that category plus 내역.
        String[] rows = {"거래처", "상품", "전화", "서비스", "매출", "매입", "견적서", "주문서",
                "매출세금계산서", "매입세금계산서", "매출계산서", "매입계산서"};
        for (int i = 0; i < rows.length; i++) {
            search(rows[i] + " 검색", Global.moa_Data[i] + "내역");
            assertTrue(rows[i], table().getAdapter().getCount() > 0);
            // Every row is drawn once, so each column of each result goes through the table
            // adapter.
            for (int p = 0; p < table().getAdapter().getCount(); p++) cell(p, R.id.textA1);
            // Indexes 4 to 7 are 매출, 매입, 견적서 and 주문서, the categories whose records have line
            // items.
            if (i >= 4 && i <= 7) {
                cell(0, R.id.textA1).performClick();
                waitFor(() -> shown(activity, R.id.textTop).endsWith("선택"));
                // title row, at least one line item, then the move entries
                View line = table().getAdapter().getView(1, null, table());
                assertTrue(rows[i], ((TextView) line.findViewById(R.id.textA1)).getText().length() > 0);
            }
        }
    }

    @Test
    public void smsOrderIsSentAndItsResultReported() throws Exception {
        connect("1234");
        waitFor(() -> count(DONE) == 1);
        // the phone's SMS service, which SmsManager asks for its subscription
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false
                        : method.getName().equals("asBinder") ? new Binder() : null);
        // Registered as the isms service so SmsManager.getDefault() finds it; the shadow then
        // records each message handed to it.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());

        // erp.sms has the server send the app an SMS order and returns that order's id, which the
        // report back must carry.
        String order = erp.sms("010-1111-2222", "안녕하세요");
        waitFor(() -> radio.getLastSentTextMessageParams() != null);
        assertEquals("010-1111-2222", radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("안녕하세요", radio.getLastSentTextMessageParams().getText());
        Intent sent = shadowOf(radio.getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
        // The sent intent is broadcast as an ordered broadcast with RESULT_OK, as the radio does
        // after a send, so the app's receiver sees that result code.
        activity.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        waitFor(() -> erp.received.contains("SMS\u0011" + order + "\u0011RETURN\u0011RESULT_OK\u0011*"));

        // past 70 characters the text goes in parts
        String longText = new String(new char[80]).replace('\0', '가');
        erp.sms("010-3333-4444", longText);
        waitFor(() -> radio.getLastSentMultipartTextMessageParams() != null);
        assertEquals("010-3333-4444", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // More than one part shows the text was split, not sent as one message.
        assertTrue(radio.getLastSentMultipartTextMessageParams().getParts().size() > 1);
    }

    @Test
    public void typedCommands() {
        // The row is saved but not tapped; connecting is left to the typed command.
        registerServer(activity, "테스트", "", "127.0.0.1", String.valueOf(erp.port()), "admin", "1234");
        MenuBuilder menu = new MenuBuilder(activity);
        // The options menu is built by hand to reach the SearchView; setQuery with submit true
        // runs the text as a command, as pressing search does.
        activity.onCreateOptionsMenu(menu);
        SearchView box = (SearchView) menu.findItem(R.id.search).getActionView();

        box.setQuery("연결 신규", true);
        // 연결 신규 starts registering a new server, so the prompt for its name shows up as a home
        // row.
        assertTrue(rowOf(home(), "신규 등록 명칭을 말하세요.") > 0);
        box.setQuery("연결 테스트", true);
        waitFor(() -> count(DONE) == 1);

        box.setQuery("검색 거래처", true);
        waitFor(() -> shown(activity, R.id.textBottom).equals("30건"));
        // 다음 asks for the next page: 30 + 5 = 35 rows.
        box.setQuery("다음", true);
        waitFor(() -> shown(activity, R.id.textBottom).equals("35건"));

        box.setQuery("검색 상품", true);
        waitFor(() -> shown(activity, R.id.textBottom).equals("3건"));
        assertEquals("상품내역", shown(activity, R.id.textTop));
        box.setQuery("선택 2", true);
        // 선택 2 opens the second of the 3 products, so the bottom reads 2 / 3.
        waitFor(() -> shown(activity, R.id.textBottom).equals("2 / 3"));
        assertEquals("상품선택", shown(activity, R.id.textTop));
        box.setQuery("아래", true);
        waitFor(() -> shown(activity, R.id.textBottom).equals("3 / 3"));
        box.setQuery("위", true);
        waitFor(() -> shown(activity, R.id.textBottom).equals("2 / 3"));
        box.setQuery("선택 일", true);
        // 선택 일 uses the Korean numeral for one and opens the first record.
        waitFor(() -> shown(activity, R.id.textBottom).equals("1 / 3"));

        // no command word: the last search again, with the phrase
        box.setQuery("저항", true);
        // Only one product matches the phrase, so 1건.
        waitFor(() -> shown(activity, R.id.textBottom).equals("1건"));
        assertEquals("저항", cell(0, R.id.textA1).getText().toString());

        box.setQuery("모모", true);
        // 모모 is answered aloud and brings back the home list, hiding the table area.
        waitFor(() -> count("예 모모 입니다.") == 1);
        assertEquals(View.VISIBLE, home().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
        box.setQuery("음성 오프", true);
        box.setQuery("모모", true);
        // With speech output off, the second 모모 is not spoken, so after a second of looper time
        // the count is still 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, count("예 모모 입니다."));
    }

    @Test
    public void tabsShowHomeTheLastTableAndRecord() {
        connect("1234");
        waitFor(() -> count(DONE) == 1);
        search("상품 검색", "상품내역");
        cell(1, R.id.textA1).performClick();
        waitFor(() -> shown(activity, R.id.textTop).equals("상품선택"));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // moa1 reopens the last table with its title and count, and moa2 reopens the last record
        // at its position.
        navigation.setSelectedItemId(R.id.moa1);
        assertEquals("상품내역", shown(activity, R.id.textTop));
        assertEquals("3건", shown(activity, R.id.textBottom));
        navigation.setSelectedItemId(R.id.moa2);
        assertEquals("상품선택", shown(activity, R.id.textTop));
        assertEquals("2 / 3", shown(activity, R.id.textBottom));
        // The dashboard and home tabs set the message text; home also shows the list again, with
        // the saved server row.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        TextView message = activity.findViewById(R.id.message);
        assertEquals("Dashboard", message.getText().toString());
        navigation.setSelectedItemId(R.id.navigation_home);
        assertEquals("Home", message.getText().toString());
        assertEquals(View.VISIBLE, home().getVisibility());
        assertTrue(rowOf(home(), "테스트") > 0);
    }
}
