/*
 * Shows a shared list of ItemData rows in a ListView, inflating a row for each getView call and
 * setting click listeners that report back through the onEvent. Command rows (kinds 2 and 4) hand
 * on their strCmd when tapped, and every other row reports only the view and position.
 */
package kr.welvazo.momo2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import kr.welvazo.global.onEvent;

/**
 * The home and message list. Rows are drawn by iGu as TableAdapter2 draws its added items: 1
 * list_sam1, 2 list_sam2 with strCmd[3] on its button, 4 list_sam4, 5 list_sam5. Taps on kinds 2
 * and 4 hand on strCmd.
 */
public class ListAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so rows the owner adds or removes show here once the list
	 * view is redrawn.
	 */
	private ArrayList<ItemData> m_oData;
	private onEvent mEv;

	public ListAdapter(ArrayList<ItemData> listData, onEvent objEvent) {
		m_oData = listData;
		mEv = objEvent;
	}

	@Override
	public int getCount() {
		return m_oData.size();
	}

	@Override
	public Object getItem(int position) {
		return m_oData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemData item = m_oData.get(pos);
		int layout = R.layout.list_sam1;
		if (item.iGu == 2) layout = R.layout.list_sam2;
		else if (item.iGu == 4) layout = R.layout.list_sam4;
		else if (item.iGu == 5) layout = R.layout.list_sam5;
		// convertView is never reused; a new row is inflated each time, because the layout depends
		// on iGu and a recycled view could have another one.
		convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
		TextView textTitle = convertView.findViewById(R.id.textTitle);
		TextView textData = convertView.findViewById(R.id.textData);
		textTitle.setText(item.strTitle);
		// Only some layouts have textData, and findViewById gives null when it is absent, so each
		// use of it for other kinds is guarded.
		if (textData != null) textData.setText(item.strData);

		if (item.iGu == 2 || item.iGu == 4) {
			textOn(textTitle, item.strCmd, pos);
			textOn(textData, item.strCmd, pos);
			if (item.iGu == 2) {
				Button btnData = convertView.findViewById(R.id.btnClick);
				// The button label is strCmd[3] when the array has at least four entries;
				// {"sms","",""} has three, so it gets the default label.
				btnData.setText(item.strCmd.length > 3 ? item.strCmd[3] : "확인");
				textOn(btnData, item.strCmd, pos);
			} else {
				// A kind 4 row shows its title only, though its data view still gets the click
				// listener.
				textData.setVisibility(View.GONE);
			}
		} else {
			// Rows without a command report onClick(view, pos), which leaves it to the listener to
			// act on the position.
			textOn(textTitle, null, pos);
			if (textData != null) textOn(textData, null, pos);
		}
		return convertView;
	}

	// cmd가 있으면 onClick(cmd, view, pos), 없으면 onClick(view, pos)
	private void textOn(TextView textValue, final String[] cmd, final int pos) {
		textValue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cmd == null) mEv.onClick(view, pos);
				else mEv.onClick(cmd, view, pos);
			}
		});
	}
}
