/*
 * Builds a connection-edit form inside a given LinearLayout and saves the six fields (name, search
 * name, IP, port, ID, password) through Global's readMomo/writeMomo store. runEdit picks the
 * title, labels and starting values from its command array and then calls Create, which inflates
 * edit_view and binds the rows and buttons. runEdit must run before getEditText, connectSave or
 * connectDelete, because those read the EditTexts that Create binds. After a save or a delete, a
 * synthetic touch is sent to the Cancel button, whose click listener is the hosting Context.
 */
package kr.welvazo.momo2;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.welvazo.global.Global;

public class MoaEdit {

    private LinearLayout layout;
    private Context context;

    /**
     * Create fills only the first twelve slots of these arrays and the first three button slots.
     */
    private LinearLayout[] lineLayouts = new LinearLayout[20];
    private TextView[] textViews = new TextView[20];
    private EditText[] editViews = new EditText[20];
    private Button[] buttons = new Button[10];
    private View view;
    private String[] commandArgs;
    private String[] labels;
    private String[] editValues;
    private String title = "";

    public MoaEdit(Context context, LinearLayout layout) {
        this.layout = layout;
        this.context = context;
    }

    public void runEdit(String[] sCmd) {

        commandArgs = sCmd;
        switch (commandArgs[0]) {
            case "connect":
                // commandArgs[1] is the connection name and also the store section that
                // readConnect reads.
                title = commandArgs[1]+" Connect 수정";
                labels = new String[] { "Connect Name", "Search Name", "IP", "PORT", "ID", "Password"};
                editValues = readConnect(commandArgs[1]);
                break;
            case "connect_new":
                title = "신규 연결 등록";
                labels = new String[] { "Connect Name", "Search Name", "IP", "PORT", "ID", "Password"};
                editValues = new String[] {"", "", "", "", "", ""};
                break;
            default:
                // The default branch leaves title unchanged, so the previous title is shown.
                labels = new String[] { "Connect Name", "Search Name", "IP", "PORT", "ID", "Password"};
                editValues = new String[] {"", "", "", "", "", ""};
                break;
        }
        Create();
    }

    public String getEditText(int idx) {
        return editViews[idx].getText().toString();
    }

    View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSave:
                    Log.e("viewOnClickListener","--------btnSave");
                    connectSave();
                    // buttons[2] is Cancel, so the Context's handler runs after the store is
                    // updated.
                    downkey(buttons[2]);
                    break;
                case R.id.btnDelete:
                    Log.e("viewOnClickListener","--------btnDelete");
                    connectDelete();
                    downkey(buttons[2]);
                    break;
                case R.id.btnCancel:
                    Log.e("viewOnClickListener","--------btnCancel");
                    break;
            }
        }
    };

    /**
     * The connection list lives under "[연결]"/"NAME" as comma-separated names. Each field is then
     * written under a section named after the trimmed name, and nothing is written when that name
     * is empty.
     */
    public void connectSave() {
        String[] aData = {"CNAME","SNAME","IP","PORT","ID","PW"};

        String sName = Global.readMomo("[연결]","NAME","");
        String sData = getEditText(0).trim();
        if (sData.equals("")) return;
        // Appended only when the list does not already hold the name as an entry.
        if ((","+sName+",").indexOf(","+sData+",") < 0) {
            if (sName.equals("")) sName = sData;
            else sName += ","+sData;
            Global.writeMomo("[연결]","NAME",sName);
        }
        for(int i = 0; i < aData.length; i++) {
            String st = getEditText(i);
            Global.writeMomo(sData,aData[i],st);
            Log.e("moaSave",i+" -- "+aData[i]+" : "+(aData[i].equals("PW") ? "" : st));
        }
        Global.writeMomo();
    }

    /**
     * The substring test is loose, but the rebuild drops only exact matches and any empty entries;
     * "A,,AB" minus "A" gives "AB". The name's section is deleted whether or not it was listed.
     */
    public void connectDelete() {
        String sName = Global.readMomo("[연결]","NAME","");
        String sData = getEditText(0).trim();
        if (sData.equals("")) return;
        if (sName.indexOf(sData) >= 0) {
            String[] ds = sName.split(",");
            sName = "";
            for(int i = 0; i < ds.length; i++) {
                if (ds[i].equals("") || ds[i].equals(sData)) continue;
                if (sName.equals("")) sName = ds[i];
                else { sName += ","+ds[i]; }
            }
            Global.writeMomo("[연결]","NAME",sName);
        }
        Global.deleteMomo(sData);
        Global.writeMomo();
    }

    /**
     * Reads the same six keys that connectSave writes, and a missing key gives "".
     */
    private String[] readConnect(String sData) {
        String[] dCmd = {"CNAME","SNAME","IP","PORT","ID","PW"};

        String[] ret = new String[dCmd.length];
        for (int i = 0; i < dCmd.length; i++) {
            Log.e("readConnect",sData+","+dCmd[i]);
            ret[i] = Global.readMomo(sData,dCmd[i],"");
            Log.e("readConnect", "ret====" + (dCmd[i].equals("PW") ? "" : ret[i]));
        }
        return ret;
    }

    private void Create() {

        // Existing children are removed so that repeated runEdit calls do not stack forms.
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.edit_view, layout, false);
        layout.addView(view);

        int[] lineIds = {R.id.Line1,R.id.Line2,R.id.Line3,R.id.Line4,R.id.Line5,R.id.Line6,R.id.Line7,R.id.Line8,R.id.Line9,R.id.Line10,R.id.Line11,R.id.Line12};
        int[] textIds = {R.id.textA1,R.id.textA2,R.id.textA3,R.id.textA4,R.id.textA5,R.id.textA6,R.id.textA7,R.id.textA8,R.id.textA9,R.id.textA10,R.id.textA11,R.id.textA12};
        int[] editIds = {R.id.editA1,R.id.editA2,R.id.editA3,R.id.editA4,R.id.editA5,R.id.editA6,R.id.editA7,R.id.editA8,R.id.editA9,R.id.editA10,R.id.editA11,R.id.editA12};
        int[] buttonIds = {R.id.btnSave,R.id.btnDelete,R.id.btnCancel};

        TextView tvTitle = view.findViewById(R.id.textTop);
        tvTitle.setText(title);

        for (int i = 0; i < lineIds.length; i++) {
            lineLayouts[i] = view.findViewById(lineIds[i]);
            textViews[i] = view.findViewById(textIds[i]);
            editViews[i] = view.findViewById(editIds[i]);
            // labels and editValues must have the same length, because editValues is indexed
            // wherever a label exists. Rows past the labels are hidden.
            if (labels.length > i) {
                textViews[i].setText(labels[i]);
                editViews[i].setText(editValues[i]);
                // Rows from IP on get a URI text input type; PORT then switches to numbers and
                // Password is masked.
                if (i >= 2) {
                    editViews[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                }
                // PORT replaces the URI type with a numeric one, while Password keeps the URI type
                // and gains a masking transformation.
                if (i == 3) {
                    editViews[i].setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                else
                if (i == 5) {
                    editViews[i].setTransformationMethod(new PasswordTransformationMethod());
                }
            }
            else {
                lineLayouts[i].setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = view.findViewById(buttonIds[i]);
            if (i == 2) {
                // The Context must implement View.OnClickListener, or this cast fails.
                buttons[i].setOnClickListener((View.OnClickListener)context);
            }
            else {
                buttons[i].setOnClickListener(viewOnClickListener);
            }
        }
        switch (commandArgs[0]) {
            case "connect_new":
                // A new connection has nothing stored yet, so its Delete button is hidden.
                buttons[1].setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Dispatches a down event and an up event at the same timestamps to the button.
     */
    private void downkey(Button button) {
        long timeStamp;
        long eventTime;
        MotionEvent event;
        timeStamp = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis();
        //----------key down
        event = MotionEvent.obtain(timeStamp, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        button.dispatchTouchEvent(event);
        //----------key up
        event = MotionEvent.obtain(timeStamp, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);
        button.dispatchTouchEvent(event);
    }

}
