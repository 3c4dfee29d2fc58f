/*
 * Drives MainActivity under Robolectric to check that a server can be saved, prefilled, changed
 * and deleted through the form, and that each change survives a fresh launch. registerServer opens
 * the form from the home list, fills the edit fields in order and saves. edit reads one field
 * back. Both tests use MainActivityTest's launch, idle and row helpers, and share the EDITS order,
 * which maps an argument's position to a form field.
 */
package kr.welvazo.momo2;

import static kr.welvazo.momo2.MainActivityTest.clickRow;
import static kr.welvazo.momo2.MainActivityTest.idle;
import static kr.welvazo.momo2.MainActivityTest.launch;
import static kr.welvazo.momo2.MainActivityTest.rowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2 and 3: a server is registered, edited and deleted through MoaEdit and kept in momo2.ini. */
@RunWith(RobolectricTestRunner.class)
public class ServerFormTest {
    /**
     * Form fields in argument order. As the test values show, index 0 is the connect name, 2 the
     * address and 3 the port.
     */
    static final int[] EDITS = {R.id.editA1, R.id.editA2, R.id.editA3, R.id.editA4, R.id.editA5, R.id.editA6};

    /** Fills the new-server form from the home list's "신규등록" row and saves it. */
    static void registerServer(MainActivity activity, String... values) {
        ListView home = activity.findViewById(R.id.mList);
        clickRow(home, 1, R.id.textTitle);
        // Only as many fields as there are values get filled. With four values, the last two keep
        // whatever the form already holds.
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(EDITS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btnSave).performClick();
        // Callers read the list only after idle() returns, so they see it after the save.
        idle();
    }

    static String edit(MainActivity activity, int i) {
        return ((EditText) activity.findViewById(EDITS[i])).getText().toString();
    }

    @Test
    public void registerEditAndDeleteAServer() {
        MainActivity activity = launch();
        registerServer(activity, "본사", "회사", "127.0.0.5", "55501", "admin", "비밀");
        ListView home = activity.findViewById(R.id.mList);
        int row = rowOf(home, "본사");
        // rowOf gives -1 for a missing name, so a positive row means the server is listed.
        assertTrue(row > 0);
        assertEquals("127.0.0.5", MainActivityTest.rows(home).get(row).strData);
        // a name inside a listed one is listed too
        registerServer(activity, "본", "", "127.0.0.6", "55501");
        assertTrue(rowOf((ListView) activity.findViewById(R.id.mList), "본") > 0);

        // a new launch reads momo2.ini again; the row's 수정 button opens the form prefilled
        activity = launch();
        home = activity.findViewById(R.id.mList);
        clickRow(home, rowOf(home, "본사"), R.id.btnClick);
        String[] expected = {"본사", "회사", "127.0.0.5", "55501", "admin", "비밀"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], edit(activity, i));
        // Masking with TYPE_MASK_CLASS drops the variation and flag bits. The address field only
        // has to be of the text class, not the number or phone class.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) activity.findViewById(R.id.editA3)).getInputType() & InputType.TYPE_MASK_CLASS);
        // neither saving nor reading the form logs the password
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains("비밀"));

        ((EditText) activity.findViewById(R.id.editA3)).setText("127.0.0.9");
        activity.findViewById(R.id.btnSave).performClick();
        idle();
        home = activity.findViewById(R.id.mList);
        assertEquals("127.0.0.9", MainActivityTest.rows(home).get(rowOf(home, "본사")).strData);

        clickRow(home, rowOf(home, "본사"), R.id.btnClick);
        activity.findViewById(R.id.btnDelete).performClick();
        idle();
        assertEquals(-1, rowOf((ListView) activity.findViewById(R.id.mList), "본사"));
        // A fresh launch shows that the delete reached momo2.ini and not just the list on screen.
        assertEquals(-1, rowOf((ListView) launch().findViewById(R.id.mList), "본사"));
    }

    @Test
    public void emptyConnectNameSavesNothing() {
        MainActivity activity = launch();
        // The test compares row counts rather than names, because an empty name has no row to look
        // up.
        int before = ((ListView) activity.findViewById(R.id.mList)).getAdapter().getCount();
        registerServer(activity, "", "회사", "127.0.0.5", "55501");
        assertEquals(before, ((ListView) activity.findViewById(R.id.mList)).getAdapter().getCount());
    }
}
