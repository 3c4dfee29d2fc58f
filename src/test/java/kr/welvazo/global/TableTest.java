/*
 * Loads eTable and dTable from arrays shaped like a server's answer. It checks that a second load
 * replaces the rows and clears the table name, and that dTable gives null for eTable when there is
 * no current record.
 */
package kr.welvazo.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The recordsets that searches and records are loaded into. */
public class TableTest {

    /**
     * Builds {name, "", "SQL", "", data}, where data is a header row and then the rows, joined by
     * SSP3, with commas turned into SSP2. For example, load("GERE", "1,old") gives a data part of
     * code, name, then 1, old.
     */
    static String[] load(String name, String... rows) {
        String data = "code" + Global.SSP2 + "name";
        for (String row : rows) data += Global.SSP3 + row.replace(",", Global.SSP2);
        return new String[] {name, "", "SQL", "", data};
    }

    @Test
    public void aSecondLoadReplacesTheRows() {
        eTable e = new eTable();
        e.MoaTableData(load("GERE", "1,old"));
        e.MoaTableData(load("GERE", "2,new"));
        assertEquals(1, e.RecordCount);
        assertEquals("new", e.Fields("name"));

        dTable d = new dTable();
        d.MoaTableData(load("GERE", "1,old", "2,old2"));
        d.get_eTable().TableName = "TSAN";
        d.MoaTableData(load("GERE", "3,new"));
        assertEquals("new", d.TextMatrix("name"));
        // The name set by hand before the reload is gone after it.
        assertEquals("", d.get_eTable().TableName);
    }

    @Test
    public void getETableOutsideTheRecordsGivesNull() {
        dTable d = new dTable();
        d.MoaTableData(load("GERE"));
        // With no rows there is no current record.
        assertNull(d.get_eTable());
        d.MoaTableData(load("GERE", "1,a"));
        // Moving past the only row leaves no current record either.
        d.MoveNext();
        assertNull(d.get_eTable());
    }
}
