/*
 * An answer option for an exam question that shows a picture, an "id:desc" label and a check mark.
 * The first constructor loads the image straight from the book's "/pics/" folder. The second
 * decrypts the image file, Base64-decodes it into a bitmap, and opens an enlarged pop-up through
 * ExamActivity when the picture is tapped. setSelectAndReturnAnswer keeps the label colour, the
 * check mark and the bean's isSelect flag in step, and returns the option id.
 */
package com.elnelio.reader.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.exam.ExamActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.ImageDecryptUtil;
import com.taltevel.common.util.DirectoryUtil;
import com.taltevel.common.util.ImageUtil;

import java.io.File;

/**
 * Implements ViewItem, so callers can treat this and ViewTextItem through the same three methods
 * without knowing which kind of option they hold.
 */
public class ViewPicItem extends RelativeLayout implements ViewItem {

	private TextView tvAnwser;
	private ImageView imSelect;
	private ImageView imPic;
	private View layoutView;
	/**
	 * The option data. Both constructors set it before anything reads it, and
	 * setSelectAndReturnAnswer writes isSelect on it and returns its id.
	 */
	private QuestionItemBean itemBean;
	private Context mContext;
	private boolean isMultiple;
	private String mBookId;
	/**
	 * Only the first constructor assigns this field. The second uses its util parameter, which the
	 * click listener captures.
	 */
	private ReaderUtil util;
	private String relativePath;

	/**
	 * Renders the label as HTML and reads the picture unencrypted from the book directory plus
	 * "/pics/" plus the file name.
	 */
	public ViewPicItem(Context context, QuestionItemBean item, String bookId, String relativePath) {
		super(context);
		mContext = context;

		mBookId = bookId;
		this.relativePath = relativePath;
		util = new ReaderUtil(relativePath);

		// The layout is inflated with a null root, so it gets no layout params of its own; they
		// are set explicitly before addView.
		layoutView = inflate(context, R.layout.view_question_pic, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutView.setLayoutParams(lp);
		tvAnwser = (TextView) layoutView.findViewById(R.id.tv_text_anwser);

		// This must run before the image path is built, because that path reads itemBean.file
		// rather than the item parameter.
		setItemBean(item);

		tvAnwser.setText(Html.fromHtml(item.id + ":" + item.desc));

		imPic = (ImageView) layoutView.findViewById(R.id.im_pic_anwser);
		// The path is passed as a string to BitmapDrawable, which decodes the file as a plain
		// image. For example, file "a.png" gives the book directory + "/pics/a.png".
		BitmapDrawable bd = new BitmapDrawable(DirectoryUtil.getInstance().getFileByPath(util.getBookPathByBookId(bookId), "/pics/" + itemBean.file).toString());
		imPic.setImageDrawable(bd);
		imSelect = (ImageView) layoutView.findViewById(R.id.im_check);

		 // isMultiple is not assigned in this constructor, so it keeps its default false and the
		 // single-choice selector drawable is used.
		 if(isMultiple ){
		 imSelect.setImageResource(R.drawable.img_question_selector);
		 }else{
		 imSelect.setImageResource(R.drawable.img_question_selector_danxuan);
		 }
		addView(layoutView);

	}
	
	/**
	 * Unlike the first constructor, this one sets the label as plain text and builds the image
	 * path as book path + file, with no "/pics/" segment.
	 */
	public ViewPicItem(Context context, final QuestionItemBean item,	boolean isMutiple, String bookId, final ReaderUtil util) {
		super(context);
		mContext = context;

		mBookId = bookId;
		this.isMultiple = isMutiple;

		layoutView = inflate(context, R.layout.view_question_pic, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutView.setLayoutParams(lp);
		tvAnwser = (TextView) layoutView.findViewById(R.id.tv_text_anwser);

		setItemBean(item);

		tvAnwser.setText(item.id + ":" + item.desc );

		imPic = (ImageView) layoutView.findViewById(R.id.im_pic_anwser);
		// The click handler casts the context to ExamActivity, so this constructor is only usable
		// inside that activity. The pop-up gets the same path as the thumbnail.
		imPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ExamActivity) mContext).showPopImage(util.getBookPathByBookId(mBookId) + itemBean.file );
			}
		});
		
		File drawableFile = new File(util.getBookPathByBookId(mBookId) + itemBean.file);
		// When the file is missing, the ImageView keeps whatever the layout gives it.
		if (drawableFile != null && drawableFile.exists()) {
			Bitmap bm = null;
			try {
				// Decrypts the file, Base64-decodes the resulting bytes, and converts them to a
				// Bitmap.
				bm = ImageUtil.Bytes2Bimap(Base64.decode(ImageDecryptUtil.decryptImageToByte(drawableFile.getAbsolutePath()), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
			imPic.setImageBitmap(bm);
		}

		imSelect = (ImageView) layoutView.findViewById(R.id.im_check);

		 if(isMultiple ){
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
		// A selected option shows a red label and an unselected one a black label.
		if (isSelect)
			tvAnwser.setTextColor(getResources().getColor(R.color.red));
		else
			tvAnwser.setTextColor(getResources().getColor(R.color.black));
		// The selection is stored on the bean itself, so anything holding the same bean sees the
		// new state.
		itemBean.isSelect = isSelect;
		// The selected state switches the selector drawable chosen in the constructor between its
		// checked and unchecked look.
		imSelect.setSelected(isSelect);
		return itemBean.id;
	}

}
