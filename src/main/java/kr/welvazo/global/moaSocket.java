/*
 * Keeps one gSocket connection for an Android screen and turns text requests, mostly SQL queries
 * built here, into encrypted socket messages. Callers only queue strings; a repeating gTimer tick
 * (evTime) sends one queued string per tick while connected, and counts ticks to reconnect while
 * disconnected. Incoming data reaches evHandler, and recData decrypts it, splits it on Global.SSP1
 * and routes login handshakes, END, SMS and table results; results become dTable or eTable objects
 * posted to the caller's Handler. The fields eSQL, eCnt, eCHK and tmpTable hold the last paged
 * query between strSQL, seekTable and OnScrollSQL, so a scroll can request the next page and
 * append it to the same table.
 */
package kr.welvazo.global;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import kr.welvazo.global.Global.MessageTypeClass;

public class moaSocket {
	/**
	 * Set true by evHandler on SOCK_CONNECTED and false on SOCK_DISCONNECTED or SOCK_CLOSED; the
	 * timer sends queued text only while it is true.
	 */
	public boolean mConnected=false;
	/**
	 * True from Connect until disConnect; while true and not connected, the timer keeps retrying
	 * even if login never succeeded.
	 */
	public boolean chkConnect=false;
	private Handler mHandler=null;

	private gSocket gsocket=null;
	private gTimer gt=null;
	/**
	 * Ticks counted toward a reconnect; reset to 0 on every tick in the normal state.
	 */
	private int  gtCnt=0;
	/**
	 * Last table result: paged replies are appended to it, and detail rows from seekTable2 are
	 * attached to it.
	 */
	private dTable tmpTable=null;
	/**
	 * "s" after a paged query is built, "R" when the last reply filled its limit so more rows may
	 * exist, "E" when it fell short; OnScrollSQL fetches only on "R".
	 */
	private String eCHK="*";

	/**
	 * Row total expected once the current page arrives, e.g. 30 for limit "30" and 60 for "30,30".
	 */
	private int eCnt=0;
	private String retSMS="";
	/**
	 * Slots: key, return name, base SQL, SQL with limit, limit text, and a flag that is "R" while
	 * an appended page is awaited.
	 */
	private String[] eSQL={"KEY","RET","SQL","SQL2","LIMIT","*"};
	/**
	 * FIFO of outgoing plain text; sendString adds, the timer removes one per tick.
	 */
	ArrayList<String> textSend=new ArrayList<String>();

	public moaSocket(Handler handler){
		mHandler=handler;
		textSend.clear();
		// The timer runs from construction until close, driving both sending and reconnecting.
		gt=new gTimer(evTime);
		gt.onTime(1000, 50);
	}
	/**
	 * The old socket must be dropped first because Connect returns early when gsocket is non-null.
	 */
	public void reConnect(){
		if(gsocket!=null){
			gsocket.close();
			gsocket=null;
		}
		Connect();
	}
	public void Connect(){
		if(gsocket!=null){
			return;
		}
		// Cleared here so the faster reconnect path stays off until the server answers LOGIN
		// again.
		Global.reConnect=false;
		chkConnect=true;
		gsocket=new gSocket(evHandler,Global.IP,Global.PORT);
		gsocket.start();
	}
	/**
	 * Clears both retry flags so the timer stops reconnecting; queued text stays in textSend.
	 */
	public void disConnect(){
		Global.reConnect=false;
		chkConnect=false;
		if(gsocket!=null){
			gsocket.close();
			gsocket=null;
		}
	}
	public void close(){
		if(gt!=null){
			gt.close();
			gt=null;
		}
		if(gsocket!=null){
			gsocket.close();
			gsocket=null;
		}
	}
	private void makeMessage(int kind,Object maObject){
		Message msg=Message.obtain();
		msg.what=kind;
		msg.obj=maObject;
		mHandler.sendMessage(msg);
	}
	/**
	 * The key is compared with cmd1 unless it is "EXEC", where the return name is used, e.g.
	 * EXEC/GERE matches "GERE". After a first page of 30, eCnt is 30, so the limit becomes
	 * "30,30"; the flag "R" is set before strSQL, which leaves slot 5 alone, so the reply is
	 * appended to tmpTable.
	 */
	public void OnScrollSQL(String cmd1){
		String cmd;
		cmd=eSQL[0].equals("EXEC") ? eSQL[1] : eSQL[0];
		if(cmd1.equals(cmd)){
			if(eCHK.equals("R")){
				String limit=eCnt+",30";
				eSQL[5]="R";
				sendString(strSQL(eSQL[0],eSQL[1],eSQL[2],limit));
			}
		}
	}
	/**
	 * A table with no detail table attached and one of four header names triggers a detail query
	 * whose reply seekTable2 attaches to it; every other table is posted at once.
	 */
	public void SQL_EXE2(dTable tb){
		Log.e("SQL_EXE2","----------"+tb.TableName);
		if(tb.get_eTable().TableName.equals("")){
			switch(tb.TableName){
			case "MTIG":
				tsanSQL(tb);
				break;
			case "MITG":
				isanSQL(tb);
				break;
			case "KENF":
				ksanSQL(tb);
				break;
			case "JUMU":
				jsanSQL(tb);
				break;
			default:
				makeMessage(MessageTypeClass.VIEW_EXE2,tb);
				break;
			}
		}else{
			makeMessage(MessageTypeClass.VIEW_EXE2,tb);
			Log.e("SQL_EXE2","tb.get_eTable().TableName--"+tb.get_eTable().TableName);
		}
	}
	/**
	 * Only queues the text; evTime sends it later, and only while mConnected.
	 */
	public void sendString(String sendMsg){
		textSend.add(sendMsg);
	}
	/**
	 * The "*" prefix marks encrypted text, matching the check in recData. When there is no socket
	 * nothing is sent, and the timer has already removed the entry.
	 */
	public void sendSt(String sendMsg){
		if(gsocket!=null){
			sendMsg = "*"+Global.encrypt(sendMsg, Global.SEC );
			gsocket.sendString(sendMsg);
		}
	}
	/**
	 * Uses fields 2 and 3 of the received array as command and search text.
	 */
	public void SQL_Cmd(String[] rcvMsg){
		Global.Moa_Cmd_to_Data(rcvMsg[2]);
		SQL(rcvMsg[2],rcvMsg[3]);
	}
	/**
	 * Calls Global.Moa_Data_to_Cmd first, then passes Global.sock_Cmd as the command.
	 */
	public void SQL_Data(String[] rcvMsg){
		Global.Moa_Data_to_Cmd(rcvMsg[2]);
		SQL(Global.sock_Cmd,rcvMsg[3]);
	}
	/**
	 * Selects the query builder by command name; unknown commands are only logged.
	 */
	public void SQL(String CMD,String sech){
		// search text is placed inside quoted SQL literals
		if(sech!=null){
			sech=sech.replace("'","''");
		}
		switch(CMD){
		case "gere":
			gereSQL(sech);
			break;
		case "sang":
			sangSQL(sech);
			break;
		case "tel":
			telSQL(sech);
			break;
		case "ser":
			serSQL(sech);
			break;
		case "mtig":
			mtigSQL(sech);
			break;
		case "mitg":
			mitgSQL(sech);
			break;
		case "kenf":
			kenfSQL(sech);
			break;
		case "jumu":
			jumuSQL(sech);
			break;
		case "setg":
			setgSQL(sech);
			break;
		case "seig":
			seigSQL(sech);
			break;
		case "stg":
			stgSQL(sech);
			break;
		case "sig":
			sigSQL(sech);
			break;
		default:
			Log.e("SQL.default","cmd:"+CMD+", sech:"+sech);
			break;
		}
	}
	/**
	 * retSMS is the id stored by the last seekSMS.
	 */
	public void returnSMS(String tel){
		sendString("SMS"+Global.SSP1+retSMS+Global.SSP1+"RETURN"+Global.SSP1+tel+Global.SSP1+"*");
	}
	/**
	 * Login fields from Global in fixed order, separated by SSP1 and ended by "*" like every other
	 * request.
	 */
	private String login(String maName){
		return "NAME"+Global.SSP1+maName+Global.SSP1+"LOGIN"+Global.SSP1 +
				Global.ID+Global.SSP1 +Global.PW+Global.SSP1 +
				Global.SMS_NUM+Global.SSP1 +Global.SMS_SEND+Global.SSP1 +
				Global.PS_TOKEN+Global.SSP1+"*";
		
	}
	/**
	 * Slot 5 "*" marks a fresh first page, so the reply builds a new table. Empty search lists all
	 * rows by name; otherwise any of six columns may contain the text.
	 */
	private void gereSQL(String sech){
		eSQL[5]="*";
		String sql="select code,gcode,name,tel,htel,fax,zip,juso,bname,bsaup,bdepo,but,buj,bjuso,bvx,sg"
				+",bigo"
				+" from gere";
		if(sech.equals("")){
			sql=sql+" order by name";
		}else{
			sql=sql+" where name like '%"+sech+"%' or tel like '%"+sech+"%' or htel like '%"+sech+"%'";
			sql=sql+" or juso like '%"+sech+"%' or bdepo like '%"+sech+"%' or buj like '%"+sech+"%'";
			sql=sql+" order by name";
		}
		sendString(strSQL("EXEC","GERE",sql,"30"));
	}
	private void sangSQL(String sech){
		eSQL[5]="*";
		String sql="select scode,sname,kug,unit,tg,jeg,bar,bo, bigo"
				+" from sang";
		if(sech.equals("")){
			sql=sql+" order by sname, kug";
		}else{
			sql=sql+" where sname like '%"+sech+"%' or kug like '%"+sech+"%'";
			sql=sql+" order by sname, kug";
		}
		sendString(strSQL("EXEC","SANG",sql,"30"));
	}
	private void telSQL(String sech){
		eSQL[5]="*";
		String sql="select T.cday, T.ctime, T.tel, T.no1, M.name, M.c1"
				+" from tel T left join main M on T.no1 = M.no1";
		if(sech.equals("")){
			sql=sql+" order by T.cday desc, T.ctime desc";
		}else{
			sql=sql+" where M.name like '%"+sech+"%' or T.tel like '%"+sech+"%'";
			sql=sql+" order by T.cday desc, T.ctime desc";
		}
		sendString(strSQL("EXEC","TEL",sql,"30"));
	}
	private void serSQL(String sech){
		eSQL[5]="*";
		String sql="select S.code,S.no1,S.mday,G.name,S.jek,S.dam"
				+",S.gcode,S.gu,S.txt,S.a_tm"
				+" from ser S left join gere G on S.code = G.code";
		if(sech.equals("")){
			sql=sql+" order by S.a_tm desc";
		}else{
			sql=sql+" where G.name like '%"+sech+"%' or S.jek like '%"+sech+"%'";
			sql=sql+" order by S.a_tm desc";
		}
		sendString(strSQL("EXEC","SER",sql,"30"));
	}
	/**
	 * mtigSQL and mitgSQL query the same table and differ only in mgu 21 versus 11 and the return
	 * name; setgSQL/seigSQL and stgSQL/sigSQL pair the same way.
	 */
	private void mtigSQL(String sech){
		eSQL[5]="*";
		String sql="select M.mkey,M.mgu,M.mday,M.no1,M.code,G.name"
				+",M.gs,M.vx,M.vat,M.tgs,M.dcg,M.ig,M.igub,M.hms,M.bigo"
				+" from mtig M left join gere G on M.code = G.code";
		if(sech.equals("")){
			sql=sql+" where M.mgu = 21";
			sql=sql+" order by M.mkey desc";
		}else{
			sql=sql+" where M.mgu = 21";
			sql=sql+" and (G.name like '%"+sech+"%' or M.bigo like '%"+sech+"%')";
			sql=sql+" order by M.mkey desc";
		}
		sendString(strSQL("EXEC","MTIG",sql,"30"));
	}
	private void mitgSQL(String sech){
		eSQL[5]="*";
		String sql="select M.mkey,M.mgu,M.mday,M.no1,M.code,G.name"
				+",M.gs,M.vx,M.vat,M.tgs,M.dcg,M.ig,M.igub,M.hms,M.bigo"
				+" from mtig M left join gere G on M.code = G.code";
		if(sech.equals("")){
			sql=sql+" where M.mgu = 11";
			sql=sql+" order by M.mkey desc";
		}else{
			sql=sql+" where M.mgu = 11";
			sql=sql+" and (G.name like '%"+sech+"%' or M.bigo like '%"+sech+"%')";
			sql=sql+" order by M.mkey desc";
		}
		sendString(strSQL("EXEC","MITG",sql,"30"));
	}
	private void kenfSQL(String sech){
		eSQL[5]="*";
		String sql="select M.kcode,M.kday,M.gubu,M.code,G.name"
				+",M.gs,M.vx,M.vat,M.bigo1,M.bigo2"
				+",M.bg1,M.bg2,M.bg3,M.bg4,M.bg5,M.bg"
				+" from kenf M left join gere G on M.code = G.code";
		if(sech.equals("")){
			sql=sql+" order by M.kcode desc";
		}else{
			sql=sql+" where (G.name like '%"+sech+"%' or M.bg like '%"+sech+"%')";
			sql=sql+" order by M.kcode desc";
		}
		sendString(strSQL("EXEC","KENF",sql,"30"));
	}
	private void jumuSQL(String sech){
		eSQL[5]="*";
		String sql="select M.jcode,M.jday,M.uday,M.gubu,M.code,G.name"
				+",M.gs,M.vx,M.vat,M.bigo1,M.bigo2"
				+",M.bg1,M.bg2,M.bg3,M.bg4,M.bg5,M.bg"
				+" from jumu M left join gere G on M.code = G.code";
		if(sech.equals("")){
			sql=sql+" order by M.jcode desc";
		}else{
			sql=sql+" where (G.name like '%"+sech+"%' or M.bg like '%"+sech+"%')";
			sql=sql+" order by M.jcode desc";
		}
		sendString(strSQL("EXEC","JUMU",sql,"30"));
	}
	/**
	 * Detail query for one header row: mgu and no1 pass through sqlNum and mday through sqlText.
	 * It has no limit, so the three-argument strSQL leaves paging state unchanged.
	 */
	private void tsanSQL(dTable tb){
		tmpTable=tb;
		String sql="select T.mkey,T.mgu,T.mday,T.no1,T.no2,T.scode,T.sname,T.kug,T.unit"
				+",S.sname as sn,S.kug as kn, S.unit as un"
				+",T.su,T.ig,T.igem,T.tg,T.tgem,T.bg"
				+" from tsan T left join sang S on T.scode = S.scode";
		sql=sql+" where T.mgu = "+sqlNum(tb.TextMatrix("mgu"));
		sql=sql+" and T.mday = '"+sqlText(tb.TextMatrix("mday"))+"'";
		sql=sql+" and T.no1 = "+sqlNum(tb.TextMatrix("no1"));
		sql=sql+" order by T.no2";
		sendString(strSQL("EXEC","TSAN",sql));
	}
	private void isanSQL(dTable tb){
		tmpTable=tb;
		String sql="select T.mkey,T.mgu,T.mday,T.no1,T.no2,T.scode,T.sname,T.kug,T.unit"
				+",S.sname as sn,S.kug as kn, S.unit as un"
				+",T.su,T.ig,T.igem,T.tg,T.tgem,T.bg"
				+" from tsan T left join sang S on T.scode = S.scode";
		sql=sql+" where T.mgu = "+sqlNum(tb.TextMatrix("mgu"));
		sql=sql+" and T.mday = '"+sqlText(tb.TextMatrix("mday"))+"'";
		sql=sql+" and T.no1 = "+sqlNum(tb.TextMatrix("no1"));
		sql=sql+" order by T.no2";
		sendString(strSQL("EXEC","ISAN",sql));
	}
	/**
	 * Keys on kcode alone, read from the header row.
	 */
	private void ksanSQL(dTable tb){
		tmpTable=tb;
		String sql="select T.kcode,T.no1,T.scode,T.sname,T.kug,T.unit"
				+",S.sname as sn,S.kug as kn, S.unit as un"
				+",T.su,T.ig,T.igem,T.tg,T.tgem,T.pbg"
				+" from ksan T left join sang S on T.scode = S.scode";
		sql=sql+" where T.kcode = "+sqlNum(tb.TextMatrix("kcode"));
		sql=sql+" order by T.no1";
		sendString(strSQL("EXEC","KSAN",sql));
	}
	private void jsanSQL(dTable tb){
		tmpTable=tb;
		String sql="select T.jcode,T.no1,T.scode,T.sname,T.kug,T.unit"
				+",S.sname as sn,S.kug as kn, S.unit as un"
				+",T.su,T.ig,T.igem,T.tg,T.tgem,T.pbg"
				+" from jsan T left join sang S on T.scode = S.scode";
		sql=sql+" where T.jcode = "+sqlNum(tb.TextMatrix("jcode"));
		sql=sql+" order by T.no1";
		sendString(strSQL("EXEC","JSAN",sql));
	}
	private void setgSQL(String sech){
		eSQL[5]="*";
		String sql="select T.mgu,T.kno,T.sno,T.mday,T.no1,T.code,G.name"
				+",T.gem,T.vat,T.bg,T.gu,T.pubcode,T.issueid,T.tbgu,T.tbtxt"
				+",T.mm1,T.dd1,T.sku1,T.su1,T.dan1,T.gem1,T.vat1"
				+" from tvat T left join gere G on T.code = G.code";
		if(sech.equals("")){
			sql=sql+" where T.mgu = 21";
			sql=sql+" order by T.mday desc, T.sno desc";
		}else{
			sql=sql+" where T.mgu = 21";
			sql=sql+" and (G.name like '%"+sech+"%' or T.bg like '%"+sech+"%')";
			sql=sql+" order by T.mday desc, T.sno desc";
		}
		sendString(strSQL("EXEC","SETG",sql,"30"));
	}
	private void seigSQL(String sech){
		eSQL[5]="*";
		String sql="select T.mgu,T.kno,T.sno,T.mday,T.no1,T.code,G.name"
				+",T.gem,T.vat,T.bg,T.gu,T.pubcode,T.issueid,T.tbgu,T.tbtxt"
				+",T.mm1,T.dd1,T.sku1,T.su1,T.dan1,T.gem1,T.vat1"
				+" from tvat T left join gere G on T.code = G.code";
		if(sech.equals("")){
			sql=sql+" where T.mgu = 11";
			sql=sql+" order by T.mday desc, T.sno desc";
		}else{
			sql=sql+" where T.mgu = 11";
			sql=sql+" and (G.name like '%"+sech+"%' or T.bg like '%"+sech+"%')";
			sql=sql+" order by T.mday desc, T.sno desc";
		}
		sendString(strSQL("EXEC","SEIG",sql,"30"));
	}
	private void stgSQL(String sech){
		eSQL[5]="*";
		String sql="select T.mgu,T.kno,T.sno,T.mday,T.no1,T.code,G.name"
				+",T.gem,T.bg,T.gu,T.pubcode,T.issueid,T.tbgu,T.tbtxt"
				+",T.mm1,T.dd1,T.sku1,T.su1,T.dan1,T.gem1"
				+" from tva T left join gere G on T.code = G.code";
		if(sech.equals("")){
			sql=sql+" where T.mgu = 21";
			sql=sql+" order by T.mday desc, T.sno desc";
		}else{
			sql=sql+" where T.mgu = 21";
			sql=sql+" and (G.name like '%"+sech+"%' or T.bg like '%"+sech+"%')";
			sql=sql+" order by T.mday desc, T.sno desc";
		}
		sendString(strSQL("EXEC","STG",sql,"30"));
	}
	private void sigSQL(String sech){
		eSQL[5]="*";
		String sql="select T.mgu,T.kno,T.sno,T.mday,T.no1,T.code,G.name"
				+",T.gem,T.bg,T.gu,T.pubcode,T.issueid,T.tbgu,T.tbtxt"
				+",T.mm1,T.dd1,T.sku1,T.su1,T.dan1,T.gem1"
				+" from tva T left join gere G on T.code = G.code";
		if(sech.equals("")){
			sql=sql+" where T.mgu = 11";
			sql=sql+" order by T.mday desc, T.sno desc";
		}else{
			sql=sql+" where T.mgu = 11";
			sql=sql+" and (G.name like '%"+sech+"%' or T.bg like '%"+sech+"%')";
			sql=sql+" order by T.mday desc, T.sno desc";
		}
		sendString(strSQL("EXEC","SIG",sql,"30"));
	}
	/**
	 * Records the query for OnScrollSQL and computes eCnt as the sum of both limit numbers, or the
	 * single one. Only "EXEC" gets " limit " appended to the sent SQL; a limit that is not numeric
	 * makes parseInt throw.
	 */
	private String strSQL(String key,String ret,String sql,String lim){
		eCHK="s";
		eSQL[0]=key;
		eSQL[1]=ret;
		eSQL[2]=sql;
		eSQL[3]=sql;
		eSQL[4]=lim;
		String tmp[]=lim.split(",");
		if(tmp.length==2){
			eCnt=Integer.parseInt(tmp[0])+Integer.parseInt(tmp[1]);
		}else{
			eCnt=Integer.parseInt(tmp[0]);
		}
		if(key.equals("EXEC")){
			eSQL[3]=sql+" limit "+lim;
		}
		return key+Global.SSP1+ret+Global.SSP1+"SQL"+Global.SSP1+eSQL[3]+Global.SSP1+lim+Global.SSP1+"*";
	}
	/**
	 * Sends an empty limit field and touches neither eSQL nor eCnt.
	 */
	private String strSQL(String key,String ret,String sql){
		return key+Global.SSP1+ret+Global.SSP1+"SQL"+Global.SSP1+sql+Global.SSP1+Global.SSP1+"*";
	}
	private static String sqlText(String v){
		return v==null ? "" : v.replace("'","''");
	}
	/**
	 * Accepts an optional minus, digits and an optional decimal part after trimming, e.g. " 12 "
	 * gives "12", while "1e3" or null gives "NULL".
	 */
	private static String sqlNum(String v){
		if(v!=null && v.trim().matches("-?\\d+(\\.\\d+)?")){
			return v.trim();
		}
		return "NULL";
	}
	/**
	 * Detail replies go to seekTable2. A reply is appended to tmpTable only when an append is
	 * pending and its key and return name match the last query; otherwise a new table is built.
	 */
	private void seekTable(String[] tb){
		dTable tmp=null;
		if(tb[0].equals("EXEC") && (tb[1].equals("TSAN") || tb[1].equals("ISAN") || tb[1].equals("KSAN") || tb[1].equals("JSAN"))){
			seekTable2(tb);
			return;
		}
		if(eSQL[5].equals("R") && eSQL[0].equals(tb[0]) && eSQL[1].equals(tb[1])){
			tmp=tmpTable;
			Log.e("tmp.seekTable", "ADD:"+eCHK);
			tmp.MoaTableADD(tb);
		}else{
			tmp=new dTable();
			Log.e("tmp.seekTable", "NEW:"+eCHK);
			tmp.MoaTableData(tb);
		}
		Log.e("tmp.TableName", tmp.TableName);
		Log.e("tmp.Field", tmp.Field);
		tmp.CHECK=true;
		switch(tb[0]){
		case "SANG":
			makeMessage(MessageTypeClass.VIEW_SANG,tmp);
			break;
		case "GERE":
			makeMessage(MessageTypeClass.VIEW_GERE,tmp);
			break;
		case "EXEC":
			makeMessage(MessageTypeClass.VIEW_EXEC,tmp);
			break;
		default:
			break;
		}
		Log.e("tmp.eSQL", "eSQL[0]:"+eSQL[0]);
		// Full page means more may follow: with limit 30, eCnt is 30, so 30 rows give "R" and 17
		// give "E"; after an appended page both totals reach 60.
		if(eSQL[0].equals(tb[0]) && eSQL[1].equals(tb[1])){
			if(tmp.RecordCount>=eCnt){
				eCHK="R";
				tmpTable=tmp;
				tmpTable.Next_Scroll=true;
			}else{
				eCHK="E";
				tmpTable=tmp;
				tmpTable.Next_Scroll=false;
			}
		}
		// Cleared so the next reply builds a new table unless another scroll sets "R".
		eSQL[5]="*";
		Log.e("tmp.eCHK", "-------"+eCHK);
	}
	/**
	 * Relies on tmpTable having been set by the detail query builder before this reply arrives.
	 */
	private void seekTable2(String[] tb){
		eTable tb1=new eTable();
		tb1.MoaTableData(tb);
		Log.e("row.TableName", tb1.TableName);
		Log.e("row.Field", tb1.Field);
		tmpTable.set_eTable(tb1);
		makeMessage(MessageTypeClass.VIEW_EXE2,tmpTable);
	}
	/**
	 * Keeps field 1 for returnSMS and forwards fields 3 and 4 to the caller.
	 */
	private void seekSMS(String[] sMsg){
		retSMS=sMsg[1];
		makeMessage(MessageTypeClass.SMS_SEND, new String[]{sMsg[3],sMsg[4]});
	}
	/**
	 * Only text starting with "*" is decrypted; anything else is split as is.
	 */
	private void recData(String sMsg){
		if(sMsg.substring(0,1).equals("*")){
			sMsg=Global.decrypt(sMsg.substring(1), Global.SEC);
		}
		String[] tb=sMsg.split(Global.SSP1);
		if(tb[0].equals("NAME")){
			// The login reply is sent directly with sendSt instead of through the queue.
			if(tb[2].equals("A") ){
				sendSt(login(tb[1]));
			}else if(tb[2].equals("LOGIN")){
				// Turns on the 41-tick reconnect path in evTime.
				Global.reConnect=true;
				makeMessage(MessageTypeClass.SPEECH_OUT_ADD,Global.ConnectName+"서버와 연결이 완료되었습니다.");
				Log.e("recData_decrypt",sMsg);
			}
		}else if(tb[0].equals("END")){
			makeMessage(MessageTypeClass.SPEECH_OUT_ADD,Global.ConnectName+"서버와 연결이 종료됩니다.");
			disConnect();
		}else if(tb[0].equals("SMS")){
			seekSMS(tb);
		}else{
			seekTable(tb);
		}
	}
	/**
	 * Returns false for every message, including unlisted ones, which are ignored.
	 */
	private Handler evHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case MessageTypeClass.SOCK_CONNECTED:
					mConnected=true;
					break;
				case MessageTypeClass.SOCK_DATA:
					recData((String)msg.obj);
					break;
				case MessageTypeClass.SOCK_DISCONNECTED:
					mConnected=false;
					break;
				case MessageTypeClass.SOCK_CLOSED:
					mConnected=false;
					break;
				case MessageTypeClass.COLOR_SET:
					makeMessage(msg.what,msg.obj);
					break;
			}
			return false;
		}
	});
	// timer tick: reconnect after a wait while disconnected, otherwise send one queued message
	private Handler evTime = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After a successful login a drop is retried on the 41st tick; if only Connect was
			// requested, on the 101st. Otherwise the counter is reset and the head of the queue is
			// sent.
			if(Global.reConnect && !mConnected){
				gtCnt++;
				if(gtCnt>40){
					gtCnt=0;
					reConnect();
				}				
			}else if(chkConnect && !mConnected){
				gtCnt++;
				if(gtCnt>100){
					gtCnt=0;
					reConnect();
				}				
			}else{
				gtCnt=0;
				if(mConnected && textSend.size()>0){
					// The entry is removed after sendSt returns, even if no socket existed to send
					// it.
					sendSt(textSend.get(0));
					textSend.remove(0);
				}
			}
		    return false;
		}
	});
}
