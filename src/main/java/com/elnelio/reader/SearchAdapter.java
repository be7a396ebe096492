/*
 * Lists search hits for currentQuery. Each row shows the article title and an excerpt of its
 * content around the first match, with every occurrence of the query in the excerpt coloured red.
 * The caller sets the list and the query through setmData and setCurrentQuery before the list is
 * drawn.
 */
package com.elnelio.reader;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ArticleBean> mData = new ArrayList<ArticleBean>();
	private String currentQuery;

	public SearchAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public ArrayList<ArticleBean> getmData() {
		return mData;
	}

	public void setmData(ArrayList<ArticleBean> mData) {
		this.mData = mData;
	}

	public String getCurrentQuery() {
		return currentQuery;
	}

	public void setCurrentQuery(String currentQuery) {
		this.currentQuery = currentQuery;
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
		Holder holder;
		ArticleBean item = mData.get(position);
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_searchview, null);
			holder = new Holder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_tilte);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		String text;
		String regString = "(?is)<(.*?)>";
		String content;
		// Tags are removed first (case-insensitive, across line breaks) so the match index and the
		// excerpt refer to visible text only.
		content = item.content.replaceAll(regString, "");
		int index = content.indexOf(currentQuery);

		if(index != -1) {
			// The excerpt runs from 10 characters before the match to 50 after its start, clipped
			// to the content end, with a leading ellipsis when text before it is cut. Example: a
			// match at 25 in 40 characters gives "..." plus substring(15, 40). A match at 4 starts
			// the excerpt at the match itself, and a match at 10 starts it at 0.
			if(index - 10 > 0) {
				text = "..."+content.substring(index - 10 < 0 ? index : index - 10, index + 50 > content.length() ? content.length() : index + 50);
			} else {
				text = content.substring(index - 10 < 0 ? index : index - 10, index + 50 > content.length() ? content.length() : index + 50);
			}

			SpannableString s = new SpannableString(text);
			// Pattern.quote makes the query match literally, so characters like '.' or '(' are not
			// read as regex syntax.
			Pattern p = Pattern.compile(Pattern.quote(currentQuery));
			Matcher m = p.matcher(s);

			while (m.find()) {
				int start = m.start();
				int end = m.end();
				s.setSpan(new ForegroundColorSpan(Color.RED), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.tvName.setText(s);
			holder.tvTitle.setText(item.title);
		}else {
			// When the query is absent from this article, the row is returned without its texts
			// being set.
			return convertView;//此处如果返回null会导致空指针异常,请考虑清楚
		}
		return convertView;
	}

	class Holder {
		TextView tvName;
		TextView tvTitle;
	}

}
