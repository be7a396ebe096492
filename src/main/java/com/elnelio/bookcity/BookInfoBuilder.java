/*
 * Binds a book detail panel to a BookBean and drives its download button. setBookBean fills title,
 * author, description and cover, then checks the local database: a stored book only shows its
 * download state, while an unknown one gets a click handler that starts a download once Wi-Fi and
 * a logged-in user with a ticket are confirmed, or opens login otherwise.
 */
package com.elnelio.bookcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BookBean;
import com.elnelio.db.DBAdapter;
import com.elnelio.downloadbook.DownloadBooksManager;
import com.elnelio.downloadbook.LoadInfo;
import com.elnelio.login.LoginActivity;
import com.elnelio.shucheng.R;
import com.taltevel.common.imagecache.ImageFetcher;

public class BookInfoBuilder {
	private View mView;
	private TextView closeBt;
	private TextView bookTitle;
	private TextView bookAuthor;
	private TextView bookDes;
	private Button bookmulvBt;
	private Button downbookBt;
	private ImageView bookImg;
	private Context mContext;

	BookBean mBookBean;

	/**
	 * Leaves every view unset, so setBookBean works only on instances built with the two-argument
	 * constructor.
	 */
	public BookInfoBuilder() {

	}

	public BookInfoBuilder(Context c, View v) {
		mContext = c;
		initView(c, v);
	}

	private void initView(final Context c, View v) {
		mView = v;
		closeBt = (TextView) v.findViewById(R.id.close_bt);
		bookTitle = (TextView) v.findViewById(R.id.book_title);
		bookAuthor = (TextView) v.findViewById(R.id.book_author);
		bookDes = (TextView) v.findViewById(R.id.book_des);
		bookmulvBt = (Button) v.findViewById(R.id.bookmulv_bt);
		downbookBt = (Button) v.findViewById(R.id.downbook_bt);
		bookImg = (ImageView) v.findViewById(R.id.book_img);
		// Closing finishes the hosting screen, so the context given to the constructor must be an
		// Activity.
		closeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) c).finish();
			}
		});
	}

	public void setBookBean(final BookBean bean) {
		mBookBean = bean;
		bookTitle.setText(bean.bookName);
		bookAuthor.setText(bean.author);
		bookDes.setText(bean.Description);
		ImageFetcher.getInstance(mContext).loadImage(bean.cover, bookImg);
		BookBean bookBean = DBAdapter.getInstance(mContext)
				.getBookBeanData(bean.bookId);
		// A stored record means the book was already queued, so no click handler is set here.
		if (bookBean != null) {
			// 3: 已下载完成
			if (bookBean.downstatus == 3) {
				downbookBt.setText(R.string.downloaded);
			} else {
				downbookBt.setText(R.string.downloading);
			}
		} else {
			downbookBt.setText(R.string.download_book);
			downbookBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When wifiCheck returns false the click is ignored and the button keeps its
					// download label.
					if (DownloadBooksManager.getInstance().wifiCheck()) {
						if (DBAdapter.getInstance(mContext)
								.getUserInfoData() != null
								&& !TextUtils
								.isEmpty(DBAdapter.getInstance(mContext)
								.getUserInfoData().ticket)) {
							downbookBt.setText("下载中");
							// 1: 下载中
							mBookBean.downstatus = 1;
							// The book is saved as downloading before the download starts, so
							// reopening this panel shows the downloading label instead of an
							// active button.
							DBAdapter.getInstance(mContext).saveBookBeanData(mBookBean);
							LoadInfo loadInfo = new LoadInfo();
							loadInfo.setBookId(mBookBean.bookId);
							loadInfo.eisbn = mBookBean.eisbn;
							DownloadBooksManager.getInstance().startDownload(loadInfo);
							Toast.makeText(mContext, mContext.getString(R.string.download_promption),
									Toast.LENGTH_LONG).show();
						} else {
							// Login is opened with request code 0 on the hosting Activity, and the
							// book is neither saved nor queued.
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							((Activity) mContext).startActivityForResult(intent,
									0);
						}
					}
				}
			});
		}
	}
}
