/*
 * Keeps app-wide shared state and helpers: message codes, socket command and data strings,
 * connection settings, number formatting and a small encoded settings store. The settings live in
 * iniMomo as decoded lines of momo2.ini. initMomo loads them, readMomo and readWriteMomo look
 * values up through iniRead, and writeMomo changes them through iniWrite, which rewrites the whole
 * file. Each line is passed through encrypt or decrypt with the file name as key, and is stored in
 * momo2/ini under external storage. Every member is static, so all callers share one copy of this
 * state.
 */
package kr.welvazo.global;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Global {
    /**
     * Set by initMomo once iniMomo holds the file contents, so other code can tell whether the
     * settings have been loaded.
     */
    public static boolean iniMomoLoaded = false;
    /**
     * Carries the same names as MessageTypeClass, but enum ordinals start at 0 and run in order,
     * so they do not equal those numeric codes (VIEV_DISP_HOME has ordinal 0 but code 1).
     */
    public enum MessageType
    {
        VIEV_DISP_HOME    , VIEV_DISP_TABLE, COLOR_SET    , STR_MESSAGE, STR_LIST, ARR_SPEECH,
        SPEECH_OUT      , SPEECH_OUT_ADD, SPEECH_OUT_ON, SPEECH_OUT_OFF,
        SOCK_RUN_START , SOCK_CONNECTED, SOCK_DATA, SOCK_DISCONNECTED, SOCK_CLOSED,
        SQL_CMD         , SQL_DATA       , SQL_NEXT_SCROLL, SQL_EXEC, SQL_EXE2,
        SQL_GERE        , SQL_SANG       , SQL_TEL, SQL_SER,
        TEL_CALL, SMS_SEND, SMS_RECV,
        VIEW_EXEC, VIEW_EXE2, VIEW_GERE, VIEW_SANG, VIEW_TEL,
        VIEW_SER
    }

    /**
     * Gives each message kind a fixed int code; the codes are grouped into ranges, such as 500 to
     * 504 for socket events.
     */
    public static class MessageTypeClass
    {
        public static final int
                VIEV_DISP_HOME   = 1,
                VIEV_DISP_TABLE   = 2,
                COLOR_SET   = 10, STR_MESSAGE = 11, STR_LIST = 12, ARR_SPEECH = 20, SPEECH_OUT = 21,
                SPEECH_OUT_ADD = 22 ,SPEECH_OUT_ON = 23, SPEECH_OUT_OFF = 24,
                SOCK_RUN_START = 500, SOCK_CONNECTED = 501, SOCK_DATA = 502, SOCK_DISCONNECTED = 503, SOCK_CLOSED = 504,
                SQL_CMD = 91, SQL_DATA = 92, SQL_NEXT_SCROLL = 99, SQL_EXEC = 181, SQL_EXE2 = 182,
                SQL_GERE= 101, SQL_SANG = 102, SQL_TEL = 103 , SQL_SER = 104,
                TEL_CALL= 120, SMS_SEND = 121, SMS_RECV =122 ,
                VIEW_EXEC= 191, VIEW_EXE2= 192,  VIEW_GERE= 201, VIEW_SANG = 202, VIEW_TEL = 203, VIEW_SER = 204;
    }
    /**
     * Decoded lines of momo2.ini, one record per element: a tag, then name/value pairs joined by
     * SSP1, each pair being name SSP2 value.
     */
    public static ArrayList<String> iniMomo = new ArrayList<>();
    public static String moaSearch= "";

    /**
     * Parallel to moa_Data: the command at index i pairs with the label at the same index, so both
     * arrays must keep the same length and order.
     */
    public static String[] moa_Cmd = {
            "gere", "sang", "tel", "ser", "mtig", "mitg", "kenf", "jumu", "setg", "seig", "stg", "sig"
    };
    public static String[] moa_Data  = {
            "고객", "상품", "전화", "서비스", "매출", "매입", "견적서", "주문서", "매출세금계산서", "매입세금계산서", "매출계산서", "매입계산서"
    };
    public static Boolean SMS_SEND = false;
    public static String  SMS_NUM  = "";
    public static String  PS_SHOW = "*";
    public static String  PS_TOKEN = "";
    public static String  IP   = "localhost";
    public static int     PORT = 55501;
    public static String ID  = "";
    public static String PW  = "";

    public static String  mCmd = "";
    public static String  mData = "";
    public static String  mData1 = "";
    public static String  ConnectName = "";
    public static String sock_Cmd = "";
    public static String sock_Data = "";
    public static boolean Table_Next_Scroll = false;
    public static boolean reConnect = false;
    public static boolean SOC_FILE = false;
    public static String SOC_FILE_PATH = "";
    public static String SOC_FILE_SIZE = "";
    public static boolean SOC_STATE = false;

    /**
     * Control characters used as separators. SP1 splits a record into its parts, SP2 splits a name
     * from its value or one column from the next, and SP3 splits the rows of table data.
     */
    private static char SP1 = 17;
    private static char SP2 = 14;
    private static char SP3 = 18;

    /**
     * String forms are passed to String.split, which takes a regular expression; these control
     * characters are not regex metacharacters, so they split literally.
     */
    public static String SSP1 = String.valueOf(SP1);
    public static String SSP2 = String.valueOf(SP2);
    public static String SSP3 = String.valueOf(SP3);

    private static byte stx = 2;
    private static byte etx = 3;

    /**
     * The characters with codes 2 and 3, ASCII STX and ETX.
     */
    public static String STX = String.valueOf((char) stx);
    public static String ETX = String.valueOf((char) etx);

    public static String SEC = "momo2";

    /**
     * Adds thousands separators to the integer part and keeps any fraction exactly as given, e.g.
     * "1234567.89" becomes "1,234,567.89" and "1234" becomes "1,234". If parsing throws, the input
     * is returned unchanged.
     */
    public static String MoaFormat(String num) {
        String Format = "";
        String suNum = "";
        DecimalFormat df = new DecimalFormat("#,##0");
        try {
            // Only the first dot splits the number; everything after it is copied as the fraction
            // without parsing or rounding.
            int num_MoaData = num.indexOf(".");
            if (num_MoaData >=0){
                String suMoaData = num.substring(0, num_MoaData);
                suNum = num.substring(num_MoaData + 1);
                // The integer part is parsed with the default-locale NumberFormat, then formatted
                // with "#,##0".
                Format = df.format(NumberFormat.getInstance().parse(suMoaData)) + "." + suNum ;
            } else{
                Format = df.format(NumberFormat.getInstance().parse(num));
            }
        } catch (ParseException e1) {
            Log.e("MoaFormat","num:"+num);
            Format = num;
        }
        return Format;
    }

    /**
     * Finds mc in moa_Cmd and sets sock_Cmd, sock_Data and mData from the same index; if nothing
     * matches, all three stay unchanged.
     */
    public static void Moa_Cmd_to_Data(String mc) {
        for (int ii = 0; ii < moa_Cmd.length;ii++){
            if (moa_Cmd[ii].equals(mc)){
                sock_Cmd = mc;
                sock_Data = moa_Data[ii];
                mData = sock_Data;
                break;
            }
        }
    }
    /**
     * Reverse lookup from a moa_Data label. Unlike Moa_Cmd_to_Data it leaves mData untouched.
     */
    public static void Moa_Data_to_Cmd(String md){
        for (int ii = 0; ii < moa_Data.length; ii++) {
            if (moa_Data[ii].equals(md)) {
                sock_Data = md;
                sock_Cmd = moa_Cmd[ii];
                break;
            }
        }
    }

    /**
     * Broadcasts the badge count for this package, then saves it under tag BADGE, name COUNT.
     */
    public static void Badge(Context mThis , int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", "kr.welvazo.momo2");
        intent.putExtra("badge_count_class_name", "Main");
        mThis.sendBroadcast(intent);
        Log.e("Badge","mThis.sendBroadcast(intent)----count:"+count);
        // writeMomo with arguments already saves the file through iniWrite; the call after it
        // writes the same list again.
        writeMomo("BADGE","COUNT",String.valueOf(count));
        writeMomo();
    }

    /**
     * Stores the device line number only when READ_PHONE_STATE is granted and the number is
     * non-empty; otherwise SMS_SEND and SMS_NUM keep their values. The push token is fetched in
     * either case.
     */
    public static void telNumber(Context mThis) {
        int permissionCheck = ContextCompat.checkSelfPermission(mThis, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telManager = (TelephonyManager) mThis.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission check runs first, so getLine1Number is only reached when the permission
        // is granted.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(telManager.getLine1Number())) {
            String phoneNumber = telManager.getLine1Number();
            Global.SMS_SEND = true;
            Global.SMS_NUM = phoneNumber;
        }
        Global.PS_TOKEN = FirebaseInstanceId.getInstance().getToken();
    }
    /**
     * Prefixes a 12-character yyMMddHHmmss timestamp, encodes as EUC-KR, chains each byte with the
     * one before it, XORs with the key repeated, and Base64-encodes without line breaks. decrypt
     * reverses these steps.
     */
    public static String encrypt(String msg,String key) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        String time = formatter.format(new Date(System.currentTimeMillis()));
        // The timestamp makes two encodings of the same text differ; decrypt drops these 12
        // characters.
        msg = time + msg;
        byte[] bBase = new byte[0];
        try {
            bBase = msg.getBytes("EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bKey = key.getBytes();

        // Forward chaining: bytes [A,B,C] become [A, A^B, A^B^C], because each step uses the byte
        // already chained.
        for (int ii = 1; ii < bBase.length;ii++){
            bBase[ii] = (byte) (bBase[ii] ^ bBase[ii-1]);
        }
        int iii = 0;
        // iii cycles through the key, so with the 9-byte key "momo2.ini" byte 9 reuses key byte 0.
        for (int ii = 0; ii < bBase.length;ii++) {
            bBase[ii]  = (byte) (bBase[ii] ^ bKey[iii]);
            iii++;
            if (iii > bKey.length-1 ) iii = 0;
        }
        byte[] str = Base64.encode(bBase, Base64.NO_WRAP );
        msg =new String (str);
        return msg;
    }
    /**
     * Undoes encrypt: strips the key first, then the chaining, then decodes EUC-KR and drops the
     * 12-character timestamp.
     */
    public static String decrypt(String msg,String key) {
        byte[] bBase = Base64.decode(msg.getBytes(), Base64.NO_WRAP);
        byte[] bKey = key.getBytes();
        int iii = 0;
        for (int ii = 0; ii < bBase.length;ii++) {
            bBase[ii]  = (byte) (bBase[ii] ^ bKey[iii]);
            iii++;
            if (iii > bKey.length-1 ) iii = 0;
        }
        // Runs from the end so that each byte's left neighbour is still chained: (A^B^C)^(A^B)
        // gives C, then (A^B)^A gives B.
        for (int ii = bBase.length-1; ii > 0; ii--){
            bBase[ii]  = (byte) (bBase[ii] ^ bBase[ii-1]);
        }
        try {
            msg =new String(bBase,"EUC-KR");
            // A decoded string shorter than 12 characters makes substring throw
            // StringIndexOutOfBoundsException, which this catch does not handle.
            msg = msg.substring(12);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Same chaining and key steps as encrypt, but the message is encoded with the platform default
     * charset and the 12 timestamp bytes are joined at byte level.
     */
    public static String encryptA(String msg, String key) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        String time = formatter.format(new Date(System.currentTimeMillis()));
        byte[] bBase = msg.getBytes();
        byte[] bTime = time.getBytes();
        // 12 bytes are kept for the ASCII digits of the timestamp; the message bytes are copied
        // after them.
        byte[] bBaseTime = new byte[bBase.length+12];
        System.arraycopy(bTime,0,bBaseTime,0,bTime.length);
        byte[] bBaseTimeO = bBaseTime.clone();
        byte[] bKey = key.getBytes();
        for (int ii = 0; ii < bBase.length;ii++) {
            bBaseTimeO[ii+12] = bBase[ii];
        }
        for (int ii = 1; ii < bBaseTimeO.length;ii++){
            bBaseTimeO[ii] = (byte) (bBaseTimeO[ii] ^ bBaseTimeO[ii-1]);
        }
        int iii = 0;
        for (int ii = 0; ii < bBaseTimeO.length;ii++) {
            bBaseTimeO[ii]  = (byte) (bBaseTimeO[ii] ^ bKey[iii]);
            iii++;
            if (iii > bKey.length-1 ) iii = 0;
        }
        byte[] str = Base64.encode(bBaseTimeO, Base64.NO_WRAP );
        msg =new String (str);
        return msg;
    }

    /**
     * Reverses the key and chaining steps like decrypt, then cuts the first 12 bytes before
     * turning the rest into text as EUC-KR.
     */
    public static String decryptA(String msg, String key) {
        byte[] bBase = Base64.decode(msg.getBytes(), Base64.NO_WRAP);
        byte[] bKey = key.getBytes();
        int iii = 0;
        for (int ii = 0; ii < bBase.length;ii++) {
            bBase[ii]  = (byte) (bBase[ii] ^ bKey[iii]);
            iii++;
            if (iii > bKey.length-1 ) iii = 0;
        }
        for (int ii = bBase.length-1; ii > 0; ii--){
            bBase[ii]  = (byte) (bBase[ii] ^ bBase[ii-1]);
        }
        // Input shorter than 12 decoded bytes gives a negative size and throws
        // NegativeArraySizeException.
        byte[] bBaseTime = new byte[bBase.length-12];
        System.arraycopy(bBase,bBase.length-bBaseTime.length,bBaseTime,0,bBaseTime.length);
        byte[] bBaseTimeO = bBaseTime.clone();
        try {
            msg =new String(bBaseTimeO,"EUC-KR");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * Must run before any readMomo or writeMomo, because those work only on the in-memory iniMomo
     * list.
     */
    public static void initMomo() {
        iniMomo = iniFileRead("momo2.ini");
        if (iniMomo.size()==0){
            // A missing or empty file yields an empty list, so a record with an empty tag and an
            // empty NAME is saved so the file exists.
            writeMomo("","NAME","");
            writeMomo();
        }
        iniMomoLoaded = true;
    }
    public static void writeMomo() {
        iniFileWrite(iniMomo,"momo2.ini");
    }
    public static void writeMomo(String tag, String name, String data) {
        iniWrite(tag,name,data,iniMomo,"momo2.ini");
    }
    /**
     * Removes the record from memory only; call writeMomo() afterwards to save the change.
     */
    public static void deleteMomo(String tag) {
        iniDelete(tag,iniMomo);
    }

    /**
     * Uses "*****" as a marker for "not found": if it comes back, data is saved and returned. A
     * stored value that is exactly "*****" is treated as missing and gets overwritten.
     */
    public static String readWriteMomo(String tag,String name,String data) {
        String Val = iniRead(tag,name,"*****",iniMomo);
        if (Val.equals("*****")){
            writeMomo(tag,name,data);
            writeMomo();
            Val = data;
        }
        return Val;
    }
    public static String readMomo(String tag,String name,String data) {
        String Val = iniRead(tag,name,data,iniMomo);
        return Val;
    }
    /**
     * Looks up a name in a string of SSP1-separated name SSP2 value pairs, e.g. "A" SSP2 "1" SSP1
     * "B" SSP2 "2" with name "B" gives "2". Returns "" if the name is absent or has no value.
     */
    public static String findSt(String srcST,String name){
        String Val = "";
        String [] elem = srcST.split(SSP1);
        for (String aElem : elem) {
            String[] elem0 = aElem.split(SSP2);
            if (elem0[0].equals(name)) {
                if (elem0.length > 1) Val = elem0[1];
                break;
            }
        }
        return Val;
    }
    /**
     * Only the first record whose tag equals key is removed.
     */
    public static void iniDelete(String key, ArrayList<String> iniStrings){
        for (int i = 0; i < iniStrings.size(); i++){
            String[] iniString = iniStrings.get(i).split(SSP1);
            if (iniString[0].equals(key)) {
                iniStrings.remove(i);
                break;
            }
        }
    }
    /**
     * Returns the value of field recode in the first record tagged key, or the default data. A
     * field stored with an empty value splits to one element, since split drops trailing empty
     * strings, so the default is returned.
     */
    public static String iniRead(String key,String recode,String data,ArrayList<String> iniStrings){
        for (int i = 0; i < iniStrings.size(); i++){
            String[] iniString = iniStrings.get(i).split(SSP1);
            if (iniString[0].equals(key)) {
                for(int ii = 1; ii < iniString.length; ii++) {
                    String[] iniString2 = iniString[ii].trim().split(SSP2);
                    if (iniString2[0].equals(recode)){
                        if (iniString2.length >= 2) data = iniString2[1];
                        break;
                    }
                }
                break;
            }
        }
        return data;
    }
    /**
     * Replaces the value of recode in the key record, adds the field to that record if missing, or
     * adds a new record if the key is absent. It then rewrites the whole file.
     */
    public static void iniWrite(String key,String recode,String data,ArrayList<String> iniStrings,String filename) {

        String inirec="";
        for (int i = 0; i < iniStrings.size(); i++) {
            String iniLine = iniStrings.get(i);
            String[] iniString = iniLine.split(SSP1);
            if (iniString[0].equals(key)) {
                for (int ii = 1; ii < iniString.length; ii++) {
                    String[] iniString2 = iniString[ii].trim().split(SSP2);
                    if (iniString2[0].equals(recode)) {
                        inirec = recode + SSP2 + data;
                        iniString[ii] = inirec;
                        break;
                    }
                }
                // inirec is still empty only when no field matched, so the new pair goes on the
                // end of the existing record. Otherwise the record is rebuilt from the key and its
                // updated parts.
                if (inirec.equals("")) {
                    inirec = iniStrings.get(i) + SSP1 + recode + SSP2 + data;
                } else {
                    inirec = key;
                    for (int ii = 1; ii < iniString.length; ii++) {
                        inirec += SSP1 + iniString[ii];
                    }
                }
                iniStrings.set(i, inirec);
                break;
            }
        }
        // inirec is set whenever a key record was found, so an empty value here means the key is
        // new.
        if (inirec.equals("")) {
            iniStrings.add(key+SSP1+recode+SSP2+data);
        }
        iniFileWrite(iniStrings,filename);
    }
    /**
     * Decodes each line with the file name as key; a missing file gives an empty list.
     */
    public static ArrayList<String> iniFileRead(String filename) {
        ArrayList<String> returnStrings = new ArrayList<>();
        ArrayList<String> iniStrings = fileRead(filename);
        for (int i = 0; i < iniStrings.size(); i++) {
            returnStrings.add(decrypt(iniStrings.get(i), filename));
        }
        return  returnStrings;
    }
    /**
     * Appends one encoded line rather than replacing the file.
     */
    public static void iniFileWrite(String contents,String filename) {
        contents = encrypt(contents,filename);
        fileWrite(contents,filename);
    }
    /**
     * Encodes every line and overwrites the file, so the file ends up matching the list exactly.
     */
    public static void iniFileWrite(ArrayList<String> iniStrings,String filename) {
        ArrayList<String> returnStrings = new ArrayList<>();
        for (int i = 0; i < iniStrings.size(); i++) {
            returnStrings.add(encrypt(iniStrings.get(i), filename));
        }
        fileWrite(returnStrings,filename);
    }
    /**
     * A missing file throws FileNotFoundException, which is an IOException; it is logged and
     * whatever was read so far, here an empty list, is returned.
     */
    public static ArrayList<String> fileRead(String filename) {
        ArrayList<String> returnStrings = new ArrayList<>();
        String strpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/momo2/ini";
        File file = new File(strpath, filename);
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufReader = new BufferedReader(fileReader);
            String line = "";
            while((line = bufReader.readLine()) != null) {
                returnStrings.add(line);
            }
            bufReader.close();
            fileReader.close();
        } catch (IOException e) {
            Log.e("IOException", "fileRead error:"+e.getMessage());
        }
        return  returnStrings;
    }
    /**
     * Opens the file in append mode and adds one CRLF-terminated line; readLine in fileRead strips
     * the CRLF again.
     */
    public static void fileWrite(String contents,String filename) {
        String strpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/momo2/ini";
        File dirFolder = new File(strpath);
        if(!dirFolder.isDirectory()){
            if (!dirFolder.mkdirs()) Log.e("","fileWrite path:"+strpath);
        }
        File file = new File(strpath, filename);
        try {
            FileWriter fileWriter = new FileWriter(file,true);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            printWriter.print(contents);
            printWriter.print("\r\n");
            printWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            Log.e("IOException", "fileWrite error:"+e.getMessage());
        }
    }
    /**
     * Opens with append false, which truncates the file before the lines are written.
     */
    public static void fileWrite(ArrayList<String> iniStrings,String filename) {
        String strpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/momo2/ini";
        File dirFolder = new File(strpath);
        if(!dirFolder.isDirectory()){
            if (!dirFolder.mkdirs()) Log.e("","fileWrite path:"+strpath);
        }
        File file = new File(strpath, filename);
        try {
            FileWriter fileWriter = new FileWriter(file,false);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            for (int i = 0; i < iniStrings.size(); i++) {
                printWriter.print(iniStrings.get(i));
                printWriter.print("\r\n");

            }
            printWriter.close();
            fileWriter.close();
        } catch (IOException e) {
            Log.e("IOException", "fileWrite error:"+e.getMessage());
        }
    }
    /**
     * Every code, including the default, currently maps to an empty string.
     */
    public static String getErrorText(int err) {
        String Text = "";
        switch (err) {
            case 1:
                Text = "";
                break;
            case 2:
                Text = "";
                break;
            case 3:
                Text = "";
                break;
            case 4:
                Text = "";
                break;
            case 5:
                Text = "";
                break;
            case 6:
                Text = "";
                break;
            case 7:
                Text = "";
                break;
            case 8:
                Text = "";
                break;
            case 9:
                Text = "";
                break;
            default:
                Text = "";
        }
        return  Text;
    }

    /**
     * Works like the ?: operator for Object values, but Java evaluates both operands before the
     * call, and callers must cast the result.
     */
    public static Object iiF(boolean expression, Object trueOperand, Object falseOperand){
        if(expression)
            return trueOperand;
        else
            return falseOperand;
    }

}
