/*
 * Builds an option row with a text label and a picture loaded from the book's pics folder, and
 * colours the label to show selection while keeping the bean's isSelect in step.
 */
package com.elnelio.reader.question;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.reader.ReaderUtil;
import com.elnelio.shucheng.R;
import com.taltevel.common.util.DirectoryUtil;

public class ViewAudioItem extends RelativeLayout{

	private Context mContext;
	private View layoutView;
	private ImageView tvPic;
	private TextView tvAnwser;
	private QuestionItemBean itemBean;
	private String mBookId;
	private ReaderUtil util = new ReaderUtil("");
	public ViewAudioItem(Context context,QuestionItemBean item,final String bookId) {
		super(context);
		this.mContext=context;
		this.mBookId = bookId;
		layoutView = View.inflate(context,R.layout.view_question_pic, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutView.setLayoutParams(lp);
		tvAnwser=(TextView) layoutView.findViewById(R.id.tv_text_anwser);
		// The bean must be set before the label and picture path read it.
		setItemBean(item);
		tvAnwser.setText(item.id+":"+item.desc);
		tvPic=(ImageView) layoutView.findViewById(R.id.im_pic_anwser);
		// The picture path is the book folder from bookId plus "/pics/" and the option's file
		// name, decoded straight from that path.
		BitmapDrawable bd = new BitmapDrawable(DirectoryUtil.getInstance().getFileByPath(util.getBookPathByBookId(bookId), "/pics/" + itemBean.file).toString());
		tvPic.setImageDrawable(bd);
		addView(layoutView);
	}
	
	public void setItemBean(QuestionItemBean item){
		this.itemBean=item;

	}
	/**
	 * 选中时返回选中答案
	 * @param isSelect
	 * @return
	 */
	public String setSelectAndReturnAnswer(boolean isSelect) {
		if (isSelect)
			tvAnwser.setTextColor(getResources().getColor(R.color.red));
		else {
			tvAnwser.setTextColor(getResources().getColor(R.color.black));
		}
		itemBean.isSelect = isSelect;
		return itemBean.id;
	}
}
