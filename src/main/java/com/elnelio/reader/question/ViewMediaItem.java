/*
 * Builds an option row with an HTML label, a check or radio image chosen by isMultiple, and an
 * icon for the option's media type. Tapping the icon forwards the type and file name to the
 * listener set through setMediaClickListener, if any. Selecting changes the label colour, the
 * check image's selected state and the bean's isSelect.
 */
package com.elnelio.reader.question;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.reader.exam.Option;
import com.elnelio.shucheng.R;

public class ViewMediaItem extends RelativeLayout implements ViewItem{

	private Context mContext;
	private View layoutView;
	private ImageView imMedia;
	private TextView tvAnwser;
	private QuestionItemBean itemBean;
	private onMediaOnClickListener mediaClickListener;
	public onMediaOnClickListener getMediaClickListener() {
		return mediaClickListener;
	}

	public void setMediaClickListener(onMediaOnClickListener mediaClickListener) {
		this.mediaClickListener = mediaClickListener;
	}
	
	private boolean isMultiple;
	private ImageView imSelect;
	/**
	 * isMultiple is a Boolean, so passing null fails on unboxing.
	 */
	public ViewMediaItem(Context context,QuestionItemBean item, Boolean isMultiple) {
		super(context);
		this.mContext=context;
		this.isMultiple=isMultiple;
		layoutView = View.inflate(context, R.layout.view_question_media, null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutView.setLayoutParams(lp);
		tvAnwser=(TextView) layoutView.findViewById(R.id.tv_text_anwser);
		setItemBean(item);
		// id and desc are joined and rendered as HTML, so markup in desc is formatted rather than
		// shown.
		tvAnwser.setText(Html.fromHtml(item.id + ":" + item.desc));
		imSelect = (ImageView) layoutView.findViewById(R.id.im_check);
		if(this.isMultiple){
			imSelect.setImageResource(R.drawable.img_question_selector);
		}else{
			imSelect.setImageResource(R.drawable.img_question_selector_danxuan);
		}
		imMedia = (ImageView) layoutView.findViewById(R.id.im_media);

		// type must not be null because equals is called on it; a value matching none of the three
		// Option constants leaves imMedia's image as inflated.
		if(itemBean.type.equals(Option.OPTION_AUDIO)){
			imMedia.setImageResource(R.drawable.qaudio);
		}else if(itemBean.type.equals(Option.OPTION_IMAGE)){
			imMedia.setImageResource(R.drawable.note_photo_show);
		} else if (itemBean.type.equals(Option.OPTION_VIDEO)) {
			imMedia.setImageResource(R.drawable.qvideo);
		}
		imMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it can be set after construction.
				if (mediaClickListener != null) {
					mediaClickListener.onClick(v, itemBean.type, itemBean.file);
				}
			}
		});
		addView(layoutView);
	}
	@Override
	public void setItemBean(QuestionItemBean item) {
		this.itemBean = item;
		
	}

	public QuestionItemBean getItemBean() {
		return itemBean;
	}
	public String setSelectAndReturnAnswer(boolean isSelect) {
		if (isSelect)
			tvAnwser.setTextColor(getResources().getColor(R.color.red));
		else {
			tvAnwser.setTextColor(getResources().getColor(R.color.black));
		}
		itemBean.isSelect = isSelect;
		imSelect.setSelected(isSelect);
		return itemBean.id;
	}

	public interface onMediaOnClickListener{
		void onClick(View view, String type, String file);
	}

}
