package kr.welvazo.momo2;

/**
 * One row of a list: iGu picks its layout, strCmd is handed on when it is tapped.
 */
public class ItemData {
    public int iGu;
    public String strTitle;
    public String strData;
    public String[] strCmd;
}
