/*
 * List adapter for the note tab, showing each NoteBean in a recycled adapter_note row. A row shows
 * either the highlighted text alone or the note with the highlighted text under it, plus the
 * article title and date. setmData replaces the list; the caller must notify the list to redraw.
 */
package com.elnelio.reader.catalog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.reader.NoteBean;
import com.elnelio.shucheng.R;

import java.util.ArrayList;

/**
 * Rows of the catalog's note tab: the note's text (the marked text for a highlight), the marked
 * text, the article title and the date.
 */
public class NoteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 before setmData.
	 */
	private ArrayList<NoteBean> mData = new ArrayList<NoteBean>();

	public NoteAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setmData(ArrayList<NoteBean> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_note, parent, false);
		}
		NoteBean item = mData.get(position);
		TextView tvNote = (TextView) convertView.findViewById(R.id.tv_note);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		// No note text means a plain highlight: the marked text takes the main line and the second
		// line is hidden. Both branches set the second line's visibility, so a recycled row never
		// keeps the previous row's state.
		if (TextUtils.isEmpty(item.noteContent)) {
			tvNote.setText(item.selectedText);
			tvContent.setVisibility(View.GONE);
		} else {
			tvNote.setText(item.noteContent);
			tvContent.setText(item.selectedText);
			// A note without marked text shows the note alone.
			tvContent.setVisibility(TextUtils.isEmpty(item.selectedText) ? View.GONE : View.VISIBLE);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(item.createdAt);
		return convertView;
	}
}
