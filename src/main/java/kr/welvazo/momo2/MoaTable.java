/*
 * Shows a search result list inside the supplied LinearLayout. runView stores the dTable, may post
 * a spoken record count once, then Create inflates table_main, binds its ListView to a
 * TableAdapter, and wires the two header labels and end-of-list paging. Every outcome goes out as
 * a Message through the Handler: SPEECH_OUT_ADD with the count text, SQL_NEXT_SCROLL with the
 * table name, TEL_CALL with a number, or SQL_EXE2 with a row index. The listeners read dtable when
 * they fire, so runView must run before any click or scroll reaches them.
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

import kr.welvazo.global.Global;
import kr.welvazo.global.Global.MessageTypeClass;
import kr.welvazo.global.dTable;
import kr.welvazo.global.onEvent;

public class MoaTable
{
    private static final String TAG = "MoaTable";

    /**
     * Every Message built here is sent through this Handler, so it must be non-null before runView
     * or any click.
     */
    private Handler mHandler = null;
    private Context mThis;
    private LinearLayout mLay;
    private View mView;
    /**
     * The list passed to the constructor is replaced on each Create by the ListView found in the
     * newly inflated layout.
     */
    private ListView tListView;
    private dTable dtable;

    /**
     * Ten slots are allocated, but only the first two, the top and bottom header labels, are ever
     * filled.
     */
    private TextView[] mbText=new TextView[10];
    //--------------------------------------------------
    public MoaTable(Handler handler, Context con, LinearLayout layout, ListView listView)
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
        if (dtable==null) {
            return;
        }
        // CHECK works as a one-shot flag. Clearing it here means the count is spoken once per
        // table, not again when the same dTable is redrawn.
        if(dtable.CHECK) {
            dtable.CHECK=false;
            // For example, RecordCount 12 builds the text "12건의 " followed by Global.mData and
            // "내역이 검색되었습니다.".
            makeMessage(MessageTypeClass.SPEECH_OUT_ADD,dtable.RecordCount+"건의 "+Global.mData+"내역이 검색되었습니다.");
        }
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
    private void Create()
    {
        // Removes the previous table so the layout holds only the view inflated below.
        if(mLay.getChildCount()>0) mLay.removeAllViews();

        LayoutInflater inflater =(LayoutInflater) mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with attachToRoot false and then added explicitly on the next line.
        mView=inflater.inflate(R.layout.table_main, mLay, false);
        mLay.addView(mView);

        int[] objBox={R.id.textTop,R.id.textBottom};
        String[] dStr = {Global.mData+"내역",dtable.RecordCount+"건"};

        tListView = mView.findViewById(R.id.mList);

        tListView.setAdapter(new TableAdapter(dtable,ev));

        // Restores the saved row. Above 20 it selects one row earlier: AbsolutePosition 25 selects
        // row 24, while 5 selects row 5.
        if(dtable.AbsolutePosition>20)
            tListView.setSelection(dtable.AbsolutePosition-1);
        else
            tListView.setSelection(dtable.AbsolutePosition);

        // objBox and dStr pair by index. The top label gets the data name plus "내역" and the bottom
        // label gets the count plus "건".
        for(int i=0; i<objBox.length; i++)
        {
            mbText[i] = mView.findViewById(objBox[i]);
            mbText[i].setText(dStr[i]);
            mbText[i].setOnClickListener(viewOnClickListener);
        }

        // request the next page once scrolling stops at the last item
        tListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // Set by onScroll and read by onScrollStateChanged once scrolling settles.
            boolean lastitemVisibleFlag=false;
            // The table name is fixed when the listener is made and is sent with SQL_NEXT_SCROLL.
            String TbName=dtable.TableName;
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // A page is requested only when scrolling stops with the last row visible and
                // Next_Scroll is set, and it is sent again on each such stop.
                if(scrollState==SCROLL_STATE_IDLE && lastitemVisibleFlag) {
                    Log.e("tListView", "onScrollStateChanged");
                    if (dtable.Next_Scroll)
                        makeMessage(MessageTypeClass.SQL_NEXT_SCROLL, TbName);
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // For example, first 40, visible 10 and total 50 gives 50 >= 50, so the flag is
                // true. A total of 0 keeps it false, so an empty list never asks for more rows.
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
                // The top label jumps to the first row and the bottom label jumps to the last row,
                // getCount()-1.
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
            Log.e(TAG,"position:"+i+" === "+dtable.TextMatrix(i,0));
            // The cast holds because the adapter attaches this handler only to its TextViews.
            String st=((TextView) view).getText().toString();
            Log.e(TAG,"st:"+st);
            // ak stays "call" unless the tel prefix matched, so each click sends exactly one of
            // the two messages.
            String ak="call";
            // Text starting "tel:" sends what follows as TEL_CALL, e.g. "tel:021234" sends
            // "021234". Any other text sends the row index as SQL_EXE2.
            if(st.length()>=4 && st.substring(0,4).equals("tel:"))
            {
                ak="tel";
                makeMessage(MessageTypeClass.TEL_CALL,st.substring(4));
            }

            if(ak.equals("call"))
            {
                makeMessage(MessageTypeClass.SQL_EXE2,String.valueOf(i));
            }
        }

        // The command-array click is not used by this table and does nothing.
        public void onClick(String[] cmd, View view, int i)
        {

        }
    };
}
