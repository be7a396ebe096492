/*
 * Builds the HTML for one article off the UI thread. It reads the assets template, inserts the
 * article body at the content placeholder, passes the text through a fixed chain of ReaderUtil
 * transforms keyed by the book id, then fills the night-mode stylesheet placeholder. The callback,
 * set before execute, is told on the UI thread when work starts, with the progress flag, and
 * receives the finished HTML together with the article at the end.
 */
package com.elnelio.reader;

import android.content.Context;
import android.os.AsyncTask;

import com.elnelio.unity.Utils2_1;
import com.taltevel.common.util.Logg;

import java.io.IOException;

public class ParseContentTask extends AsyncTask<String, Void, String> {

	private ParseContentCallBack callBack;
	private Context context;
	/**
	 * The instance transforms use this helper built from relativePath; the others are static
	 * ReaderUtil calls.
	 */
	private ReaderUtil utils;
	private ArticleBean article;
	private boolean isNeedProgress;

	public ParseContentTask(Context context, ArticleBean article, boolean isNeedProgress, String relativePath) {
		this.context = context;
		this.article = article;
		this.isNeedProgress = isNeedProgress;
		this.utils = new ReaderUtil(relativePath);
	}

	public void setParseContentCallBack(ParseContentCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		// The book id must be the first argument passed to execute.
		String mBookId = params[0];
		String content = null;
		try {
			// Static ReaderUtil state is reset before each parse so entries from an earlier parse
			// are not reused.
			ReaderUtil.ingoreEncryptMediaMap.clear();
			ReaderUtil.mediaFlush(mBookId);
			content = ReaderUtil.inputStream2String(context.getAssets().open("template.htm"));
			//替换模板里面的content
			content = content.replace("{{ content }}", article.content);
			//处理模板
			content = ReaderUtil.changePPTToImage(content, mBookId); // 处理ppt图片
			content = ReaderUtil.changeDOCToImage(content, mBookId);
			content = ReaderUtil.changeXLSToImage(content, mBookId);
			content = ReaderUtil.changePDFToImage(content, mBookId);
			content = ReaderUtil.parseQuestions(content, mBookId);
			content = ReaderUtil.parse360Reel(content, mBookId);
			content = ReaderUtil.parsePanorama(content, mBookId);
			content = utils.changeSlidersXML(content, mBookId); // 处理幻灯片图片
			content = utils.changeImageSlidersXML(content, mBookId); // 处理图集
			content = utils.changeGalleriesXML(content, mBookId); // 处理画廊
			content = utils.parseTabs(content, mBookId);
			content = utils.parsePicTextMixdArea(content, mBookId);
			content = utils.parseMathML(content, mBookId); // 处理数学公式
			content = utils.parseLinks(content, mBookId); // 处理链接
			content = utils.parseTable(content, mBookId);
			content = utils.parseHotImageXML(content, mBookId); // 处理热点图片
			content = ReaderUtil.parse3dModelXML(content, mBookId);
			content = ReaderUtil.changeHTMLToImage(content, mBookId); // 处理HTML
			content = utils.changeImageIdToName(content, mBookId); // 处理文章内的图片
			content = utils.changeTableToImage(content, mBookId);
			content = utils.changeAudioIdToName(content, mBookId);
			content = utils.changeVideoIdToName(content, mBookId);
			content = utils.addClassForBUZIImage(content, mBookId); // 处理布字
			content = utils.addClassForGONGSHIImage(content, mBookId); // 处理公式
			content = utils.addClassForPBUZIImage(content, mBookId);
			content = ReaderUtil.parseGroup(content);
			content = ReaderUtil.parseXML(content);
			// In night mode a link to eye.css is inserted; otherwise the placeholder is removed so
			// it does not appear as text in the page.
			if (Utils2_1.isNightMode(context)) {
				//替换其中跟夜间模式有关的部分
				content = content.replace("{{ jy_night_stylesheet }}", "<link id=\"jy_eye_stylesheet\" rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/eye.css\" />");
			} else {
				content = content.replace("{{ jy_night_stylesheet }}", "");
			}

			Logg.d("content", "content="+content);
		
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so a callback set after execute misses this
		// call.
		if (callBack != null) {
			callBack.onPreExecute(isNeedProgress);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (callBack != null) {
			callBack.onPostExecute(result,article);
		}
	}

	// 解析文章内容完成接口
	public interface ParseContentCallBack {
		void onPostExecute(String result,ArticleBean article);

		void onPreExecute(boolean isNeedProgress);
	}
}
