package kr.welvazo.momo2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.welvazo.global.Global;
import kr.welvazo.global.Global.MessageTypeClass;
import kr.welvazo.global.dTable;
import kr.welvazo.global.gSMS;
import kr.welvazo.global.gSpeech;
import kr.welvazo.global.gWifi;
import kr.welvazo.global.moaSocket;
import kr.welvazo.global.onEvent;

/**
 * Main screen. The home list (mListView) and the table or edit views (inside mLay) take turns on
 * screen. Item taps and typed events arrive through ev; messages posted by the socket and SMS
 * helpers arrive through evHandler.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private TextView mTextMessage;
    private TextView mTb7, mTb8, mTb9;
    private ListView mListView;
    private LinearLayout mLay;
    private MenuItem mSearch;
    private ListView tListView;
    private BottomNavigationView navigation;

    /**
     * When true, the next bottom-navigation callback only clears this flag and skips the tab's
     * action. The View_DISP_* methods set it before changing the selected item, so a highlight set
     * from code doesn't re-run ini_Home or rebuild a table.
     */
    private  boolean navigation_chk = false;

    private ArrayList<ItemData> oData = new ArrayList<ItemData>();
    private ArrayList<ItemData> msgData = new ArrayList<ItemData>();

    private gSpeech gspeech = null;        // 음성 듣기 및 말하기
    private gSMS gsms = null;        // 문자
    private gWifi gwifi = null;        // Wifi

    private moaSocket moasocket = null;  // 소켓 통신

    private Moa moa = null;                // 액션바 검색, 음성인식, 소켓으로 넘겨줌
    private MoaEdit moaedit = null;        // 서버 연결 정보 수정
    private MoaTable moatable = null;
    private MoaTable2 moatable2 = null;
    private dTable dtable;
    /**
     * ev and evHandler are field initializers, so they already exist when the helpers below
     * receive them.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.PS_SHOW="MainActivity";
        Global.telNumber(this);

        // Locking to portrait means turning the device does not change orientation, so the helpers
        // created here are not rebuilt on rotation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setIcon(R.mipmap.ic_launcher_foreground);
        // The screen stays on while this activity is visible, so speech and socket work continue
        // without the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.i("onCreate","Start");
        Global.initMomo();

        mListView = findViewById(R.id.mList);

        mLay = findViewById(R.id.linearLayout);
        mLay.setVisibility(View.GONE);

        mTextMessage = findViewById(R.id.message);
        mTb7 = findViewById(R.id.tb7);
        mTb8 = findViewById(R.id.tb8);
        mTb9 = findViewById(R.id.tb9);

        mTb7.setOnClickListener(this);
        mTb8.setOnClickListener(this);
        mTb9.setOnClickListener(this);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // gspeech must be set before any tap on tb7 or tb8 and before any speech message arrives,
        // since those paths use it without a null check.
        moa = new Moa(ev);
        gspeech = new gSpeech(this, ev);
        gwifi = new gWifi(this, ev);
        moasocket = new moaSocket(evHandler);
        gsms = new gSMS(evHandler, this);
        // Runs last because it needs mListView, mLay and navigation from above.
        ini_Home();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();     // back버튼이나 finish() 등으로 액티비티가 종료될 때
        close_onDestroy();
    }
    @Override
    public void onBackPressed() {
        program_end();
    }
    /**
     * Each helper is set to null after it closes, so a second call (from the exit dialog and then
     * from onDestroy) closes nothing twice.
     */
    private void close_onDestroy() {
        if (moasocket != null) {
            moasocket.close();
            moasocket = null;
        }
        if (gspeech != null) {
            gspeech.close();
            gspeech = null;
        }
        if (gsms != null) {
            gsms.close();
            gsms = null;
        }
        moa = null;
        moaedit = null;
        moatable = null;
        Log.e("onDestroy:", "------------end");
    }
    /**
     * Back asks for confirmation instead of finishing. Confirming tears down the helpers, finishes
     * the task and then ends the process with System.exit(0).
     */
    private void program_end() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Momo 종료");
        builder.setMessage("프로그램을 종료 하시겠습니까?");
        builder.setPositiveButton("확인", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e(TAG, "msgbox:확인"+which);

                close_onDestroy();
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e(TAG, "finishAndRemoveTask()");
                    finishAndRemoveTask() ;  // LOLLIPOP (21)부터 적용된다.
                } else {
                    Log.e(TAG, "finish()");
                    finish() ;
                }
                Log.e(TAG, "System.exit()");
                System.exit(0) ;
            }
        });
        builder.setNeutralButton("취소", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.e(TAG, "msgbox:취소"+which);
            }
        });
        builder.create();
        // Back and outside touches do not dismiss the dialog, so the user must pick a button.
        builder.setCancelable(false);
        builder.show();
    }
    //----------------------------------------------------
    private void ini_Home(){
        // Rebuilds the home list from scratch. The order sets the screen layout: start header,
        // "new connection" row, connection header, one row per saved server, command header, the
        // twelve SQL rows, and the message header.
        oData.clear();
        oDataAdd(1, new String[]{"display", "프로그램시작", "", ""});

        oDataAdd(2, new String[]{"connect_new", "moa_erp_server connect", "신규등록", "추가"});
        oDataAdd(1, new String[]{"display", "서버연결 및 수정", "", ""});
        // Must come after the connection header and before the command header, because it appends
        // its rows to oData at this point.
        ini_Read_Connect();
        oDataAdd(1, new String[]{"display", "프로그램 명령어", "", ""});
        oDataAdd(4, new String[]{"SQL", "거래처 검색", "gere", ""});
        oDataAdd(4, new String[]{"SQL", "상품 검색", "sang", ""});
        oDataAdd(4, new String[]{"SQL", "전화 검색", "tel", ""});
        oDataAdd(4, new String[]{"SQL", "서비스 검색", "ser", ""});
        oDataAdd(4, new String[]{"SQL", "매출 검색", "mtig", ""});
        oDataAdd(4, new String[]{"SQL", "매입 검색", "mitg", ""});
        oDataAdd(4, new String[]{"SQL", "견적서 검색", "kenf", ""});
        oDataAdd(4, new String[]{"SQL", "주문서 검색", "jumu", ""});
        oDataAdd(4, new String[]{"SQL", "매출세금계산서 검색", "setg", ""});
        oDataAdd(4, new String[]{"SQL", "매입세금계산서 검색", "seig", ""});
        oDataAdd(4, new String[]{"SQL", "매출계산서 검색", "stg", ""});
        oDataAdd(4, new String[]{"SQL", "매입계산서 검색", "sig", ""});

        oDataAdd(1, new String[]{"display", "message", "", ""});

        oDataView();
        View_DISP_HOME();
        // Runs after oDataView, which scrolled to the last row, so home opens at the top.
        mListView.setSelection(0);
    }
    /**
     * Reads the stored badge count, with "0" if none, lowers it by one but never below zero, and
     * hands it to Global.Badge. For example, 3 becomes 2 and 0 stays 0. A stored value that is not
     * a number throws NumberFormatException.
     */
    private void Badge_Count(){
        Log.e("MainActivity", "Badge_Count--------------------------");
        int badge_count = Integer.parseInt(Global.readWriteMomo("BADGE","COUNT","0"));

        if (badge_count > 0) {
            --badge_count;
        }
            Global.Badge(this, badge_count);
    }
    /**
     * Adds one "connect" row per section named in the comma list under [연결]/NAME. It also rebuilds
     * Global.moaSearch as "/CNAME" plus ",SNAME" when SNAME is set. For example, sections with (A,
     * a) and (B, none) give "/A,a/B".
     */
    private void ini_Read_Connect(){
        String se = Global.readMomo("[연결]","NAME", "");
        String[] ses = se.split(",");
        // An empty list returns before moaSearch is reset, so the previous value stays.
        if (se.equals("")) {
            return;
        }
        Global.moaSearch = "";
        Log.e("ini_Read_Connect", "se.length:"+ses.length);
        for(int i=0; i < ses.length; i++){
            String nm = Global.readMomo(ses[i],"CNAME", "");
            String snm = Global.readMomo(ses[i],"SNAME", "");
            String ip = Global.readMomo(ses[i],"IP", "");
            oDataAdd(2, new String[]{"connect", nm, ip, "수정"});
            Global.moaSearch += "/"+nm;
            if (!snm.equals(""))
                Global.moaSearch += ","+snm;
        }
        Log.e("ini_Read_Connect", "moaSearch:"+Global.moaSearch);
    }
    private void msgbox(String mt_str){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mt_str);
        builder.setPositiveButton("확인", new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("msgbox", "DialogInterface:"+which);
            }
        });
        builder.create();
        builder.show();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // A true flag means this call came from View_DISP_*, not from a user tap.
                    if (navigation_chk) {
                        navigation_chk = false;
                    }else{
                        mTextMessage.setText("Home");
                        ini_Home();
                    }
                    return true;
                case R.id.moa1:
                    if (navigation_chk) {
                        navigation_chk = false;
                    }else {
                        mTextMessage.setText("moa1");
                        addListTable(dtable);
                    }
                    return true;
                case R.id.moa2:
                    if (navigation_chk) {
                        navigation_chk = false;
                    }else {
                        mTextMessage.setText("moa2");
                        addListTable2(dtable);
                    }
                    return true;
                case R.id.navigation_dashboard:
                    if (navigation_chk) {
                        navigation_chk = false;
                    }else {
                        mTextMessage.setText(R.string.title_dashboard);
                    }
                    return true;
                case R.id.navigation_notifications:
                    if (navigation_chk) {
                        navigation_chk = false;
                    }else {
                        mTextMessage.setText(R.string.title_notifications);
                        Badge_Count();
                        msgDataView();
                        View_DISP_HOME();
                    }
                    return true;
            }
            // Unknown ids return false, so that item is not shown as selected.
            return false;
        }
    };

    private void View_DISP_HOME(){
        // The flag must be set before setSelectedItemId so the listener skips ini_Home. Otherwise
        // this method would be re-entered.
        navigation_chk = true;
        navigation.setSelectedItemId(R.id.navigation_home);
        Global.Table_Next_Scroll = false;
        mLay.setVisibility(View.GONE); // 전화번호부 리스트부문
        mListView.setVisibility(View.VISIBLE);
    }
    private void View_DISP_TABLE(){
        navigation_chk = true;
        navigation.setSelectedItemId(R.id.moa1);
        // Next-page loading follows the current table's Next_Scroll. With no table, it is off.
        // Home and table 2 always turn it off.
        if (dtable == null) {
            Global.Table_Next_Scroll = false;
        }else{
            Global.Table_Next_Scroll = dtable.Next_Scroll;
        }
        mListView.setVisibility(View.GONE);
        mLay.setVisibility(View.VISIBLE); // 전화번호부 리스트부문
    }
    private void View_DISP_TABLE2(){
        navigation_chk = true;
        navigation.setSelectedItemId(R.id.moa2);
        Global.Table_Next_Scroll = false;
        mListView.setVisibility(View.GONE);
        mLay.setVisibility(View.VISIBLE); // 전화번호부 리스트부문
    }
    /**
     * color_text is "kind,state[,...]". For speech kinds, black means the feature is off. Red
     * appears only when the state is exactly "on". Taps on tb7 and tb8 send
     * "speech_r,speech_R_ON,true", whose state is "speech_R_ON", so an enabled feature shows blue.
     */
    private void colorSet(String color_text){
        String[] str = color_text.split(",");
        if (str[0].equals("speech_r")){
            // A string without a comma throws ArrayIndexOutOfBoundsException on str[1] when the
            // feature is on, or at any time for "socket".
            if (! gspeech.speech_R_ON) {
                mTb7.setTextColor(Color.BLACK);
            }else{
                if (str[1].equals("on")) {
                    mTb7.setTextColor(Color.RED);
                }else{
                    mTb7.setTextColor(Color.BLUE);
                }
            }
        }else if (str[0].equals("speech_w")){
            if (! gspeech.speech_W_ON) {
                mTb8.setTextColor(Color.BLACK);
            }else{
                if (str[1].equals("on")) {
                    mTb8.setTextColor(Color.RED);
                }else{
                    mTb8.setTextColor(Color.BLUE);
                }
            }
        }else if (str[0].equals("socket")){
            // Socket states: connect and send_end are green, connect_on is red, connect_read is
            // cyan, send is blue, and anything else is black.
            if (str[1].equals("connect")) {
                mTb9.setTextColor(Color.GREEN);
            }else if (str[1].equals("connect_on")) {
                mTb9.setTextColor(Color.RED);
            }else if (str[1].equals("connect_read")) {
                mTb9.setTextColor(Color.CYAN);
            }else if (str[1].equals("send")) {
                mTb9.setTextColor(Color.BLUE);
            }else if (str[1].equals("send_end")) {
                mTb9.setTextColor(Color.GREEN);
            }else{
                mTb9.setTextColor(Color.BLACK);
            }
        }
    }
    private void oDataView() {
        ListAdapter oAdapter = new ListAdapter(oData, ev);
        mListView.setAdapter(oAdapter);
        mListView.setSelection(mListView.getCount() - 1);
    }
    /**
     * Each line of message.ini becomes a type-5 row whose title, text, color and url come from
     * Global.findSt. This replaces the list adapter; oData is left as it was.
     */
    private void msgDataView() {

        Log.e("MainActivity", "msgDataView--------------------------");
        msgData.clear();
        List<String> strSql = Global.iniFileRead("message.ini");
        for(int i=0; i < strSql.size();i++){
            String text = strSql.get(i);
            String[] mStr = new String[] {"msg", "", "", "", ""};
            mStr[1] = Global.findSt(text, "title");
            mStr[2] = Global.findSt(text, "text");
            mStr[3] = Global.findSt(text, "color");
            mStr[4] = Global.findSt(text, "url");
            msgDataAdd(5, mStr);
        }
        ListAdapter oAdapter = new ListAdapter(msgData, ev);
        mListView.setAdapter(oAdapter);
        mListView.setSelection(mListView.getCount() - 1);
    }

    /**
     * Appends a type-1 row to oData and re-attaches the oData adapter. If the message list was
     * showing, it is replaced by the home list, scrolled to the new line.
     */
    private void addListMessage(String text) {
        ItemData oItem = new ItemData();
        oItem.iGu = 1;
        oItem.strTitle = text;
        oItem.strData = "";
        oData.add(oItem);
        oDataView();
    }
    private void smoothScroll() {
        ObjectAnimator animator = ObjectAnimator.ofInt(mListView, "scrollY", 100);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View view = mListView.getChildAt(0);
                if ((Integer) animation.getAnimatedValue() == view.getHeight() + view.getTop()) {
                    mListView.smoothScrollBy((Integer) animation.getAnimatedValue(), 0);
                    ObjectAnimator.ofInt(mListView, "scrollY", 0).setDuration(0).start();
                }
            }
        });
    }

    /**
     * strCmd needs at least three elements. strCmd[0] is the key that ev.onClick switches on, and
     * the whole array is kept for that handler. In this class, iGu is 1 for display rows, 2 for
     * connection rows, 4 for SQL rows and 5 for messages.
     */
    private void oDataAdd(int iGu, String[] strCmd) {
        ItemData oItem = new ItemData();
        oItem.iGu = iGu;
        oItem.strTitle = strCmd[1];
        oItem.strData = strCmd[2];
        oItem.strCmd = strCmd;
        oData.add(oItem);
    }

    private void msgDataAdd(int iGu, String[] strCmd) {
        ItemData oItem = new ItemData();
        oItem.iGu = iGu;
        oItem.strTitle = strCmd[1];
        oItem.strData = strCmd[2];
        oItem.strCmd = strCmd;
        msgData.add(oItem);
    }
    /**
     * obj must be a dTable or null, otherwise the cast throws ClassCastException. Either way,
     * dtable ends up as obj, and a new MoaTable is built on every call. The moa1 tab passes the
     * current dtable, which just redraws it.
     */
    private void addListTable(Object obj){

        if (dtable == obj) {
            Log.e(TAG, "addListTable: 같은 테이블");
        }else{
            dtable = (dTable) obj;
        }
        View_DISP_TABLE();
        moatable = new MoaTable( evHandler, this, mLay, tListView);
        moatable.runView(dtable) ;
    }
    private void addListTable2(Object obj){

        if (dtable == obj) {
            Log.e(TAG, "addListTable2: 같은 테이블");
        }else{
            dtable = (dTable) obj;
        }
        View_DISP_TABLE2();
        moatable2 = new MoaTable2( evHandler, this, mLay, tListView);
        moatable2.runView(dtable) ;
    }
    /**
     * The edit form uses the table area, so the moa1 tab is selected and mLay is shown.
     */
    private void addEdit(String[] strCmd){
        View_DISP_TABLE();
        moaedit = new MoaEdit(this, mLay); // 연결 정보 수정
        moaedit.runEdit(strCmd) ;
    }

    /**
     * Switches to home first so the status line added by addListMessage is visible in the list
     * that is showing.
     */
    private void SocketStart(){  // 소켓으로 서버 접속
        View_DISP_HOME();
        Global.IP = Global.readMomo(Global.ConnectName, "IP", "localhost");
        // A stored port that is not a number throws NumberFormatException. With no stored value,
        // "8080" is used.
        Global.PORT = Integer.parseInt(Global.readMomo(Global.ConnectName, "PORT", "8080")) ;
        Global.ID = Global.readMomo(Global.ConnectName, "ID", "") ;
        Global.PW = Global.readMomo(Global.ConnectName, "PW", "") ;
        Log.e("onEvent.onClick", "SOCK_RUN_START IP=" + Global.IP + ", PORT=" + Global.PORT );
        String str = Global.ConnectName + " 연결합니다.\n잠시만 기다리세요.";
        addListMessage(str);
        gspeech.speakOut_ADD(str);
        moasocket.reConnect();
        Log.e("onEvent.onClick", "SocketStart");
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.search_menu, menu);

        mSearch = menu.findItem(R.id.search);
        mSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mTextMessage.setText("현재 상태 : 확장됨");
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mTextMessage.setText("현재 상태 : 축소됨");
                return true;
            }
        });

        final SearchView searchView = (SearchView) mSearch.getActionView();
        //searchView의 submit 버튼을 표시하는 코드.
        searchView.setSubmitButtonEnabled(true);
        //검색어 입력 및 submit 시 호출되는 리스너를 설정
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            //사용자가 submit 버튼(SearchView Launch Icon)을 눌렀을 때 호출
            @Override
            public boolean onQueryTextSubmit(String query) {
                //사용자가 Submit버튼을 눌렀을 때 mTextMessage text 변경 후 명령어 분석
                mTextMessage.setText("검색 : " + query);
                moa.seekCommand(query);
                // Returning true tells SearchView the query was handled, so it does not run its
                // default search action.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                //사용자가 search text를 변경할 때 호출됨.
                return true;
            }
        });
        return true;
    }
    @Override
    public void onClick(View view) {
        // 라인버튼 클릭시
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btnCancel:  /*취소버튼 클릭*/
                Log.e("onClick", "--------btnCancel");
                ini_Home();
                break;
            case R.id.tb7:
                if (gspeech.speech_R_ON){
                    gspeech.speech_R_ON = false;

                    colorSet("speech_r,speech_R_ON,false");
                }else{
                    gspeech.speech_R_ON = true;
                    colorSet("speech_r,speech_R_ON,true");

                }
                break;
            case R.id.tb8:
                if (gspeech.speech_W_ON){
                    gspeech.speakOut_OFF();
                    colorSet("speech_w,speech_W_ON,false");
                }else{
                    gspeech.speakOut_ON();
                    colorSet("speech_w,speech_W_ON,true");

                }
                break;
            case R.id.tb9:
                if (moasocket.mConnected) {
                    moasocket.disConnect();
                } else {
                    // An empty ConnectName means no server has been picked yet, so there is
                    // nothing to reconnect to.
                    if (!Global.ConnectName.equals("")) {
                        moasocket.reConnect();
                    }
                }
                break;
        }
    }
    /**
     * Dashes and spaces are removed. Input already starting with "tel:" goes to ACTION_CALL, which
     * places the call directly and needs the CALL_PHONE permission. Anything else gets "tel:"
     * added and opens the dialer. For example, "12-34 56" becomes "tel:123456".
     */
    private void telCall(String str){
        String tel_num = str.replace("-","").replace(" ","");
        Intent intent;
        if (str.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel_num));
        }else{
            str ="tel:" + tel_num;
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(str));
        }
        startActivity(intent);
    }
    /**
     * ***************************************************************** *
     * 이벤트 처리
     * ***************************************************************** *
     */
    private onEvent ev = new onEvent() {
        @Override
        public void onClick(View view, int position) {
            Log.e("MainActivity.onClick" ,"======= .. position:"+position);
        }
        @Override
        public void onClick(String[] strCmd, View v, int p) {
            Log.e("MainActivity.onClick2" ,"======="+strCmd[0]+" .. position:"+p);
            switch (strCmd[0]) {
                case "connect_new": // 서버 신규 등록 및 연결
                    addEdit(strCmd);
                    break;
                case "connect": // 서버 재연결 및 수정
                    // The edit button on a connection row opens the form. A tap anywhere else on
                    // the row connects, using strCmd[1] as ConnectName.
                    if (v.getId() == R.id.btnClick){
                        addEdit(strCmd);
                        Log.e("MainActivity.onClick2" ,"=======수정:"+strCmd[1]);
                    }else{
                        Global.ConnectName = strCmd[1];
                        SocketStart();
                        Log.e("MainActivity.onClick2" ,"=======연결:"+strCmd[1]);
                    }
                    break;
                case "SQL": // SQL 명령실행
                    Global.mCmd="검색";
                    moasocket.SQL_Cmd(strCmd);
                    break;
                case "sms":
                    gsms.SMSList();
                    break;
                case "wifi":
                        if (strCmd[2].equals("scan")) {
                            gwifi.wifiScan();
                        }else if (strCmd[2].equals("reconnect")) {
                            gwifi.reConnect(strCmd[3],"WIFI_PASSWORD");
                        }
                    break;
            }
        }
        @Override
        public void onMessage(Global.MessageType type, Object obj) {
            switch (type) {
                case COLOR_SET:
                    colorSet((String) obj);
                    break;
                case STR_MESSAGE:
                    mTextMessage.setText((String) obj);
                    break;
                case STR_LIST:  // 리스트로 표시
                  addListMessage((String) obj);
                    break;
                case ARR_SPEECH:  // 음성인식 결과
                    ArrayList<String> textList = (ArrayList) obj;   // 음성인식 결과 얻기
                    // An empty result list throws on get(0). Only the top result is shown, but the
                    // whole list goes to seekCommand.
                    mTextMessage.setText("음성 : " + textList.get(0));
                    moa.seekCommand(textList);   // 명령어 분석
                    break;
                case SPEECH_OUT:
                    gspeech.speakOut((String) obj);
                    break;
                case SPEECH_OUT_ADD:
                    gspeech.speakOut_ADD((String) obj);
                    break;
                case SPEECH_OUT_ON:
                    gspeech.speakOut_ON();
                    break;
                case SPEECH_OUT_OFF:
                    gspeech.speakOut_OFF();
                    break;
                case SOCK_RUN_START: // 소켓 서버에 접속 연결
                    Log.e("onEvent.onClick", "SOCK_RUN_START IP=" + Global.IP + ", PORT=" + Global.PORT );
                    SocketStart();
                    break;
                case SOCK_CONNECTED:  // 소켓 연결됨
                    Log.e("receivedMessage:::소켓데이터", "소켓연결");
                    break;
                case SOCK_DATA:  // 소켓 데이터 수신
                    Log.e("receivedMessage:::소켓데이터", (String) obj);
                    break;
                case SOCK_DISCONNECTED:  // 소켓이 연결 해제
                    Log.e("receivedMessage:소켓연결끊김", (String) obj);
                    break;
                case SOCK_CLOSED: // 소켓 강재로 닫힘
                    Log.e("receivedMessage:::소켓닫힘",  (String) obj);
                    break;
                case VIEV_DISP_HOME:
                    View_DISP_HOME();
                    break;
                case VIEV_DISP_TABLE:
                    View_DISP_TABLE();
                    break;
                case SQL_CMD:
                    moasocket.SQL_Cmd((String[]) obj);
                    break;
                case SQL_DATA:
                    moasocket.SQL_Data((String[]) obj);
                    break;
                case SQL_NEXT_SCROLL:
                    // Inside this class, the flag is only set true from a non-null dtable, and
                    // dtable.TableName relies on that.
                    if (Global.Table_Next_Scroll) {
                        gspeech.speakOut("다음 페이지을 검색합니다.");
                        moasocket.OnScrollSQL(dtable.TableName);
                    }
                    break;
                case SQL_EXE2:   // 선택 처리
                    // "선택" keeps the current row, "위" moves up one, "아래" moves down one, and ""
                    // does nothing. Any other text must be a number, or parseInt throws.
                    String acts = (String) obj;
                    Log.e("MainActivity", "onEvent.SQL_EXE2---"+acts);
                    int pos = -1;
                    if (dtable != null) {
                        Log.e("MainActivity", "onEvent.SQL_EXE2---not null dtable");
                        if (acts.equals("선택")) {
                            pos = dtable.AbsolutePosition;
                        } else if(acts.equals("위")) {
                            pos = dtable.AbsolutePosition - 1;
                        } else if(acts.equals("아래")) {
                            pos = dtable.AbsolutePosition + 1;
                        } else if(acts.equals("")) {
                            pos = -1;
                        }else{
                            pos = Integer.parseInt(acts);
                        }
                        Log.e("MainActivity", "onEvent.SQL_EXE2---pos:"+pos);
                        // Out-of-range rows are ignored. For example, "위" at row 0 gives -1, and
                        // "아래" at row 9 of 10 gives 10.
                        if (pos >= 0 && pos < dtable.RecordCount ) {
                            dtable.AbsolutePosition = pos;
                            moasocket.SQL_EXE2(dtable);
                        }
                    }
                    break;

            }
        }
    };
    /***************************************************************** *
     * 쓰래드 통신 핸들러
     * ***************************************************************** */
    private Handler evHandler = new Handler(new Handler.Callback() {
        // Created without a Looper in a field initializer, so messages run on the thread that
        // built the activity. That is where views may be changed.
        @Override
        public boolean handleMessage(Message msg) {
            // These codes must match the Message.what values the senders use. Several repeat the
            // actions that ev.onMessage handles for the same MessageType names.
            switch (msg.what) {
                case MessageTypeClass.SMS_SEND:   // 문자 보내기
                    gsms.SMSsend((String[]) msg.obj);
                    break;
                case MessageTypeClass.SMS_RECV:   // 문자 되돌리기
                    moasocket.returnSMS((String) msg.obj);
                    break;
                case MessageTypeClass.TEL_CALL:   // 전화 걸기
                    telCall((String) msg.obj);
                    break;
                case MessageTypeClass.SQL_NEXT_SCROLL:
                    if (Global.Table_Next_Scroll) {
                        gspeech.speakOut("다음 페이지을 검색합니다.");
                        moasocket.OnScrollSQL(dtable.TableName);
                    }
                    break;
                case MessageTypeClass.SQL_CMD:
                    moasocket.SQL_Cmd((String[]) msg.obj);
                    break;
                case MessageTypeClass.SQL_DATA:
                    moasocket.SQL_Data((String[]) msg.obj);
                    break;
                case MessageTypeClass.COLOR_SET:
                    colorSet( (String) msg.obj);
                    break;
                case MessageTypeClass.STR_MESSAGE:
                    mTextMessage.setText((String) msg.obj);
                    break;
                case MessageTypeClass.STR_LIST:
                    addListMessage((String) msg.obj);
                    break;
                case MessageTypeClass.ARR_SPEECH:
                    ArrayList<String> textList = (ArrayList) msg.obj;   // 음성인식 결과 얻기
                    moa.seekCommand(textList);   // 명령어 분석
                    break;
                case MessageTypeClass.SPEECH_OUT:
                    gspeech.speakOut((String) msg.obj);
                    break;
                case MessageTypeClass.SPEECH_OUT_ADD:
                    gspeech.speakOut_ADD((String) msg.obj);
                    break;
                case MessageTypeClass.SPEECH_OUT_ON:
                    gspeech.speakOut_ON();
                    break;
                case MessageTypeClass.SPEECH_OUT_OFF:
                    gspeech.speakOut_OFF();
                    break;
                case MessageTypeClass.VIEW_EXEC:   // Table 1
                    addListTable(msg.obj);
                    break;
                case MessageTypeClass.VIEW_EXE2:   // Table 2
                    addListTable2(msg.obj);
                    break;
                case MessageTypeClass.SQL_EXE2:   // 선택 처리
                    Log.e("MainActivity", "evHandler.SQL_EXE2---"+msg.obj);
                    // Unlike SQL_EXE2 in ev, this needs a non-null dtable and a numeric string,
                    // and it sends the row without a range check.
                    dtable.AbsolutePosition = Integer.parseInt((String) msg.obj);
                    moasocket.SQL_EXE2(dtable);
                    break;

                case MessageTypeClass.SOCK_RUN_START: // 소켓 서버에 접속 연결
                    Log.e("SOCK_RUN_START", "SOCK_RUN_START IP=" + Global.IP + ", PORT=" + Global.PORT);
                    SocketStart();
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

}
