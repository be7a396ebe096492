/*
 * In-book search panel. doSearch trims the input, keeps the articles whose text, with its tags
 * stripped, contains the query, passes query and results to SearchAdapter, shows the empty label
 * when nothing matched and logs the search with the book's eisbn. setArticleList and setEisbn must
 * be called before searching. A row tap passes the article and the query to the listener. Hiding
 * the panel closes the keyboard and refreshes the search history in the ReaderActivity that hosts
 * it.
 */
package com.elnelio.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.reader.log.DataSendUtil;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.CommonUtils;

import java.util.ArrayList;

/**
 * In-book search panel: looks for the typed words in the text of the book's articles and lists
 * the articles that hold them, each with the text around the first match. Tapping a row hands the
 * article and the words to the listener; hiding the panel brings back the reader's page tools.
 */
public class SearchView extends LinearLayout {

	private EditText etSearch;
	private ListView lvSearch;
	private TextView tvEmpty;
	private SearchAdapter mAdapter;
	private ArrayList<ArticleBean> articleList = new ArrayList<ArticleBean>();
	private String mEisbn;
	/**
	 * The query of the results now listed, so a tap reports the words that found the row even if
	 * the input has changed since.
	 */
	private String currentQuery;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(ArticleBean article, String query);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.view_searchview, this);
		etSearch = (EditText) findViewById(R.id.et_search);
		lvSearch = (ListView) findViewById(R.id.lv_search);
		tvEmpty = (TextView) findViewById(R.id.tv_search_empty);
		mAdapter = new SearchAdapter(context);
		lvSearch.setAdapter(mAdapter);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also lets the Enter key of a hardware keyboard start the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		findViewById(R.id.tv_search_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					// Read from the adapter's current results, the list the tapped row was built
					// from.
					onItemClickListener.OnItemClick(mAdapter.getmData().get(position), currentQuery);
				}
			}
		});
	}

	public void setArticleList(ArrayList<ArticleBean> articleList) {
		this.articleList = articleList;
	}

	public void setEisbn(String eisbn) {
		mEisbn = eisbn;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void doSearch() {
		String query = etSearch.getText().toString().trim();
		// An empty or all-space query leaves the previous results and label as they are.
		if (query.isEmpty()) {
			return;
		}
		CommonUtils.hideKeyboard(getContext(), etSearch);
		currentQuery = query;
		ArrayList<ArticleBean> result = new ArrayList<ArticleBean>();
		// Without an article list the result is empty and the empty label appears.
		if (articleList != null) {
			// The match is a case-sensitive substring test. The (?is) flags let a tag span lines
			// and ignore its case, and the lazy .*? stops at the first '>'.
			for (ArticleBean item : articleList) {
				// the same text the adapter shows: the content without its tags
				if (item.content != null && item.content.replaceAll("(?is)<(.*?)>", "").contains(query)) {
					result.add(item);
				}
			}
		}
		mAdapter.setCurrentQuery(query);
		mAdapter.setmData(result);
		mAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);

		// Every non-empty search is logged, including those with no match.
		DataSendUtil.getInstance(getContext()).createSearchLogAndSend(mEisbn, query);
	}

	/**
	 * Also runs when the cancel button hides the panel. The cast requires the hosting context to
	 * be a ReaderActivity, or hiding throws ClassCastException.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			CommonUtils.hideKeyboard(getContext(), etSearch);
			((ReaderActivity) getContext()).mContent.refreshSearchHistoryView();
		}
	}
}
