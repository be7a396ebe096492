/*
 * Renders one exam question inside a vertical layout and records the user's answer back into the
 * Question it shows. A caller sets the question, and optionally the book id and description flag,
 * then calls notifyDataChanged, which rebuilds the whole layout. Questions that have options get
 * one selectable item view per option. Questions without options get a text box instead. Click and
 * text listeners write the answer straight into the shared Question object, and a committed
 * question ignores clicks and shows the right answer, key points and a right or wrong mark.
 */
package com.elnelio.reader.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.reader.ImageBean;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.pic.PicFullScreenActivity;
import com.elnelio.reader.question.QuestionItemBean;
import com.elnelio.reader.question.ViewItem;
import com.elnelio.reader.question.ViewMediaItem;
import com.elnelio.reader.question.ViewPicItem;
import com.elnelio.reader.question.ViewTextItem;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.MediaDecryptUtil;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class OptionView extends LinearLayout {

	private View layoutView;
	private Context mContext;
	private TextView tvIntroduction;
	private LinearLayout llContainer;
	private ImageView imResult;
	private TextView tvKeyPoints;
	private TextView tvRightAnswers;
	/**
	 * Shared with the caller and changed in place by the listeners; it must be set before
	 * notifyDataChanged.
	 */
	private Question mQuestion;
	private boolean isDescVisible;
	private String mBookId;
	/**
	 * Only the two-argument constructor sets this; image and media options use it to resolve files
	 * by book id.
	 */
	private ReaderUtil util;
	
	public boolean isDescVisible() {
		return isDescVisible;
	}

	public void setDescVisible(boolean isDescVisible) {
		this.isDescVisible = isDescVisible;
	}

	public String getmBookId() {
		return mBookId;
	}

	public void setmBookId(String mBookId) {
		this.mBookId = mBookId;
	}
	
	public Question getmQuestion() {
		return mQuestion;
	}

	public void setmQuestion(Question mQuestion) {
		this.mQuestion = mQuestion;
	}

	public OptionView(Context context,ReaderUtil util) {
		super(context);
		mContext =context;
		this.util = util;
		initView();
	}
	
	public OptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext =context;
		initView();
	}


	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =context;
		initView();
	}
	
	/**
	 * The layout is inflated with no parent and then added as the only child of this view, so all
	 * sub-views live inside layoutView.
	 */
	private void initView() {
		
		layoutView = inflate(mContext, R.layout.view_option, null);
		tvIntroduction = (TextView) layoutView.findViewById(R.id.tv_introduction);
		llContainer = (LinearLayout) layoutView.findViewById(R.id.ll_container);
		imResult = (ImageView) layoutView.findViewById(R.id.im_result);
		tvKeyPoints = (TextView) layoutView.findViewById(R.id.tv_keypoints);
		tvRightAnswers = (TextView) layoutView.findViewById(R.id.tv_right_answers);
		
		addView(layoutView);
		
		// A single player is created per view and reused for every audio option, so starting one
		// clip stops whichever was playing.
		player = new MediaPlayer();
		player.reset();
	}
	
	/**
	 * Rebuilds everything from mQuestion, so it can run again after any change; the old option
	 * views are removed before the new ones are added.
	 */
	private void buildView() {
		tvIntroduction.setText(Html.fromHtml(mQuestion.desc),TextView.BufferType.SPANNABLE);
		tvIntroduction.setVisibility(isDescVisible?View.VISIBLE:View.GONE);
		// The localized correct-answer label is prefixed to the raw answers string, and both are
		// rendered as HTML.
		tvRightAnswers.setText(Html.fromHtml(mContext.getString(R.string.correct_answer) + mQuestion.answers),TextView.BufferType.SPANNABLE);
		// The key points are parsed as HTML, turned into plain text, and parsed again; a null or
		// empty keyPoint gives an empty text.
		tvKeyPoints.setText(Html.fromHtml(TextUtils.isEmpty(mQuestion.keyPoint)?"":Html.fromHtml(mQuestion.keyPoint).toString()),TextView.BufferType.SPANNABLE);
		
		llContainer.removeAllViews();
		
		// Answers, key points and the mark are shown only once the question is committed; before
		// that they are built but hidden.
		if (mQuestion.isCommit) {
			tvRightAnswers.setVisibility(View.VISIBLE);
			tvKeyPoints.setVisibility(View.VISIBLE);
			imResult.setVisibility(View.VISIBLE);
		}else{
			tvRightAnswers.setVisibility(View.GONE);
			tvKeyPoints.setVisibility(View.GONE);
			imResult.setVisibility(View.GONE);
		}
		
		if (mQuestion.optionList != null && mQuestion.optionList.size() > 0) {
			for (final Option item : mQuestion.optionList) {
				final View optionItemView = createOptionItemView(item);
				llContainer.addView(optionItemView);
				
				optionItemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A committed question cannot be changed by tapping.
						if (mQuestion.isCommit) return;
						ViewItem viewItem = (ViewItem) optionItemView;//clicked item
						
						// A single-character answers string means single choice, for example "B";
						// anything longer, such as "AC", is treated as multiple choice.
						if (mQuestion.answers.length() <= 1){
							// Child index i is used as an index into optionList, which holds
							// because the children were added in the same order as optionList.
							for (int i = 0;i < llContainer.getChildCount();i++){
								ViewItem view = (ViewItem)llContainer.getChildAt(i);
								if (view != optionItemView){
									view.setSelectAndReturnAnswer(false);
									mQuestion.optionList.get(i).isSelect = false;
								}else{
									mQuestion.optionList.get(i).isSelect = true;
									String anwser = view.setSelectAndReturnAnswer(true);
									mQuestion.selectAnswer = anwser;
									// Only single choice updates the mark on each click; multiple
									// choice keeps the mark computed when the view was built.
									if (anwser.equals(mQuestion.answers)){
										imResult.setImageResource(R.drawable.right_mark);
									}else{
										imResult.setImageResource(R.drawable.wrong_mark);
									}
								}
							}
							mQuestion.isSelect = true;
						}else{//Multiple choice: 点击时切换选项状态
							//isSelect == true;表示被选中，再次点击时取消答案
							if (viewItem.getItemBean().isSelect){
								viewItem.getItemBean().isSelect = false;
								mQuestion.selectAnswers.remove(viewItem.setSelectAndReturnAnswer(false));
								item.isSelect = false;
							}else{
								viewItem.getItemBean().isSelect = true;
								mQuestion.selectAnswers.add(viewItem.setSelectAndReturnAnswer(true));
								item.isSelect = true;
							}
							// For multiple choice, the question counts as answered exactly when at
							// least one option is selected.
							if (mQuestion.selectAnswers.size() == 0){
								mQuestion.isSelect = false;
							}else{
								mQuestion.isSelect = true;
							}
						}
					}
				});
			}
		}else{
			// edittext
			EditText edAnwser = new EditText(mContext);
			// The text size is given in pixels converted from 8 dp.
			edAnwser.setTextSize(Utility.dip2pix(mContext, 8));
			edAnwser.setGravity(Gravity.TOP);
			edAnwser.setBackgroundResource(R.drawable.search_edit_all_bg);
			edAnwser.setHint(R.string.please_input_anwser);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// TYPE_4 gets a wrap-content box and TYPE_6 gets no box. Every other type gets a box
			// the screen width less 40 dp wide and 200 dp tall.
			if (mQuestion.type.equals(Question.TYPE_4)){
				edAnwser.setLayoutParams(lp);
				llContainer.addView(edAnwser);
			}else if(mQuestion.type.equals(Question.TYPE_6)){
				// no input box for this type
			}else{	// other types: fixed-size answer box
				lp.width = DeviceUtil.SCREEN_WIDTH - DeviceUtil.dip2px(40);
				lp.height = DeviceUtil.dip2px(200);
				edAnwser.setLayoutParams(lp);
				llContainer.addView(edAnwser);
			}
			// A previously typed answer is restored. The mark compares it with answers ignoring
			// case, so "abc" against "ABC" shows right_mark.
			edAnwser.setText(Html.fromHtml(mQuestion.selectAnswer),TextView.BufferType.SPANNABLE);
			if (mQuestion.selectAnswer != null && mQuestion.selectAnswer.equalsIgnoreCase(mQuestion.answers)){
				imResult.setImageResource(R.drawable.right_mark);
			}else{
				imResult.setImageResource(R.drawable.wrong_mark);
			}
			
			
			edAnwser.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit overwrites selectAnswer. isSelect is set to true only for
					// non-empty text, and clearing the box leaves it unchanged.
					mQuestion.selectAnswer = s.toString();
					if (mQuestion.selectAnswer != null){
						if (!mQuestion.selectAnswer.isEmpty())
						mQuestion.isSelect = true;
					}
				
					
				}});
		}
	}
	
	/**
	 * Wraps the option in a bean and chooses a text, picture or media item by option type. The
	 * third constructor argument is true for multiple choice. The item is also given its saved
	 * selection state.
	 */
	private View createOptionItemView(Option option){
		QuestionItemBean questionItemBean = option2QeustionItemBean(option);

		View optionItemView = null;
		
		if (option.type.equals(Option.OPTION_TEXT)){
			optionItemView = new ViewTextItem(mContext,questionItemBean,(mQuestion.answers.length()>1));
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			((ViewTextItem)optionItemView).setLayoutParams(lp);
			((ViewTextItem)optionItemView).setSelectAndReturnAnswer(questionItemBean.isSelect);
		}else if(option.type.equals(Option.OPTION_IMAGE)){
			optionItemView = new ViewPicItem(mContext,questionItemBean,(mQuestion.answers.length()>1),getmBookId(),util);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			((ViewPicItem)optionItemView).setLayoutParams(lp);
			((ViewPicItem)optionItemView).setSelectAndReturnAnswer(questionItemBean.isSelect);
		}else{
			optionItemView = new ViewMediaItem(mContext,questionItemBean,(mQuestion.answers.length()>1));
			
			((ViewMediaItem)optionItemView).setMediaClickListener(new ViewMediaItem.onMediaOnClickListener() {
				
				@Override
				public void onClick(View v,String type,String path) {
					// The audio file is resolved under the book's directory and decrypted with
					// mode 2. Playback starts 1000 ms later on the shared player, which is stopped
					// and reset before the new source is set.
					if (type.equals(Option.OPTION_AUDIO)){
						try {
							final File file = DirectoryUtil.getInstance().getFileByPath(
							util.getBookPathByBookId(mBookId), path);		
							if (file != null && file.exists()){
								
								MediaDecryptUtil.decryptMedia(file.getAbsolutePath(), 2);
		
								Handler handler = new Handler();
								 handler.postDelayed( new Runnable(){
										public void run(){
								try{
								player.stop();
								player.reset();
								player.setDataSource(file.getAbsolutePath());
								player.prepare();
								player.start();
								}catch (IllegalArgumentException e)
								{
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
									}
								 }, 1000);
					
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(type.equals(Option.OPTION_VIDEO)){
						try {
							// Video plays only when util reports it as downloaded. The resolved
							// file is decrypted with mode 1 and its path is passed to
							// VideoActivity as "video_url".
							if (util.isVideoDownloaded(mBookId, path, true,
									((Activity) mContext), new Handler())) {

								File file = DirectoryUtil.getInstance().getFileByPath(
										util.getBookPathByBookId(mBookId),
										path);
								if (file != null) {

									MediaDecryptUtil.decryptMedia(file.getAbsolutePath(), 1);
									Intent intent = new Intent(mContext.getApplicationContext(),
											VideoActivity.class);
									intent.putExtra("video_url", file.getAbsolutePath());
									mContext.startActivity(intent);
								} else {
									Toast.makeText(mContext.getApplicationContext(),
											R.string.not_find_video, Toast.LENGTH_LONG).show();
								}

							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(type.equals(Option.OPTION_IMAGE)){
						final File file = DirectoryUtil.getInstance().getFileByPath(
								util.getBookPathByBookId(mBookId),path);
						if (file != null){
							ArrayList<ImageBean> imgList = new ArrayList<ImageBean>();
							// A path ending in "xml" is parsed as an image list and opened full
							// screen at the first image. Any other path is shown as a popup, which
							// needs the context to be an ExamActivity.
							if (file.getAbsolutePath().endsWith("xml")){
								try {
									imgList = util.parseImageList(new FileInputStream(file),mBookId);
									Intent intent = new Intent(mContext,
											PicFullScreenActivity.class);
									intent.putExtra("imgList", imgList);
									intent.putExtra("position", 0);
									mContext.startActivity(intent);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}else{
								((ExamActivity)mContext).showPopImage(file.getAbsolutePath());
							}
						}
					}
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			((ViewMediaItem)optionItemView).setLayoutParams(lp);
			((ViewMediaItem)optionItemView).setSelectAndReturnAnswer(questionItemBean.isSelect);
		}
		
		// The mark is recomputed for each option added, and every pass gives the same result
		// because it reads only question state.
		if (mQuestion.answers.length() <= 1){
			if(mQuestion.selectAnswer.equals(mQuestion.answers)){
				imResult.setImageResource(R.drawable.right_mark);
			 }else {
     		imResult.setImageResource(R.drawable.wrong_mark);
				}
		}else{
			// Multiple choice is right only when the counts match and every answer character is in
			// selectAnswers. For "AC", ["C","A"] gives right_mark, while ["A"] fails the count
			// check and gives wrong_mark.
			char[] rightAnswers = mQuestion.answers.toCharArray();
			
			if (rightAnswers.length == mQuestion.selectAnswers.size()){
				boolean isRight = true;
				for (int i = 0; i < rightAnswers.length; i++){
					if (!mQuestion.selectAnswers.contains(String.valueOf(rightAnswers[i]))){
						isRight = false;
					}
				
				}
				if (isRight){

				    imResult.setImageResource(R.drawable.right_mark);
				}else{
					imResult.setImageResource(R.drawable.wrong_mark);
				}
			}else{
					
				imResult.setImageResource(R.drawable.wrong_mark);
			}
		}
		
		return optionItemView;
	}
	
	private QuestionItemBean option2QeustionItemBean(Option option) {
		QuestionItemBean questionItemBean = new QuestionItemBean();
		questionItemBean.id = option.id;
		questionItemBean.desc = option.desc;
		questionItemBean.file = option.path;
		questionItemBean.isSelect = option.isSelect;
		questionItemBean.type = option.type;
		return questionItemBean;
	}

	/**
	 * Must be called after setmQuestion; it throws if no question is set.
	 */
	public void notifyDataChanged() {
		if (mQuestion == null) throw new IllegalStateException("mQuestion is null");
		buildView();	
	}
	/**
	 * Created in initView and shared by all audio options of this view.
	 */
	MediaPlayer player;
}
