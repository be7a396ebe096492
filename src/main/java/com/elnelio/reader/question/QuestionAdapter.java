/*
 * Draws each QuestionBean as a row of option views and writes the reader's picks straight onto the
 * beans it was given, which the activity reads at submit time. Option views are rebuilt on every
 * getView, so a recycled row never keeps old ones. A commit flag switches rows to graded mode: the
 * question text gains the correct answer, the result mark shows and option clicks do nothing;
 * refreshAnswer clears it. checkAllQuestionAnswered must run before getAnswerCount, which only
 * returns the last count.
 */
package com.elnelio.reader.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

import java.util.ArrayList;

public class QuestionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<QuestionBean> mData = new ArrayList<>();
	/**
	 * Graded mode flag; every option listener reads it at click time, so committing also freezes
	 * rows already on screen.
	 */
	private boolean isCommit;
	private String mBookId;
	private String relativePath;
	public QuestionAdapter(Context mContext, String mBookId, String relativePath){
		this.mContext=mContext;
		this.mBookId = mBookId;
		this.relativePath = relativePath;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public ArrayList<QuestionBean> getmData() {
		return mData;
	}
	/**
	 * Only set by checkAllQuestionAnswered.
	 */
	private int answerCount = 0;
	public int getAnswerCount(){
		return answerCount;
	}
	/**
	 * Keeps the caller's list itself and does not notify; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setmData(ArrayList<QuestionBean> mData) {
		this.mData = mData;
	}
	/**
	 * 标记为已提交并刷新列表
	 */
	public void commit(){
		isCommit=true;
		notifyDataSetChanged();

	}
	/**
	 * 刷新答案
	 */
	public void refreshAnswer(){
		isCommit=false;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final QuestionBean item=mData.get(position);
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.adapter_question, null);
		}
		// Option views are cleared and rebuilt on each bind, so a recycled row cannot keep another
		// question's options.
		final LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container);
		final ImageView imResult=(ImageView) convertView.findViewById(R.id.im_result);
		container.removeAllViews();
		TextView tvQuestion=(TextView) convertView.findViewById(R.id.tv_question);
		if(isCommit){
			tvQuestion.setText((position+1)+": "+item.question+" ("+mContext.getString(R.string.correct_answer)+ item.rightAnswerId+")");
		}else{
			tvQuestion.setText((position+1)+": "+item.question);
		}
		// The mark image is chosen below even while hidden, so it is already correct when commit
		// shows it.
		imResult.setVisibility(isCommit?View.VISIBLE:View.GONE);
		//先根据答案是否正确显示对号，再显示内容
		if(item.isMultiple == false){//单选

			if(item.selectAnswer.equals(item.rightAnswerId)){
				imResult.setImageResource(R.drawable.right_mark);
			}else{
				imResult.setImageResource(R.drawable.wrong_mark);
			}
		}else{//多选
			// Same multiple-choice rule as the activity's log: equal count and every right id
			// picked.
			String[] rightAnswers = item.rightAnswerId.split(",");
			if(rightAnswers.length == item.answers.size()){
				boolean isRight = true;
				for (int i = 0; i < rightAnswers.length;i++) {
					if(item.answers.contains(rightAnswers[i]) == false){
						isRight = false;
					}
				}
				if(isRight){
					imResult.setImageResource(R.drawable.right_mark);
				}else{
					imResult.setImageResource(R.drawable.wrong_mark);
				}
			}else{
				imResult.setImageResource(R.drawable.wrong_mark);
			}

		}
		// Type 0 builds text options and 1 picture options; any other value leaves the row without
		// options.
		switch (item.type) {
			case 0:
				//文字
				for (final QuestionItemBean itemBean: item.items) {
					final ViewTextItem txtView = new ViewTextItem(mContext, itemBean, item.isMultiple);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					txtView.setLayoutParams(lp);
					txtView.setSelectAndReturnAnswer(itemBean.isSelect);
					// indexOf finds the bean by identity, since QuestionItemBean does not override
					// equals, so children keep the order of items.
					container.addView(txtView, item.items.indexOf(itemBean));
					txtView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (isCommit) {
								return;
							}
							if (item.isMultiple == false) {
								// Every child of this row's container is a ViewTextItem added
								// above, which makes the cast hold; all others are deselected and
								// the clicked one becomes the single pick.
								for (int i = 0; i < container.getChildCount(); i++) {
									ViewTextItem txtItem = (ViewTextItem) container.getChildAt(i);
									if (txtItem != txtView) {
										txtItem.setSelectAndReturnAnswer(false);
									}else{
										String answer = txtView.setSelectAndReturnAnswer(true);
										item.selectAnswer = answer;
										if(answer.equals(item.rightAnswerId)){
											imResult.setImageResource(R.drawable.right_mark);
										}else{
											imResult.setImageResource(R.drawable.wrong_mark);
										}
									}
								}
								// Single choice counts as answered once any option is clicked,
								// since it cannot be unpicked.
								item.isSelect=true;
							} else {
								// Multiple choice toggles the clicked option, adding or removing
								// its id in answers: picks [A] then clicking C gives [A, C],
								// clicking A again gives [C].
								if (txtView.getItemBean().isSelect) {
									txtView.getItemBean().isSelect = false;
									String answer = txtView.setSelectAndReturnAnswer(false);
									item.answers.remove(answer);
								} else {
									txtView.getItemBean().isSelect = true;
									String answer = txtView.setSelectAndReturnAnswer(true);
									item.answers.add(answer);
								}
								// A question with no picks left counts as unanswered again, and
								// its mark is left as it was.
								if (item.answers.size() == 0) {
									item.isSelect = false;
								} else {
									item.isSelect = true;
									String[] rightAnswers = item.rightAnswerId
											.split(",");
									if (rightAnswers.length == item.answers
											.size()) {
										boolean isRight = true;
										for (int i = 0; i < rightAnswers.length; i++) {
											if (item.answers
													.contains(rightAnswers[i]) == false) {
												isRight = false;
											}
										}
										if (isRight) {
											imResult.setImageResource(R.drawable.right_mark);
										} else {
											imResult.setImageResource(R.drawable.wrong_mark);
										}
									} else {
										imResult.setImageResource(R.drawable.wrong_mark);
									}
								}
							}
						}
					});
				}
				break;
			case 1:
				//图片
				for (final QuestionItemBean itemBean: item.items) {
					// Picture options also get the book id and relative path.
					final ViewPicItem imgView = new ViewPicItem(mContext, itemBean, mBookId, relativePath);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					imgView.setLayoutParams(lp);
					imgView.setSelectAndReturnAnswer(itemBean.isSelect);
					container.addView(imgView, item.items.indexOf(itemBean));
					imgView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (isCommit) {
								return;
							}
							// Same selection rules as the text options, with ViewPicItem children.
							if (item.isMultiple == false) {
								for (int i = 0; i < container.getChildCount(); i++) {
									ViewPicItem txtItem = (ViewPicItem) container.getChildAt(i);
									if (txtItem != imgView) {
										txtItem.setSelectAndReturnAnswer(false);
									}else{
										String answer = imgView.setSelectAndReturnAnswer(true);
										item.selectAnswer = answer;
										if(answer.equals(item.rightAnswerId)){
											imResult.setImageResource(R.drawable.right_mark);
										}else{
											imResult.setImageResource(R.drawable.wrong_mark);
										}
									}
									item.isSelect=true;
								}
							} else {
								if (imgView.getItemBean().isSelect) {
									imgView.getItemBean().isSelect = false;
									String answer = imgView.setSelectAndReturnAnswer(false);
									item.answers.remove(answer);
								} else {
									imgView.getItemBean().isSelect = true;
									String answer = imgView.setSelectAndReturnAnswer(true);
									item.answers.add(answer);
								}
								if (item.answers.size() == 0) {
									item.isSelect = false;
								} else {
									item.isSelect = true;
									String[] rightAnswers = item.rightAnswerId
											.split(",");
									if (rightAnswers.length == item.answers
											.size()) {
										boolean isRight = true;
										for (int i = 0; i < rightAnswers.length; i++) {
											if (item.answers
													.contains(rightAnswers[i]) == false) {
												isRight = false;
											}
										}
										if (isRight) {
											imResult.setImageResource(R.drawable.right_mark);
										} else {
											imResult.setImageResource(R.drawable.wrong_mark);
										}
									} else {
										imResult.setImageResource(R.drawable.wrong_mark);
									}
								}
							}
						}
					});
				}

				break;
		}
		return convertView;
	}

	/**
	 * Resets and recounts answerCount over mData, counting beans with isSelect set; returns true
	 * only if none is unset, so an empty list gives true and a count of 0.
	 */
	public boolean checkAllQuestionAnswered(){
		boolean isAllAnswered = true;
		answerCount = 0;
		for(int i=0;i<mData.size();i++){
			if(mData.get(i).isSelect==false){
				isAllAnswered =  false;
			} else {
				answerCount ++;
			}

		}
		return isAllAnswered;
	}
}
