/*
 * Shows a navigation menu for the current record of a dTable. runView rebuilds oData from
 * AbsolutePosition and RecordCount, then Create inflates table_main and binds a TableAdapter2
 * built from the dTable and that menu. Clicks on MOVE entries post SQL_EXE2 with the target index,
 * texts starting "tel:" post TEL_CALL, and stopping at the end of the list posts SQL_NEXT_SCROLL.
 * All of these go through the Handler. The header shows the record as a 1-based "position /
 * total".
 */
package kr.welvazo.momo2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.welvazo.global.Global;
import kr.welvazo.global.Global.MessageTypeClass;
import kr.welvazo.global.dTable;
import kr.welvazo.global.onEvent;

public class MoaTable2
{
    private static final String TAG = "MoaTable2";

    private Handler mHandler = null;
    private Context mThis;
    private LinearLayout mLay;
    private View mView;
    private ListView tListView;
    private dTable dtable;
    /**
     * Holds the menu items given to TableAdapter2. It is cleared and refilled on every runView.
     */
    private ArrayList<ItemData> oData = new ArrayList<>();
    private TextView[] mbText=new TextView[10];
    //--------------------------------------------------
    public MoaTable2(Handler handler, Context con, LinearLayout layout, ListView listView)
    {
        mHandler=handler;
        mLay=layout;
        mThis=con;
        tListView = listView;
    }
    //--------------------------------------------------
    public void runView(dTable dr)
    {
        dtable=dr;
        if (dtable==null) return;
        oData.clear();
        MenuAdd();
        Create();
    }
    //--------------------------------------------------
    private void makeMessage(int what, Object obj)
    {
        Message message=Message.obtain();
        message.what=what;
        message.obj=obj;
        mHandler.sendMessage(message);
    }
    //--------------------------------------------------
    private void MenuAdd()
    {
        oData.clear();
        // The first entry, type 1, is a "display" header titled "이동". It has no command argument.
        oDataAdd(1,  new String[]{"display","이동","",""});

        // The up entry exists only when there is a previous record. For AbsolutePosition 3 its
        // label shows "Pos:3", which is the 1-based number of the previous record, and its target
        // is index 2.
        if(dtable.AbsolutePosition>0)
            oDataAdd(4,  new String[]{"MOVE","[위] ▲"+"   Pos:"+String.valueOf(dtable.AbsolutePosition),"key_up",String.valueOf(dtable.AbsolutePosition-1)});
        // The down entry exists only when a next record exists. For AbsolutePosition 3 and
        // RecordCount 10, 4 < 10 holds, so the label shows "Pos:5" and the target is index 4.
        if(dtable.AbsolutePosition+1<dtable.RecordCount)
            oDataAdd(4,  new String[]{"MOVE","[아래] ▼"+"   Pos:"+String.valueOf(dtable.AbsolutePosition+2),"key_down",String.valueOf(dtable.AbsolutePosition+1)});
    }
    //--------------------------------------------------
    private void oDataAdd(int iGu, String[] strCmd)
    {
        // strCmd is laid out as command, title, data and argument, and needs at least three
        // elements. The whole array is kept so that the click handler can read cmd[0] and cmd[3].
        ItemData oItem = new ItemData();

        oItem.iGu = iGu;
        oItem.strTitle = strCmd[1];
        oItem.strData = strCmd[2];
        oItem.strCmd=strCmd;

        oData.add(oItem);
    }
    //--------------------------------------------------
    private void Create()
    {
        if(mLay.getChildCount()>0) mLay.removeAllViews();

        LayoutInflater inflater =(LayoutInflater) mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView=inflater.inflate(R.layout.table_main, mLay, false);
        mLay.addView(mView);

        int[] objBox={R.id.textTop,R.id.textBottom};
        // For example, AbsolutePosition 3 and RecordCount 10 give a bottom label of "4 / 10".
        String[] dStr = {Global.mData+"선택",String.valueOf(dtable.AbsolutePosition+1)+" / "+dtable.RecordCount};

        tListView = mView.findViewById(R.id.mList);

        tListView.setAdapter(new TableAdapter2(dtable,oData,ev));

        // The menu always opens at its first row, not at the record position.
        tListView.setSelection(0);

        for(int i=0; i<objBox.length; i++)
        {
            mbText[i] = mView.findViewById(objBox[i]);
            mbText[i].setText(dStr[i]);
            mbText[i].setOnClickListener(viewOnClickListener);
        }

        // request the next page once scrolling stops at the last item
        tListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            boolean lastitemVisibleFlag=false;
            // The table name is fixed when the listener is created and is sent with each page
            // request.
            String TbName=dtable.TableName;
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Idle with the last row visible sends SQL_NEXT_SCROLL with the table name, but
                // only while Next_Scroll is set.
                if(scrollState==SCROLL_STATE_IDLE && lastitemVisibleFlag) {
                    Log.e("tListView", "onScrollStateChanged");
                    if (dtable.Next_Scroll)
                        makeMessage(MessageTypeClass.SQL_NEXT_SCROLL, TbName);
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // True only when rows exist and the visible window reaches the last one.
                lastitemVisibleFlag=(totalItemCount>0) && (firstVisibleItem+visibleItemCount >= totalItemCount);
            }
        });

    }
    //--------------------------------------------------
    View.OnClickListener viewOnClickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.textTop: tListView.setSelection(0); break;
                case R.id.textBottom: tListView.setSelection(tListView.getCount()-1); break;
            }
        }
    };
    //--------------------------------------------------
    private onEvent ev=new onEvent() {
        public void onMessage(Global.MessageType message, Object data)
        {

        }

        public void onClick(View view, int i)
        {
            // The dTable cell is read here for the log only. The action depends on the clicked
            // text.
            Log.e(TAG,"position:"+i+" === "+dtable.TextMatrix(i,0));
            String st=((TextView) view).getText().toString();
            Log.e(TAG,"st:"+st);
            // Only text starting "tel:" acts here, sending the number after the prefix as
            // TEL_CALL. Other row clicks do nothing.
            if(st.length()>=4 && st.substring(0,4).equals("tel:"))
            {
                makeMessage(MessageTypeClass.TEL_CALL,st.substring(4));
            }
        }

        public void onClick(String[] cmd, View view, int i)
        {
            Log.e(TAG,"position:"+i+" === "+cmd[0]);
            String st=cmd[0];
            // Only MOVE entries act here. They send the target index from cmd[3] as SQL_EXE2.
            if(st.equals("MOVE"))
            {
                // cmd[3] is the target index set in MenuAdd, for example AbsolutePosition+1 for
                // the down entry.
                makeMessage(MessageTypeClass.SQL_EXE2,String.valueOf(cmd[3]));
            }
        }
    };
}
