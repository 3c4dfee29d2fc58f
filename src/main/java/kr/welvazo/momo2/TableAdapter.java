/*
 * Supplies one list row per dTable record, and each row spreads a record across twelve TextViews.
 * FieldName picks a slot spec Fn and an optional label array Fn2 from TableName. getView uses them
 * to read, sum or number-format fields through TextMatrix, add prefixes, and hide empty slots.
 * Clicks on shown texts are forwarded to the onEvent with the row position, and the caller decides
 * what to do. The row count is taken once, when the adapter is built.
 */
package kr.welvazo.momo2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.welvazo.global.Global;
import kr.welvazo.global.dTable;
import kr.welvazo.global.onEvent;

public class TableAdapter extends BaseAdapter implements View.OnClickListener
{
    private static final String TAG = "TableAdapter";

    LayoutInflater inflater = null;

    /**
     * Twelve specs, indexed like objBox. An empty spec leaves the slot blank. "+a,b" sums fields,
     * ",a" formats one field as a number, and anything else is passed to TextMatrix as a field
     * name; the default "#0".."#11" specs are passed unchanged.
     */
    private String[] Fn=null;
    /**
     * A prefix per slot, or null for none. A "tel:" prefix is what makes MoaTable's click handler
     * send TEL_CALL.
     */
    private String[] Fn2=null;

    private dTable m_dTable = null;
    /**
     * Copied from RecordCount in the constructor. Records added later are not shown until a new
     * adapter is set.
     */
    private int nListCnt = 0;

    private onEvent mEv=null;

    public TableAdapter(dTable dr, onEvent ev)
    {
        m_dTable=dr;
        mEv=ev;

        nListCnt = m_dTable.RecordCount;
        FieldName();
    }
    //-----------------------------------------------------------------
    private void FieldName()
    {
        // Switching on a String throws NullPointerException if TableName is null. Unknown names
        // fall back to the default specs.
        switch (m_dTable.TableName)
        {
            case "GERE":   Fn = new String[]{"name","tel","htel","fax","code","bsaup","bdepo","but","buj","","juso","bigo"}; Fn2 = new String[]{"","tel:","tel:","tel:","","","","","","","",""}; break;
            case "SANG": Fn = new String[]{"sname","kug","bar","","scode","tg","unit","jeg","","","bo",""}; Fn2 = null; break;
            case "TEL":  Fn = new String[]{"name","tel","","","cday","ctime","c1","","","","",""};    Fn2 = new String[]{"","tel:","","","","","","","","","",""}; break;
            case "SER":    Fn = new String[]{"name","mday","jek","","code","no1","dam","gcode","","","txt",""};         Fn2 = null; break;
            case "MTIG":    Fn = new String[]{"name",",gs",",vat",",tgs","mday","no1",",ig",",dcg",",hms","","bigo",""};  Fn2 = new String[]{"","공급가액:","부가세액:","합계금액:","","","입:","할:","현:","","",""}; break;
            case "MITG":    Fn = new String[]{"name",",gs",",vat",",tgs","mday","no1",",ig",",dcg",",hms","","bigo",""};  Fn2 = new String[]{"","공급가액:","부가세액:","합계금액:","","","지:","할:","현:","","",""}; break;
            case "KENF":    Fn = new String[]{"name",",gs",",vat","+gs,vat","kday","kcode","bigo1","bigo2","","","bg",""};  Fn2 = new String[]{"","공급가액:","부가세액:","합계금액:","","","","","","","",""}; break;
            case "JUMU":    Fn = new String[]{"name",",gs",",vat","+gs,vat","jday","uday","jcode","bigo1","bigo2","","bg",""};  Fn2 = new String[]{"","공급가액:","부가세액:","합계금액:","","","","","","","",""}; break;
            case "SETG":    Fn = new String[]{"name",",gem",",vat","+gem,vat","mday","kno","sno","sku1","","","bg","tbtxt"};  Fn2 = new String[]{"","공급가액:","부가세액:","합계금액:","","","","","","","",""}; break;
            case "SEIG":    Fn = new String[]{"name",",gem",",vat","+gem,vat","mday","kno","sno","sku1","","","bg","tbtxt"};  Fn2 = new String[]{"","공급가액:","부가세액:","합계금액:","","","","","","","",""}; break;
            case "STG":    Fn = new String[]{"name",",gem",",","","mday","kno","sno","sku1","","","bg","tbtxt"};  Fn2 = new String[]{"","금액:","","","","","","","","","",""}; break;
            case "SIG":    Fn = new String[]{"name",",gem",",","","mday","kno","sno","sku1","","","bg","tbtxt"};  Fn2 = new String[]{"","금액:","","","","","","","","","",""}; break;
            default: Fn = new String[]{"#0","#1","#2","#3","#4","#5","#6","#7","#8","#9","#10","#11"};              Fn2 = null; break;
        }
    }
    //-----------------------------------------------------------------
    @Override
    public int getCount()
    {
        Log.i(TAG,"getCount");
        return nListCnt ;
    }
    //-----------------------------------------------------------------
    @Override
    public Object getItem(int position) { return null; }
    //-----------------------------------------------------------------
    @Override
    public long getItemId(int position) { return 0; }
    //-----------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int pos = position;
        final Context context = parent.getContext();

        // A new row gets list_sam3 nested inside list_num's linearLayout. Recycled rows already
        // have that nesting and are only refilled.
        if (convertView == null)
        {
            if ( inflater == null ) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            convertView = inflater.inflate(R.layout.list_num, parent, false);
            LinearLayout lIn=convertView.findViewById(R.id.linearLayout);
            lIn.addView(inflater.inflate(R.layout.list_sam3, lIn, false));
        }

        int[] objBox={R.id.textA1,R.id.textA2,R.id.textA3,R.id.textA4,R.id.textB1,R.id.textB2,R.id.textB3,R.id.textB4,R.id.textB5,R.id.textB6,R.id.textC1,R.id.textC2};

        TextView textV2 = convertView.findViewById(R.id.textV2);

        // The row number is shown 1-based, so position 0 displays "1".
        textV2.setText(String.valueOf(position+1));

        // Twenty slots are allocated and only the first twelve are used.
        TextView[] textA=new TextView[20];

        for(int i=0; i<12; i++)
        {
            textA[i] = convertView.findViewById(objBox[i]);
            String data="";
            if(Fn[i].length()>=1)
            {
                // "+a,b" sums the fields, ",a" formats one field as a number
                if(Fn[i].substring(0,1).equals("+")) {
                    Log.e(TAG, i + "===" + Fn[i].substring(1));
                    // For example, "+gs,vat" splits into gs and vat. Values 1000 and 100 sum to
                    // 1100 before formatting. A non-numeric or empty field makes Long.parseLong
                    // throw NumberFormatException.
                    String[] strSplit = Fn[i].substring(1).split(",");
                    long gGong=0;
                    for (String s : strSplit) {
                        gGong+=Long.parseLong(m_dTable.TextMatrix(pos,s));
                    }
                    data=Global.MoaFormat(String.valueOf(gGong));
                }
                else if(Fn[i].substring(0,1).equals(","))
                    data=Global.MoaFormat(m_dTable.TextMatrix(pos,Fn[i].substring(1)));
                else
                    data=m_dTable.TextMatrix(pos, Fn[i]);
            }
            // The prefix is added only to non-empty data, so an empty field hides the slot rather
            // than showing a bare label. For example, "tel:" and "0212" give "tel:0212".
            if(Fn2!=null && !data.equals(""))
                data=Fn2[i]+data;

            if(data.equals("")) {
                // Recycled rows may carry a slot hidden for an earlier record, so shown slots are
                // set back to VISIBLE below.
                textA[i].setVisibility(View.GONE);
                continue;
            }

            textA[i].setVisibility(View.VISIBLE);
            textA[i].setText(data);
            // The listener is set again on every bind so that a recycled TextView reports its
            // current row, not the row it was first made for.
            textOn(textA[i],pos);
        }

        return convertView;
    }
    //-----------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
    }
    //-----------------------------------------------------------------
    private void textOn(TextView txt,final int pos)
    {
        // pos is captured when the row is bound and passed with the clicked view to the onEvent.
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mEv.onClick(view,pos);
            }
        });
    }
}
