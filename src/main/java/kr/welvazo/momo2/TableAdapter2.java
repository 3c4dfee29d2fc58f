/*
 * Builds the rows of a list view for one record of a dTable. Position 0 is a header showing the
 * current record's fields, the next RecordCount positions show rows of its child eTable, and the
 * remaining positions show the caller's ItemData entries. The constructor fixes the row counts and
 * picks the field layouts by table name through FieldName, so the table and list must be filled
 * before the adapter is built. getView inflates a new layout for every position and sets click
 * listeners on its views that forward clicks to the onEvent given at construction.
 */
package kr.welvazo.momo2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.welvazo.global.Global;
import kr.welvazo.global.dTable;
import kr.welvazo.global.eTable;
import kr.welvazo.global.onEvent;

public class TableAdapter2 extends BaseAdapter implements OnClickListener  {
	private static final String TAG = "TableAdapter2";
	LayoutInflater inflater = null;

	private String[] Fn = null;   // 제목줄 필드명
	private String[] Fn2 = null;  // 제목줄 값 앞에 붙는 표시
	private String[] Fn3 = null;  // 항목 데이터 필드명
	private String[] Fn4 = null;  // 사용 안 함 (항상 null)
	
	private dTable m_dTable = null;
	private eTable m_eTable = null;
	private ArrayList<ItemData> m_oData = null;
	private int nListCnt = 0;
	/**
	 * First position of the ItemData rows, equal to the header plus one row per detail record.
	 */
	private int nCnt = 0;
	private onEvent mEv = null;

	// 생성자, 클릭은 onEvent 인터페이스로 전달
	public TableAdapter2(dTable oTable, ArrayList<ItemData> listData, onEvent objEvent) {
		m_dTable = oTable;
		m_eTable = m_dTable.get_eTable();
		m_oData = listData;
		mEv = objEvent;
		
		// Both branches yield RecordCount+1. Example: 3 records and 2 list items give nCnt 4 and
		// nListCnt 6, so position 0 is the header, positions 1 to 3 are detail rows and positions
		// 4 and 5 are items.
		if (m_eTable.RecordCount ==0) 
			nCnt = 1;
		else 
			nCnt = m_eTable.RecordCount+1 ;
		
		nListCnt = nCnt + m_oData.size();
		
		FieldName();
	}

	// ############################# 테이블 필드 형식 #############################//
	private void FieldName(){
		// Header layouts hold 12 entries matching the 12 header views in getView, and detail
		// layouts, where set, hold 6 entries matching the 6 detail views. A leading '+' sums the
		// comma-separated fields, ',' formats one field with Global.MoaFormat, and ':' in detail
		// entries names a field and its fallback. An empty entry hides its header view.
		switch (m_dTable.TableName) {
		
		// 거래처 DB
		case "GERE" :
			Fn = new String[]{ "name", "tel", "htel", "fax", "code", "bsaup", "bdepo", "but", "buj", "", "juso","bigo"};
			Fn2 = new String[]{ "", "tel:", "tel:", "tel:", "", "", "", "", "", "", "", ""};
			Fn3 = null;
			Fn4 = null;

			break;	

		// 상품 DB
		case "SANG" :
			Fn = new String[]{ "sname", "kug", "bar", "", "scode", "tg", "unit", "jeg", "", "", "bo", ""};
			Fn2 = null;
			Fn3 = null;
			Fn4 = null;
			break;

			
		case "TEL" :
			Fn = new String[]{ "name", "tel", "", "", "cday", "ctime", "c1", "", "", "", "", ""};
			Fn2 = new String[]{ "", "tel:", "", "","","","","","","","",""};
			Fn3 = null;
			Fn4 = null;
			break;

		case "SER" :
			Fn = new String[]{ "name", "mday", "jek", "", "code", "no1", "dam", "gcode", "", "", "txt", ""};
			Fn2 = null;
			Fn3 = null;
			Fn4 = null;
			break;
			
		case "MTIG" :
			Fn = new String[]{ "name", ",gs", ",vat", ",tgs", "mday", "no1", ",ig", ",dcg",",hms", "", "bigo", ""};
			Fn2 = new String[]{ "", "공급가액:", "부가세액:", "합계금액:", "", "", "입:", "할:", "현:", "", "", ""};
			Fn3 = new String[]{ ":sname,sn", ":kug,kn", ",su", ":unit,un", ",tg", ",tgem"};
			Fn4 = null;
			break;

		case "MITG" :
			Fn = new String[]{ "name", ",gs", ",vat", ",tgs", "mday", "no1", ",ig", ",dcg",",hms", "", "bigo", ""};
			Fn2 = new String[]{ "", "공급가액:", "부가세액:", "합계금액:", "", "", "지:", "할:", "현:", "", "", ""};
			Fn3 = new String[]{ ":sname,sn", ":kug,kn", ",su", ":unit,un", ",ig", ",igem"};
			Fn4 = null;
			break;
						
		case "KENF" :
			// Here '+gs,vat' computes the total from gs and vat, whereas MTIG and MITG read it
			// from a stored tgs field.
			Fn = new String[]{ "name", ",gs", ",vat", "+gs,vat", "kday", "kcode", "bigo1", "bigo2", "", "", "bg", ""};
			Fn2 = new String[]{ "", "공급가액:", "부가세액:", "합계금액:", "", "", "", "", "", "", "", ""};
			Fn3 = new String[]{ ":sname,sn", ":kug,kn", ",su", ":unit,un", ",tg", ",tgem"};
			Fn4 = null;
			break;

		case "JUMU" :
			Fn = new String[]{ "name", ",gs", ",vat", "+gs,vat", "jday", "uday", "jcode", "bigo1", "bigo2", "", "bg", ""};
			Fn2 = new String[]{ "", "공급가액:", "부가세액:", "합계금액:", "", "", "", "", "", "", "", ""};
			Fn3 = new String[]{ ":sname,sn", ":kug,kn", ",su", ":unit,un",",ig", ",igem"};
			Fn4 = null;
			break;
			
		case "SETG" :
			Fn = new String[]{ "name", ",gem", ",vat", "+gem,vat", "mday", "kno", "sno", "sku1", "", "", "bg", "tbtxt"};
			Fn2 = new String[]{ "", "공급가액:", "부가세액:", "합계금액:", "", "", "", "", "", "", "", ""};
			Fn3 = null;
			Fn4 = null;
			break;

		case "SEIG" :
			Fn = new String[]{ "name", ",gem", ",vat", "+gem,vat", "mday", "kno", "sno", "sku1", "", "", "bg", "tbtxt"};
			Fn2 = new String[]{ "", "공급가액:", "부가세액:", "합계금액:", "", "", "", "", "", "", "", ""};
			Fn3 = null;
			Fn4 = null;
			break;

		case "STG" :
			Fn = new String[]{ "name", ",gem", ",", "", "mday", "kno", "sno", "sku1", "", "", "bg", "tbtxt"};
			Fn2 = new String[]{ "", "금액:", "", "", "", "", "", "", "", "", "", ""};
			Fn3 = null;
			Fn4 = null;
			break;

		case "SIG" :
			Fn = new String[]{ "name", ",gem", ",", "", "mday", "kno", "sno", "sku1", "", "", "bg", "tbtxt"};
			Fn2 = new String[]{ "", "금액:", "", "", "", "", "", "", "", "", "", ""};
			Fn3 = null;
			Fn4 = null;
			break;
			
			
		// With no prefix, these names are passed to TextMatrix unchanged.
		default : 
			Fn = new String[]{ "#0", "#1", "#2", "#3", "#4", "#5", "#6", "#7", "#8", "#9", "#10", "#11"};
			Fn2 = null;
			Fn3 = null;
			Fn4 = null;
			break;
		}
	}
	
	

	@Override
	public int getCount() {
		Log.i(TAG, "getCount");
		return nListCnt;
	}


	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed. Clicks report positions through onEvent instead.
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		int i;
		int id = 0;
		TextView[] Text = new TextView[20];
		
		// The inflater is created once from the parent's context and kept. convertView is never
		// reused, because every branch below inflates a new layout.
		if(convertView == null){
			final Context context = parent.getContext();
			if(inflater == null){
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

		if(pos==0){
			// 컬럼 항목 제목줄
			convertView = inflater.inflate(R.layout.list_num, parent, false);
			LinearLayout layout = convertView.findViewById(R.id.linearLayout);
			layout.addView(inflater.inflate(R.layout.list_sam3, layout, false));

			// 필드명에 된 View를 배열에 맞게 순서대로 넣는다.
			Integer[] tag = {R.id.textA1, R.id.textA2, R.id.textA3, R.id.textA4, R.id.textB1, R.id.textB2,R.id.textB3, R.id.textB4, R.id.textB5, R.id.textB6, R.id.textC1, R.id.textC2};
			TextView tvNo2 = convertView.findViewById(R.id.textV2);
			// Shows the current record as a one-based number.
			tvNo2.setText(String.valueOf(m_dTable.AbsolutePosition+1));
			for(i=0;i<tag.length;i++){
				Text[i] = convertView.findViewById(tag[i]);
				String str = "";
				// An empty field name leaves str empty, so the view is hidden below.
				if ( Fn[i].length() >= 1 ) {
					if ( Fn[i].substring(0,1).equals("+") ){
						Log.e(TAG, i + "===" + Fn[i].substring(1));
						String[] tns = Fn[i].substring(1).split(",");
						long tot = 0;
						for (String temp:tns) {
							// Each summed field must parse as a long, otherwise Long.parseLong
							// throws NumberFormatException.
							tot += Long.parseLong(m_dTable.TextMatrix(temp));
						}
						// Example: gs "1000" and vat "100" give tot 1100, which is then formatted.
						str =  Global.MoaFormat( String.valueOf(tot));
					}
					else if ( Fn[i].substring(0,1).equals(",") ) {
						str =  Global.MoaFormat( m_dTable.TextMatrix( Fn[i].substring(1)));
					}
					else
						str =  m_dTable.TextMatrix( Fn[i]);
				}

				// The label is added only to non-empty values, so views with no data stay hidden.
				if (Fn2 != null) {
					if (!str.equals("") )
						str = Fn2[i] + str;
				}
				
				if ( str.equals("") )
					Text[i].setVisibility(View.GONE);
				else {
					Text[i].setText( str );
					// Header clicks report position 0.
					textOn( Text[i], pos );
				}
			}
			return convertView;

		}
		else if (pos < nCnt){
			// 컬럼 항목 데이터
			id = pos -1;
			// id = pos-1 turns the list position into the eTable row index.
			convertView = inflater.inflate(R.layout.list_sang, parent, false);
			
			Integer[] tag = {R.id.textA1, R.id.textA2, R.id.textB1, R.id.textB2, R.id.textC1, R.id.textC2};
			for(i=0;i<tag.length;i++){
				Text[i] = convertView.findViewById(tag[i]);
				String str = "";
				// Fn3 must be non-null with 6 entries when the detail table has records. An empty
				// entry leaves its view untouched and without a click listener.
				if ( Fn3[i].length() >= 1) {
					if ( Fn3[i].substring(0,1).equals(":") ) {
						String[] Fn5 = Fn3[i].substring(1).split(",");
						String[] Fn6 = Fn3[0].substring(1).split(",");
						String[] Fn7 = Fn3[1].substring(1).split(",");
						// Example with ':sname,sn': when the record's sname and kug are both
						// empty, sn is shown, otherwise sname.
						if( m_eTable.TextMatrix(id, Fn6[0]).equals("") && m_eTable.TextMatrix(id, Fn7[0]).equals("") )
							str = m_eTable.TextMatrix(id, Fn5[1] );
						else
							str = m_eTable.TextMatrix(id, Fn5[0] );
					}
					else if ( Fn3[i].substring(0,1).equals(",") )
						str =  Global.MoaFormat( m_eTable.TextMatrix( id, Fn3[i].substring(1)));
					else
						str =  m_eTable.TextMatrix( id, Fn3[i]);
					
					Text[i].setText( str );
					// Detail clicks report the record index id, not the list position.
					textOn( Text[i], id );
				}
				
			}
				
			return convertView;
		}
		else {
			// 항목추가
			id = pos -nCnt;
			// id indexes m_oData, and the item's iGu picks the layout.
			if(m_oData.get(id).iGu == 2){
				convertView = inflater.inflate(R.layout.list_sam2, parent, false);
			    TextView textTitle = convertView.findViewById(R.id.textTitle);
			    TextView textData = convertView.findViewById(R.id.textData);
			    Button btnData = convertView.findViewById(R.id.btnClick);
			    textTitle.setText(m_oData.get(id).strTitle);
			    textData.setText(m_oData.get(id).strData);
			    // strCmd[3] labels the button when present, otherwise a fixed default label is
			    // used.
			    if (m_oData.get(id).strCmd.length > 3)
				    btnData.setText(m_oData.get(id).strCmd[3]);
				else
				    btnData.setText("확인");

    			String[] txt = m_oData.get(id).strCmd;
	    		// These listeners pass the item's strCmd array with the click, so the handler gets
	    		// the item's command.
	    		textOn( textTitle, txt, pos );
		    	textOn( textData, txt, pos );
			    textOn( btnData, txt, pos );
			}
			else if(m_oData.get(id).iGu == 4 ){
				convertView = inflater.inflate(R.layout.list_sam4, parent, false);
			    TextView textTitle = convertView.findViewById(R.id.textTitle);
			    TextView textData = convertView.findViewById(R.id.textData);
			    textTitle.setText(m_oData.get(id).strTitle);
			    textData.setText(m_oData.get(id).strData);
    			String[] txt = m_oData.get(id).strCmd;
	    		textOn( textTitle, txt, pos );
		    	// The data view is hidden but still gets a click listener.
		    	textData.setVisibility(View.GONE);
			    textOn( textData, txt, pos );
			}
			else if(m_oData.get(id).iGu == 5 ){
				convertView = inflater.inflate(R.layout.list_sam5, parent, false);
			    TextView textTitle = convertView.findViewById(R.id.textTitle);
			    TextView textData = convertView.findViewById(R.id.textData);
			    textTitle.setText(m_oData.get(id).strTitle);
			    textData.setText(m_oData.get(id).strData);
			    textOn( textTitle, pos );
			    textOn( textData, pos );
			}
		    else{
				// Any other iGu value shows the title only.
				convertView = inflater.inflate(R.layout.list_sam1, parent, false);
			    TextView textTitle = convertView.findViewById(R.id.textTitle);
			    textTitle.setText(m_oData.get(id).strTitle);
			    textOn( textTitle, pos );
		    }
			
		}

		return convertView;
	}

	// 클릭시 mEv.onClick() 실행
	private void textOn(TextView textValue, final int pos){
		// pos is captured per view, so each listener reports the value given when its row was
		// built.
		textValue.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				mEv.onClick(view, pos);
			}
		});		
	}
	private void textOn(TextView textValue, final String[] cmd, final int pos){
		textValue.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				Log.e(TAG, "onClick(View v)-------------------2"); 
				// Passes the command array along with the view and the list position.
				mEv.onClick(cmd, view, pos);
			}
		});
	}


	/**
	 * Left empty because clicks are delivered by the per-view listeners set in textOn.
	 */
	@Override
	public void onClick(View v) {
	}

}
