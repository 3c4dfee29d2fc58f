/*
 * Feeds command phrases to a Moa whose onEvent records each message type and value in two lists
 * kept side by side, and checks the messages Moa sends for choices, searches, speech words and
 * connecting. setUp clears the Global fields holding the last search category and command, so no
 * earlier phrase carries over.
 */
package kr.welvazo.momo2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.welvazo.global.Global;
import kr.welvazo.global.onEvent;

/** The rules of Moa's command words that typed and spoken commands rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoaTest {
    final List<Global.MessageType> types = new ArrayList<>();
    final List<Object> values = new ArrayList<>();
    Moa moa;

    @Before
    public void setUp() {
        Global.moaSearch = "";
        Global.mCmd = "";
        Global.mData = "";
        moa = new Moa(new onEvent() {
            public void onClick(View view, int position) {
            }

            public void onClick(String[] strCmd, View view, int position) {
            }

            public void onMessage(Global.MessageType type, Object obj) {
                types.add(type);
                values.add(obj);
            }
        });
    }

    /**
     * types and values grow together, so an index found in one fits the other; this gives the
     * value of the last message of the given type.
     */
    Object last(Global.MessageType type) {
        return values.get(types.lastIndexOf(type));
    }

    @Test
    public void choiceTakesDigitsOrKoreanNumeralsCountedFromOne() {
        moa.seekCommand("선택 12");
        // Choices are sent counted from 0: 12 gives "11", 이십삼 (23) gives "22" and 백 (100) gives
        // "99".
        assertEquals("11", last(Global.MessageType.SQL_EXE2));
        moa.seekCommand("선택 이십삼");
        assertEquals("22", last(Global.MessageType.SQL_EXE2));
        moa.seekCommand("선택 백");
        assertEquals("99", last(Global.MessageType.SQL_EXE2));
        // no number: the current record
        moa.seekCommand("선택");
        assertEquals("선택", last(Global.MessageType.SQL_EXE2));
    }

    @Test
    public void categoriesSearchTextAndTheLastSearch() {
        moa.seekCommand("세금 매출");
        // A short word picks the full category: 세금 with 매출 gives 매출세금계산서, and 계산 with 매입 gives
        // 매입계산서.
        assertArrayEquals(new String[] {"SQL", "", "매출세금계산서", ""}, (String[]) last(Global.MessageType.SQL_DATA));
        moa.seekCommand("계산 매입");
        assertArrayEquals(new String[] {"SQL", "", "매입계산서", ""}, (String[]) last(Global.MessageType.SQL_DATA));
        moa.seekCommand("조회 견적");
        assertArrayEquals(new String[] {"SQL", "", "견적서", ""}, (String[]) last(Global.MessageType.SQL_DATA));
        moa.seekCommand("검색 고객 김철수");
        // The fourth entry is the search phrase that follows the category.
        assertArrayEquals(new String[] {"SQL", "", "고객", "김철수"}, (String[]) last(Global.MessageType.SQL_DATA));
        // a phrase with no command word searches the last category with it
        moa.seekCommand("박영희");
        assertArrayEquals(new String[] {"SQL", "", "고객", "박영희"}, (String[]) last(Global.MessageType.SQL_DATA));
        // the spoken list runs its first phrase that holds a command
        types.clear();
        ArrayList<String> heard = new ArrayList<>();
        heard.add("음");
        heard.add("음성 온");
        moa.seekCommand(heard);
        assertEquals(Global.MessageType.SPEECH_OUT_ON, types.get(2));
        // the speaker word holds a syllable of the "on" words
        moa.seekCommand("스피커 꺼");
        assertEquals(Global.MessageType.SPEECH_OUT_OFF, types.get(types.size() - 1));
    }

    @Test
    public void connectingIsNotRememberedAsASearchCategory() {
        // Sets a last search category, as an earlier search would.
        Global.moaSearch = "/본사";
        moa.seekCommand("본사 연결");
        // 본사 연결 sends the server name with SOCK_RUN_START.
        assertEquals("본사", last(Global.MessageType.SOCK_RUN_START));
        moa.seekCommand("김철수 검색");
        // 김철수 검색 then sends no search at all, which shows the connect did not become the last
        // category.
        assertEquals(-1, types.indexOf(Global.MessageType.SQL_DATA));
    }
}
