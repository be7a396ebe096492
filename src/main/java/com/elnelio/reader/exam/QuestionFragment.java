/*
 * Shows one exam question: the instructions line, an HTML description rendered in a WebView from
 * the "question.htm" asset template, and option views built either for each child question or for
 * the question itself. Page script calls back through the "JieYueAndroid" bridge to open text,
 * audio, video, web and image links, to queue video downloads and to report that a video exists;
 * view changes from those callbacks are posted to a Handler. newInstance must supply the arguments
 * that onCreate reads, and onCreateView must find the views before buildView uses them. The public
 * popover coordinates and the single MediaPlayer are shared state across link clicks.
 */
package com.elnelio.reader.exam;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.popoverView.PopoverView;
import com.elnelio.reader.ImageBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.WebActivity;
import com.elnelio.reader.pic.PicFullScreenActivity;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.MediaDecryptUtil;
import com.elnelio.widget.ExamWebView;
import com.taltevel.common.util.Logg;
import com.taltevel.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

public class QuestionFragment extends Fragment {
	/**
	 * Popover anchor point, public and not assigned in this class; it starts at -1 and becomes a
	 * zero-size anchor rect in showTextLinkPop.
	 */
	public int mPopPositionY = -1;
	public int mPopPositionX = -1;
	private Question mQuestion;
	private ExamWebView wvDesc;
	private LinearLayout llQuestionContainer;
	private TextView tvIntroduction;
	private View layoutView;
	/**
	 * Bound to the thread that constructs the fragment, so runnables posted here from bridge
	 * callbacks run on that thread.
	 */
	Handler mHandler = new Handler();
	private ReaderUtil util;
	private String relativePath;
	/**
	 * One player reused for every inline audio link; it is reset before each use and released in
	 * onDestroy.
	 */
	private MediaPlayer player = new MediaPlayer();
	private TextView tvPopText;
	private ExamActivity mActivity;
	private String mBookId;

	/**
	 * Keeps the question, book id and path in the arguments Bundle so a recreated fragment gets
	 * the same data; the keys must match those read in onCreate.
	 */
	public static QuestionFragment newInstance(Question question,String bookId,String path) {
		QuestionFragment f = new QuestionFragment();
		Bundle b = new Bundle();
		b.putSerializable("question", question);
		b.putString("bookId", bookId);
		b.putString("relativePath", path);
		f.setArguments(b);
		return f;
	}
	/**
	 * The host activity must be an ExamActivity, or the cast throws ClassCastException.
	 */
	public void onCreate (Bundle savedInstanceState){
		mQuestion=  (Question) getArguments().getSerializable("question");
		mBookId=getArguments().getString("bookId");
		relativePath=getArguments().getString("relativePath");
		util=new ReaderUtil(relativePath);
		mActivity=(ExamActivity) getActivity();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_exam, container, false);
        tvIntroduction= (TextView) layoutView.findViewById(R.id.tv_introduction);
        wvDesc= (ExamWebView) layoutView.findViewById(R.id.wv_desc);
        // JavaScript must be on for the page script and for the interface added below.
        wvDesc.getSettings().setJavaScriptEnabled(true);
        wvDesc.getSettings().setAllowContentAccess(true);
        wvDesc.getSettings().setBuiltInZoomControls(false);
        wvDesc.getSettings().setSupportZoom(false);
        wvDesc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvDesc.setBackgroundColor(getResources().getColor(R.color.white));
        // Exposes every @JavascriptInterface method of this fragment to page script under the name
        // "JieYueAndroid".
        wvDesc.addJavascriptInterface(this, "JieYueAndroid");
		llQuestionContainer = (LinearLayout) layoutView.findViewById(R.id.ll_container);
		tvPopText = (TextView) layoutView.findViewById(R.id.tv_pop_text);
		// Runs last because buildView writes into the views found above.
		buildView();
		return layoutView;
	}
	
	public void buildView() {
		// The instructions line is shown only when the text is non-null and non-empty.
		if(mQuestion.instructions!=null&&!mQuestion.instructions.isEmpty()){
			tvIntroduction.setVisibility(View.VISIBLE);
			tvIntroduction.setText(mQuestion.instructions);
		}else{
			tvIntroduction.setVisibility(View.GONE);
		}
		try {
			// Fill the question template from assets and resolve resource ids to book files
			InputStream in=	getActivity().getAssets().open("question.htm");
			String content=ReaderUtil.inputStream2String(in);
			// Only the literal placeholder is replaced; a null desc throws here, the catch below
			// swallows it, and the description stays unloaded while the options are still built.
			content=content.replace("{{ question_desc }}", mQuestion.desc);
			ExamUtil exUtil=new ExamUtil();
			exUtil.setUtil(util);
			content=exUtil.changeImageIdToName(content,mBookId);
			content=exUtil.changeAudioIdToName(content,mBookId);
			content=exUtil.changeVideoIdToName(content,mBookId);
			content=exUtil.parseLinks(content,mBookId);
			// The base URL is the book's resource path, so relative references in the HTML resolve
			// against the book's files.
			wvDesc.loadDataWithBaseURL(util.getBookResourcePathById(mBookId), content, "text/html", "UTF-8", null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing first keeps a repeated buildView call from stacking duplicate option views.
		llQuestionContainer.removeAllViews();
		// With children, each child gets its own OptionView showing its description; without them
		// a single OptionView for this question hides the description, which the WebView already
		// shows.
		if (mQuestion.childrenList!=null&&mQuestion.childrenList.size() > 0) {
			for (int i = 0; i < mQuestion.childrenList.size(); i++) {
				Question item=mQuestion.childrenList.get(i);
				OptionView optionView = new OptionView(getActivity(),util);
				optionView.setDescVisible(true);
				optionView.setmQuestion(item);
				optionView.setmBookId(mBookId);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				optionView.setLayoutParams(lp);
				optionView.notifyDataChanged();
				llQuestionContainer.addView(optionView);
			}
		} else {
			OptionView optionView = new OptionView(getActivity(),util);
			optionView.setDescVisible(false);
			optionView.setmQuestion(mQuestion);
			optionView.setmBookId(mBookId);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			optionView.setLayoutParams(lp);
			optionView.notifyDataChanged();
			llQuestionContainer.addView(optionView);
		}
	}
	
	public void pauseAllVideo() {
		// Does nothing before onCreateView has run.
		if(wvDesc!=null){
			wvDesc.loadUrl("javascript:pauseAllVideo()");
			Logg.d("stop", "pauseAllVideo");
		}
		
	}	

	@JavascriptInterface
	public void doDownloadVideo(String videoPath, String bookId) {
		util.addVideoToDownloadQueue(bookId, videoPath,false,getActivity());
	}

	/**
	 * When isVideoExist is true, decrypts the file at the book path plus videoPath in mode 1, the
	 * same mode the video link branch uses, and then asks the page to reload that video by id,
	 * path, book id and state; false does nothing.
	 */
	@JavascriptInterface
	public void isVideoExist(final boolean isVideoExist, final String videoId,
			final String videoPath, final String state) {
		Handler handler=new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isVideoExist) {
					try {
						MediaDecryptUtil
								.decryptMedia(
										util.getBookPathByBookId(mBookId)
												+ videoPath,
										1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					wvDesc.loadUrl(ReaderUtil.loadJSMethod("reloadVideoById",
							videoId, videoPath, mBookId, state));
				}
			}
		});
		
	}

	@JavascriptInterface
	public void openLink(String type, final String path, String isShowPlayer,
			String name, String desc) {
		Logg.d("examdebug", "isShowPlayer=" + isShowPlayer);
		// The name and description arrive URL-encoded and are used only as the caption of a single
		// image.
		final String imageName = URLDecoder.decode(name);
		final String imageDesc = URLDecoder.decode(desc);
		// Dispatches on type: "text", "audio", "video", "web" or "image"; any other value does
		// nothing.
		if (type.equals("text")) {
			try {
				File file = new File(path);
				FileInputStream fin = new FileInputStream(file);
				// The file is read on the calling thread; only the view updates are posted.
				final String content = ReaderUtil.inputStream2String(fin);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						tvPopText.setVisibility(View.VISIBLE);
						tvPopText.setText(content);
						// The text view is filled and made visible so it can be measured;
						// showTextLinkPop hides it again after measuring.
						showTextLinkPop(content);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals("audio")) {
			try {
				File file = new File(path);
				if (file != null) {
					MediaDecryptUtil
							.decryptMedia(
									path,
									type.equals("video") ? 1
											: 2);
					// "1" hands the file to an external viewer via ACTION_VIEW; any other value
					// plays it inline with the shared player.
					if (isShowPlayer.equals("1")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri uri = Uri.fromFile(file);
						intent.setDataAndType(uri, "video/*");
						intent.setDataAndType(uri, "audio/*");
						getActivity().startActivity(intent);
					} else {
						// reset puts the player back to idle so setDataSource accepts a new path
						// even mid-playback; prepare blocks until the file is ready.
						player.reset();
						player.setDataSource(path);
						player.prepare();
						player.start();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals("video")) {
			try {
				// The player opens only when isVideoDownloaded returns true; otherwise this branch
				// does nothing more.
				if (util.isVideoDownloaded(mBookId, path, true, getActivity(),
						mHandler)) {
					File file = new File(path);
					if (file != null) {
						MediaDecryptUtil.decryptMedia(path,
								1);
						Intent intent = new Intent(getActivity(),
								VideoActivity.class);
						intent.putExtra("video_url", path);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type.equals("web")) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("url", path);
			getActivity().startActivity(intent);
		} else if (type.equals("image")) {
			File file = new File(path);
			if (file != null) {
				ArrayList<ImageBean> imageList = new ArrayList<ImageBean>();
				// A path ending in "xml" is parsed into a list of images; any other path becomes
				// one ImageBean with the decoded name and description. Both open the full-screen
				// viewer at position 0.
				if (file.getAbsolutePath().endsWith("xml")) {
					try {
						imageList = util.parseImageList(
								new FileInputStream(file), mBookId);
						Intent intent = new Intent(getActivity(),
								PicFullScreenActivity.class);
						intent.putExtra("imgList", imageList);
						intent.putExtra("position", 0);
						getActivity().startActivity(intent);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					imageList.add(new ImageBean(imageName, imageDesc, file
							.getAbsolutePath()));
					Intent intent = new Intent(getActivity(),
							PicFullScreenActivity.class);
					intent.putExtra("imgList", imageList);
					intent.putExtra("position", 0);
					getActivity().startActivity(intent);
				}

			}

		}

	};
	private void showTextLinkPop(final String textContent) {
		// Delayed so tvPopText has been laid out and its size can be measured
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				// Measured while still visible, before it is hidden below.
				int width=tvPopText.getWidth();
				int height=tvPopText.getHeight();
				int maxWidth=Utility.dip2pix(getActivity().getApplicationContext(), 240);
				int maxHeight=Utility.dip2pix(getActivity().getApplicationContext(), 240);
				Logg.d("examdebug", "width=" + tvPopText.getWidth() + " height="+ tvPopText.getHeight());
				Logg.d("examdebug", "maxWidth=" + maxWidth + " maxHeight="+ maxHeight);
				tvPopText.setVisibility(View.GONE);
				PopoverView popoverView = new PopoverView(getActivity(),R.layout.popover_showed_view);
				// Each side is capped at the 240 dp limit: with a 480 px cap, text measuring
				// 600x300 px gives content of 480x300.
				popoverView.setContentSizeForViewInPopover(new Point(width>maxWidth?maxWidth:width, height>maxHeight?maxHeight:height));
				View v = popoverView.getPopoverView();
				TextView tvText = (TextView) v.findViewById(R.id.tv_link_text);
				tvText.setText(Html.fromHtml(textContent));
				// A zero-size rect anchors the popover to a single point.
				Rect rect = new Rect(mPopPositionX, 
						mPopPositionY, mPopPositionX,
						mPopPositionY);
				// The root of fragment_exam must be a RelativeLayout, or this cast throws
				// ClassCastException.
				popoverView.showPopoverFromRectInViewGroup(
						(RelativeLayout) layoutView, rect,
						15, true);
			}
		},100);

	};
	@Override
	public void onDestroy() {
		// After release the player can no longer be used.
		player.release();
		super.onDestroy();
	}
	public void reloadVideo(String videoId,String videoPath,String state) {
		if(wvDesc!=null){
			// Calls the page function isCurrentPageContainsVideo with the video id, path and
			// state; does nothing before the WebView exists.
			wvDesc.loadUrl(ReaderUtil.loadJSMethod("isCurrentPageContainsVideo",videoId, videoPath,state));	
		}
		
	}
}
