/*
 * Holds one result table received as a separator-delimited string and gives record-set style
 * access to it with a cursor. MoaTableData parses a message whose fifth part holds SSP3-separated
 * rows: first the SSP2-separated field names, then the data rows. Rows are stored as raw strings
 * and split again on each TextMatrix call. AbsolutePosition and EOF form the cursor that the Move
 * methods change. A parallel list holds one new eTable per row for get_eTable and set_eTable.
 */
package kr.welvazo.global;

import java.util.ArrayList;

import static kr.welvazo.global.Global.SSP2;
import static kr.welvazo.global.Global.SSP3;

public class dTable {
    private ArrayList<String> Table = null;
    private ArrayList<eTable> Table2 = null;
    public String Field = "";
    public String TableName = "";
    public boolean EOF = true;
    public boolean CHECK = true;
    public boolean Next_Scroll = false;
    public int AbsolutePosition = -1;
    public int RecordCount = 0;
    public int FieldsCount = 0;

    public dTable() {
        CLEAR();
    }

    /**
     * Resets the name, header, cursor and both lists, but leaves RecordCount and FieldsCount as
     * they were; MoaTableData sets them again.
     */
    public void  CLEAR(){
        TableName = "";
        EOF = true;
        AbsolutePosition = -1;
        Field = "";
        Table = new ArrayList<>();
        Table2 = new ArrayList<>();
    }
    public void  MoveFirst(){
        if (RecordCount > 0) {
            AbsolutePosition = 0;
            EOF = false;
        }
    }
    public void  MoveLast(){
        if (RecordCount>0) {
            AbsolutePosition = RecordCount - 1;
            EOF = false;
        }
    }
    /**
     * Moving past the last row leaves the position at RecordCount with EOF true; e.g. with 3 rows
     * at position 2, the next position is 3.
     */
    public void  MoveNext(){
        if (RecordCount > 0) {
            AbsolutePosition++;
            if (RecordCount > AbsolutePosition) {
                EOF = false;
            } else {
                EOF = true;
            }
        }
    }
    /**
     * Moving before the first row leaves the position at -1 with EOF true.
     */
    public void  MovePrevious(){
        if (RecordCount > 0) {
            AbsolutePosition--;
            if (AbsolutePosition >= 0) {
                EOF = false;
            } else {
                EOF = true;
            }
        }
    }
    public eTable get_eTable(){
        if (AbsolutePosition >=0 && AbsolutePosition < Table2.size()) {
            return Table2.get(AbsolutePosition);
        }else{
            return null;
        }
    }
    public boolean set_eTable(eTable newTable){
        boolean ret = true;
        if (AbsolutePosition >=0 && AbsolutePosition < Table2.size() && newTable != null){
            Table2.set(AbsolutePosition, newTable);
        }else{
            ret = false;
        }
        return ret;
    }
    public String TextMatrix(int aIndex) {
        return TextMatrix(AbsolutePosition,aIndex);
    }
    /**
     * Every out-of-range case gives "". Rec can be shorter than FieldsCount because split drops
     * trailing empty columns, so row "1" SSP2 "" returns "" for column 1.
     */
    public String TextMatrix(int AP, int aIndex) {
        String Val = "";
        if (AP >= 0 && AP < RecordCount) {
            if (aIndex >= 0 && aIndex < FieldsCount) {
                String[] Rec = Table.get(AP).split(SSP2);
                if (Rec.length > aIndex) {
                    Val = Rec[aIndex];
                }else{
                    Val = "";
                }
            } else {
                Val = "";
            }
        } else {
            Val = "";
        }
        return Val;
    }

    public String TextMatrix(String Field) {
        int aIndex = Fieldindex(Field);
        return TextMatrix(AbsolutePosition,aIndex);
    }
    public String TextMatrix(int AP, String Field) {
        return TextMatrix(AP, Fieldindex(Field));
    }
    public String Fields(String Field) {
        int aIndex = Fieldindex(Field);
        return TextMatrix(AbsolutePosition,aIndex);
    }
    /**
     * "#3" returns 3 directly without a range check (TextMatrix checks it); text after "#" that is
     * not a number throws NumberFormatException. Other names are looked up in the header, and -1
     * means not found.
     */
    public int Fieldindex(String Field) {
        if (Field.length()>0) {
            if (Field.substring(0,1).equals("#")) {
                return Integer.parseInt(Field.substring(1));
            } else {
                String[] Rec = this.Field.split(SSP2);
                for (int ii = 0; ii < FieldsCount; ii++) {
                    if (Rec[ii].equals(Field)) {
                        return ii;
                    }
                }
            }
        }
        return -1;
    }

    public void MoaTableData(String Data) {
        String[] Value = Data.split(Global.SSP1);
        MoaTableData(Value);
    }
    /**
     * Value needs at least 5 parts. For an EXEC reply the table name comes from Value[1]. E.g.
     * rows "A" SSP2 "B", "1" SSP2 "2", "3" SSP2 "4" give FieldsCount 2, RecordCount 2, and
     * TextMatrix(1,"B") is "4".
     */
    public void MoaTableData(String[] Value) {
        TableName = Value[0];
        if (TableName.equals("EXEC")) TableName = Value[1];
        String[] slist = Value[4].split(SSP3);
        FieldsCount = slist[0].split(SSP2).length;
        Field = slist[0];
        Table.clear();
        Table2.clear();
        RecordCount = 0;
        // The cursor starts at row 0, but EOF is left unchanged; MoveFirst sets EOF false.
        AbsolutePosition = RecordCount;
        for (int ii = 1; ii < slist.length ; ii++) {
            String str = slist[ii].trim();
            // Rows that are blank after trimming are skipped and not counted.
            if (!str.equals("")) {
                Table.add(str);
                eTable tmp = new eTable();
                Table2.add(tmp);
                RecordCount++;
            }
        }
    }
    /**
     * Appends rows and places the cursor on the first new one. Segment 0 is skipped as the header,
     * so the data must still begin with a header segment. Field and FieldsCount stay unchanged.
     */
    public void MoaTableADD(String[] Value) {
        String[] slist = Value[4].split(SSP3);
        AbsolutePosition = RecordCount;
        for (int ii = 1; ii < slist.length ; ii++) {
            String str = slist[ii].trim();
            if (!str.equals("")) {
                Table.add(str);
                eTable tmp = new eTable();
                Table2.add(tmp);
                RecordCount++;
            }
        }
    }
}
