/*
 * A text-only answer option that shows an "id:desc" label rendered as HTML, plus a check mark
 * whose drawable depends on whether the question is multiple choice. It offers the same ViewItem
 * methods as the picture option, and setSelectAndReturnAnswer recolours the label, flags the bean
 * and returns its id.
 */
package com.elnelio.reader.question;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.shucheng.R;

public class ViewTextItem extends RelativeLayout implements ViewItem {

	private TextView tvAnwser;
	private ImageView imSelect;
	private View layoutView;
	private QuestionItemBean itemBean;
	private Context mContext;
	private boolean isMultiple;
	/**
	 * 
	 * @param context
	 * @param item
	 * @param isMultiple
	 *            是否多选
	 */
	public ViewTextItem(Context context, QuestionItemBean item, Boolean isMultiple) {
		super(context);
		mContext = context;
		// A Boolean parameter is auto-unboxed here, so passing null throws a NullPointerException.
		this.isMultiple = isMultiple;
		// Inflated without a root, so WRAP_CONTENT params are attached by hand before addView.
		layoutView = inflate(context, R.layout.view_question_text, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutView.setLayoutParams(lp);

		tvAnwser = (TextView) layoutView.findViewById(R.id.tv_text_anwser);
		setItemBean(item);
		tvAnwser.setText(Html.fromHtml(item.id + ":" + item.desc));
		imSelect = (ImageView) layoutView.findViewById(R.id.im_check);
		// Multiple choice uses the img_question_selector drawable, and single choice uses the
		// _danxuan variant.
		if(this.isMultiple ){
			imSelect.setImageResource(R.drawable.img_question_selector);
		}else{
			imSelect.setImageResource(R.drawable.img_question_selector_danxuan);
		}
		addView(layoutView);
	}

	@Override
	public void setItemBean(QuestionItemBean item) {
		itemBean = item;
	}

	@Override
	public QuestionItemBean getItemBean() {
		return itemBean;
	}

	/**
	 * 设置是否点中和反回已选的答案id
	 * 
	 * @param isSelect
	 */
	@Override
	public String setSelectAndReturnAnswer(boolean isSelect) {
		// Red marks a selected option and black an unselected one.
		if (isSelect)
			tvAnwser.setTextColor(getResources().getColor(R.color.red));
		else
			tvAnwser.setTextColor(getResources().getColor(R.color.black));
		// The flag is written to the shared bean and the id is returned, so the caller can collect
		// the chosen answers.
		itemBean.isSelect = isSelect;
		imSelect.setSelected(isSelect);
		return itemBean.id;
	}

}
