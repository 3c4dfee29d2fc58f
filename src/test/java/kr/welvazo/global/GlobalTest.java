/*
 * Checks under Robolectric that encrypt and decrypt round-trip text holding Korean letters and
 * both separators. It also checks that the momo2.ini helpers write, replace and delete keys by
 * section, and that reading them back gives the stored values.
 */
package kr.welvazo.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The ini and cipher rules that saved servers and socket messages rest on. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void encryptAndDecryptGiveBackKoreanText() {
        // The text mixes both separators with Korean letters, so the round trip has to keep all of
        // them.
        String text = "NAME" + Global.SSP1 + "본사 서버" + Global.SSP2 + "값";
        String sealed = Global.encrypt(text, "momo2.ini");
        assertNotEquals(text, sealed);
        assertEquals(text, Global.decrypt(sealed, "momo2.ini"));
    }

    @Test
    public void iniWriteReadReplaceAndDelete() {
        Global.initMomo();
        Global.writeMomo("A", "IP", "1.2.3.4");
        Global.writeMomo("A", "PORT", "80");
        Global.writeMomo("B", "IP", "5.6.7.8");
        Global.writeMomo("A", "IP", "9.9.9.9");
        Global.deleteMomo("B");
        Global.writeMomo();
        // an absent value gets the default, which is written too; a present one is kept
        assertEquals("0", Global.readWriteMomo("BADGE", "COUNT", "0"));
        assertEquals("80", Global.readWriteMomo("A", "PORT", "0"));

        // The file is read back with iniFileRead and searched with iniRead, which gives its
        // default when the section or key is absent.
        ArrayList<String> ini = Global.iniFileRead("momo2.ini");
        assertEquals("9.9.9.9", Global.iniRead("A", "IP", "", ini));
        assertEquals("80", Global.iniRead("A", "PORT", "", ini));
        // Section B was deleted, so its IP falls back to "none".
        assertEquals("none", Global.iniRead("B", "IP", "none", ini));
        assertEquals("none", Global.iniRead("A", "ID", "none", ini));
        // BADGE/COUNT is in the file though only readWriteMomo touched it, which shows the default
        // was written.
        assertEquals("0", Global.iniRead("BADGE", "COUNT", "none", ini));
    }
}
