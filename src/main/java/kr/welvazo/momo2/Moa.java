/*
 * Turns one recognized phrase into an app command by substring-matching it against a keyword
 * table, then reports the result to the onEvent listener as typed messages. Each table entry holds
 * command synonyms before ";" and optional data groups after it, separated by "/" with
 * comma-separated synonyms; the first synonym of a group is its canonical key. seekCommand resets
 * the per-phrase fields with clearCmd, findCommand fills cmd and data, and runCmd branches on
 * them. Search state is copied into Global.mCmd and Global.mData so that a later phrase with no
 * command word can reuse the last search through runGlobalCmd.
 */
package kr.welvazo.momo2;

import android.util.Log;

import java.util.ArrayList;

import kr.welvazo.global.Global;
import kr.welvazo.global.onEvent;

public class Moa {
	private onEvent listener;
	private ArrayList<String> commandList = null;
	private String cmd = "";
	private String data = "";
	private String data1 = "";
	private String data2 = "";
	private String firstKey = "";
	private String foundCmd = "";
	private String foundData = "";
	private String foundData0 = "";
	private String foundData1 = "";
	private String foundData2 = "";

	public Moa(onEvent listener) {
		this.listener = listener;
		commandList = new ArrayList();
		// Entries are tried in list order and the first one whose synonym occurs anywhere in the
		// phrase wins, so a phrase containing "모모" is always taken as this command.
		commandList.add("모모,오오,모모");
		commandList.add("연결,접속;신규,새로,처음"+ Global.moaSearch);
		// "오프,꺼" is tried first: "스피커" itself holds "커".
		commandList.add("음성,스피커;오프,꺼/온,원,커");
		commandList.add("세금;매출세금계산서,매출/매입세금계산서,매입");
		commandList.add("계산;매출계산서,매출/매입계산서,매입");
		commandList.add("검색,조회,내역;고객,거래처/상품/전화/서비스/매출/매입/견적서,견적/주문서,주문");
		commandList.add("다음");
		commandList.add("선택");
		commandList.add("위,상");
		commandList.add("아래,하");
	}

	private void clearCmd() {
		// Entry 1 is rebuilt on every clear, so its data group always reflects the current value
		// of Global.moaSearch.
		commandList.set(1, "연결,접속;신규,새로,처음"+ Global.moaSearch);
		Log.e("Moa.","fcmd:"+commandList.get(1));
		cmd = "";
		data = "";
		data1 = "";
		data2 = "";
		foundCmd = "";
		foundData = "";
		foundData0 = "";
		foundData1 = "";
		foundData2 = "";
	}

	private void copyToGlobal() {
		Global.mCmd = cmd;
		Global.mData = data;
		Global.mData1 = data1;
	}

	public void seekCommand(ArrayList<String> updateList) {
		// Candidates are tried in order, and only the first one that yields a command is run.
		for(String st: updateList) {
			clearCmd();
			String ret = findCommand(st);
			String sCmd = cmd + "." + data;
			Log.e("seekCommand ArrayList","ret="+ret+">>> sCmd="+sCmd);
			if (ret != "") {
				listener.onMessage(Global.MessageType.STR_LIST,"seekCommand:"+sCmd);
				runCmd(st);
				break;
			}
		}
	}

	public void seekCommand(String st) {
		clearCmd();
		String ret = findCommand(st);
		String sCmd = cmd+"."+data;
		Log.e("seekCommand String","ret="+ret+">>> sCmd="+sCmd);
		if (ret != "") {
			Log.e("seekCommand String","sCmdRun-------------------");
			listener.onMessage(Global.MessageType.STR_LIST,"seekCommand:"+sCmd);
			runCmd(st);
		}
		// With no command word in the phrase, the remembered Global.mCmd decides what happens. For
		// example, after a "검색" for "고객", a bare name is searched as a "고객" term, because
		// resolveData1 then takes the whole trimmed phrase as data1.
		if (foundCmd.equals("")) {
			Log.e("seekCommand String","mCmdRun-------------------");
			runGlobalCmd(st);
		}
	}

	public void close() {

	}

	/**
	 * Returns the matched words joined by a comma, or "" when no entry matches. For example, "거래처
	 * 조회" matches "조회" in the search entry, so cmd becomes "검색"; the group "고객,거래처" then matches
	 * "거래처", so data becomes "고객", and the return value is "조회,거래처".
	 */
	private String findCommand(String st) {
		String[] dv0, dv1;
		String sWord, sAdd = "";
		for(String sCmd: commandList) {
			dv0 = sCmd.split(";");
			sWord = matchName(st, dv0[0]);
			if (sWord != "") {
				foundCmd = sWord;
				// firstKey is read right after matchName, which sets it only on a hit, so it holds
				// that entry's canonical key.
				cmd = firstKey;
				sAdd = sWord;
				if (dv0.length > 1) {
					dv1 = dv0[1].split("/");
					for(String ss: dv1) {
						sWord = matchName(st, ss);
						if (sWord != "") {
							foundData = sWord;
							data = firstKey;
							sAdd += "," + sWord;
							break;
						}
					}
				}
				// Stops at the first matching entry even when no data group matched, leaving data
				// empty.
				break;
			}
		}
		return sAdd;
	}

	/**
	 * Synonym order matters, because the first synonym found as a substring is returned. As a side
	 * effect, firstKey is set to the group's first synonym.
	 */
	private String matchName(String sWord, String sNames) {
		String[] dvNames = sNames.split(",");
		for(String ss: dvNames) {
			if (sWord.indexOf(ss) >= 0) {
				firstKey = dvNames[0];
				return ss;
			}
		}
		return "";
	}

	/**
	 * kWord must occur in sWord, or the substring calls throw. Callers pass a word that matchName
	 * found in the phrase. Text before the keyword is preferred, with spaces removed; for example,
	 * "3번 선택" with "선택" gives "3번".
	 */
	private String extractData1(String sWord, String kWord) {
		int pos0 = sWord.indexOf(kWord);
		int end0 = pos0 + kWord.length();
		String sStart = sWord.substring(0,pos0);
		String sEnd = sWord.substring(end0);
		foundData0 = sStart.replace(" ","");
		foundData1 = "";
		foundData2 = sEnd.replace(" ","");
		data1 = (foundData0.equals("")?foundData2:foundData0);
		return data1;
	}

	/**
	 * Both words must occur in sWord. Text between them is preferred, then text before the earlier
	 * word, then text after the later one. For example, "거래처 A 조회" with "조회" and "거래처" swaps the
	 * positions to 0 and 6, so the middle is " A " and the result is "A".
	 */
	private String extractData2(String sWord, String kWord, String sWord2) {
		int firstLen, secondLen;
		int pos0 = sWord.indexOf(kWord);
		int pos1 = sWord.indexOf(sWord2);
		if (pos0 < pos1) {
			firstLen = kWord.length();
			secondLen = sWord2.length();
		}
		else {
			// order the two words by position
			firstLen = sWord2.length();
			secondLen = kWord.length();
			int tmp = pos1;
			pos1 = pos0;
			pos0 = tmp;
		}

		int end0 = pos0 + firstLen;
		int end1 = pos1 + secondLen;
		// When the two matches overlap, the start is clamped to pos1, so the middle comes out
		// empty.
		String sMiddle = sWord.substring(end0 > pos1 ? pos1 : end0, pos1);
		String sStart = sWord.substring(0,pos0);
		String sEnd = sWord.substring(end1);
		foundData0 = sStart.replace(" ","");
		foundData1 = sMiddle.replace(" ","");
		foundData2 = sEnd.replace(" ","");
		if (foundData1.equals("")) {
			data1 = (foundData0.equals("")?foundData2:foundData0);
		}
		else {
			data1 = foundData1;
		}
		return data1;
	}

	// Reads a number given either in digits or in Korean numerals
	private String parseNumber(String sData) {
		String sNum = "", sI;
		int pos, idx;
		// v: current digit, v1: value below 10000, num: sum of 10000 / 100000000 units
		int v = 0, v1 = 0, num = 0;
		Boolean bRet = false;

		// Only the position of a character in this string matters. Positions 0 to 9 are digit
		// values, 10 to 12 multiply the pending digit by 10, 100 and 1000, and 13 and 14 close a
		// group at 10000 and 100000000.
		String sCh = "\uC601\uC77C\uC774\uC0BC\uC0AC\uC624\uC721\uCE60\uD314\uAD6C\uC2ED\uBC31\uCC9C\uB9CC\uC5B5\uC870";
		for(pos = 0; pos < sData.length(); pos++) {
			sI = sData.substring(pos,pos+1);
			// Once an ASCII digit is seen, any numeral characters collected so far are dropped and
			// later ones are ignored, so the result is the digit run.
			if (sI.compareTo("0") >= 0 && sI.compareTo("9") <= 0) {
				if (bRet == false) {
					bRet = true;
					sNum = sI;
				}
				else {
					sNum += sI;
				}
			}
			else
			if (bRet == false){

				for(idx = 0; idx < 16; idx++) {
					if (sI.equals(sCh.substring(idx, idx+1))) {
						sNum += sI;
						if (idx < 10) {
							v = idx;
						}
						else
						if (idx == 10) {
							if (v == 0) {
								v1 += 10;
							}
							else {
								v1 += v*10;
							}
							v = 0;
						}
						else
						if (idx == 11) {
							if (v == 0) {
								v1 += 100;
							}
							else {
								v1 += v*100;
							}
							v = 0;
						}
						else
						if (idx == 12) {
							if (v == 0) {
								v1 += 1000;
							}
							else {
								v1 += v*1000;
							}
							v = 0;
						}
						else
						if (idx == 13) {
							int part = v1 + v;
							if (part == 0) {
								num += 10000;
							}
							else {
								num += part*10000;
							}
							v1 = 0;
							v = 0;
						}
						else
						if (idx == 14) {
							int part = v1 + v;
							if (part == 0) {
								num += 100000000;
							}
							else {
								num += part*100000000;
							}
							v1 = 0;
							v = 0;
						}
					}
				}
			}
		}
		// For the numeral path, the characters at positions 3, 10 and 5 give v=3, then v1=30, then
		// v=5, so the total is 35. A total of 0 returns "".
		if (bRet == false) {
			if (sNum.equals("") == false) {
				num += v1 + v;
				Log.e("findNum","ret:"+sNum);
				if ( num == 0 ) sNum = "";
				else sNum = String.valueOf(num);
			}
		}
		return sNum;
	}

	private void startSocket() {
		// The canonical data key becomes the connection name that goes out with SOCK_RUN_START.
		Global.ConnectName = data;
		copyToGlobal();
		// The name stays in ConnectName; it is no search category.
		Global.mData = "";
		listener.onMessage(Global.MessageType.SOCK_RUN_START,Global.ConnectName);
	}

	private void speechOutOn() {
		listener.onMessage(Global.MessageType.STR_LIST,"음성 출력 합니다.");
		listener.onMessage(Global.MessageType.SPEECH_OUT_ON,"음성 출력 합니다.");
		listener.onMessage(Global.MessageType.SPEECH_OUT,"음성 출력 합니다.");
	}

	private void speechOutOff() {
		listener.onMessage(Global.MessageType.STR_LIST,"음성 출력 안합니다.");
		listener.onMessage(Global.MessageType.SPEECH_OUT_OFF,"음성 출력 안합니다.");
	}

	/**
	 * Fills data1, the search term. With no data word it is taken around the command word, or it
	 * is the whole phrase when there is no command word. With a data word, data1 is the text
	 * around both words, and the search is remembered in Global.
	 */
	private void resolveData1(String st) {
		if (data.equals("")) {
			if (foundCmd.equals("")) {
				data1 = st.trim();
			}
			else {
				extractData1(st, foundCmd);
			}
		}
		else {
			extractData2(st, foundCmd, foundData);
			copyToGlobal();
		}
	}

	private void searchSql(String st) {
		resolveData1(st);
		// When mk is empty there is no category to search, so nothing is sent.
		String mk = (String) Global.iiF(data.equals(""), Global.mData, data);
		if (mk.equals("")) {
			Log.e("serch_SQL","cmd error ------------------------");
			return;
		}

		// Only "검색" keeps a search term; "계산" and "세금" search their category alone.
		if (!cmd.equals("검색")) {
			Log.e("serch_SQL",cmd+"--->"+data1+"===>"+mk);
			data1 = "";
		}
		Log.e("serch_SQL", cmd + "--->" + data1 + "===>" + mk+"**********");

		// The SQL_DATA payload is the tag "SQL", an empty slot, the category key, and the search
		// term.
		String[] sData = {"SQL","",mk,data1};
		String sMsg = (data1 + " "+mk+"을 검색 합니다.");
		listener.onMessage(Global.MessageType.SPEECH_OUT,sMsg);
		listener.onMessage(Global.MessageType.SQL_DATA,sData);
	}

	/**
	 * A number near the command word is sent as a zero-based index, so "3번 선택" sends "2". Without
	 * a number, the command name itself is sent.
	 */
	private void choiceSql(String st) {
		Log.e("choice_SQL","st-------"+st);
		String cData = extractData1(st,foundCmd);
		Log.e("choice_SQL","data-------"+cData);
		if (cData.equals("")) {
			listener.onMessage(Global.MessageType.SQL_EXE2,cmd);
		}
		else {
			cData = parseNumber(cData);
			if (cData.equals("")) {
				listener.onMessage(Global.MessageType.SQL_EXE2,cmd);
			}
			else {
				int i = Integer.parseInt(cData);
				listener.onMessage(Global.MessageType.SQL_EXE2,String.valueOf(i-1));
			}
		}
	}

	private void runGlobalCmd(String st) {
		// Only a remembered "검색" is handled; any other remembered command is ignored.
		switch (Global.mCmd) {
			case "검색": {
				if (Global.mData.equals("")) {
					Log.e("mCmdRun","검색 error ------------------------");
				}
				else {
					cmd = Global.mCmd;
					searchSql(st);
				}
				break;
			}
		}
	}

	private void runCmd(String st) {
		switch (cmd) {
			case "모모": {
				listener.onMessage(Global.MessageType.VIEV_DISP_HOME,"예 모모 입니다.");
				listener.onMessage(Global.MessageType.SPEECH_OUT,"예 모모 입니다.");
				break; }
			case "연결": {
				// For "연결", a data group other than "신규" is taken as a connection name. This group
				// is the one whose synonyms include Global.moaSearch.
				switch (data) {
					case "신규": {
						listener.onMessage(Global.MessageType.STR_LIST,"신규 등록 명칭을 말하세요.");
						listener.onMessage(Global.MessageType.SPEECH_OUT,"신규 등록 명칭을 말하세요.");
						break; }
					case "": {
						Log.e("Moa.sCmd","sCmd:"+cmd+", sData:"+data+", mData:"+Global.mData);
						break; }
					default: {
						startSocket();
					}
				}
				break; }
			case "음성": {
				switch (data) {
					case "온": {
						speechOutOn();
						break; }
					case "오프": {
						speechOutOff();
						break; }
				}
				break; }
			case "검색":
			case "계산":
			case "세금": {
				// Runs when the phrase has a data word or an earlier search left a category in
				// Global.mData.
				if (data.equals("") == false || Global.mData.equals("") == false) {
					searchSql(st);
				}
				else {
					Log.e("sCmdRun","검색 error ------------------------");
				}
				break; }
			case "선택": {
				choiceSql(st);
				break; }
			case "위":
			case "아래": {
				listener.onMessage(Global.MessageType.SQL_EXE2,cmd);
				break; }
			case "다음": {
				listener.onMessage(Global.MessageType.SQL_NEXT_SCROLL,"");
				break; }
		}
	}

}
