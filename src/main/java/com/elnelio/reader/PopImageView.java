/*
 * Shows a single image as a full-screen overlay with a close button. Each constructor inflates
 * view_pop_img into layoutView and adds it as the only child. The loadImage overloads then get a
 * Bitmap in one of three ways: by decrypting and base64-decoding a stored file, by decoding a
 * plain file, or by taking one directly. They size the inner ImageView to fit the screen, bring
 * the view to the front and make it visible, and the close button hides the whole view again.
 */
package com.elnelio.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnelio.shucheng.R;
import com.elnelio.unity.ImageDecryptUtil;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.ImageUtil;

public class PopImageView extends LinearLayout {

	private View layoutView;
	private ImageView imPopView;
	private ImageView imClose;
	private Context mContext;
	private String mUrl;

	public PopImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		this.addView(layoutView);
	}

	public PopImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
		this.addView(layoutView);
	}
	public PopImageView(Context context)
	{
		super(context);
		mContext = context;
		initView();
		this.addView(layoutView);
	}

	private void initView()
	{
		// Inflated with a null root so it can be given explicit MATCH_PARENT params before each
		// constructor adds it as a child.
		layoutView = inflate(mContext, R.layout.view_pop_img, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutView.setLayoutParams(layoutParams);
		imPopView = (ImageView) layoutView.findViewById(R.id.im_pop);
		imClose = (ImageView) layoutView.findViewById(R.id.im_close);
        imClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Hides the whole overlay, not just the image; a later loadImage call makes it
                // visible again.
                if(isShown()) {
                    setVisibility(View.GONE);
                }
			}
		});
	}

	public void loadImage(String url) {
		loadImage(url, false);
	}

	public void loadImage(String url, boolean isLocalCreate) {
		mUrl = url;
		Bitmap bm = null;
		try {
			// For non-local sources the decrypted bytes are base64 text, which is decoded to raw
			// image bytes before the bitmap is built. Any exception here is printed and leaves bm
			// null.
			if(!isLocalCreate) {
				byte[] byteArry = null;
				byteArry = ImageDecryptUtil.decryptImageToByte(mUrl);
				byteArry = Base64.decode(byteArry, Base64.DEFAULT);
				bm = ImageUtil.Bytes2Bimap(byteArry);
			} else {
				bm = BitmapFactory
						.decodeFile(mUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No image could be built, so the overlay keeps whatever visibility it already had.
		if (bm == null) {
			return;
		}
		// The cast requires im_pop's parent in the inflated layout to be a RelativeLayout, and
		// CENTER_IN_PARENT below depends on that too.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imPopView
				.getLayoutParams();
		int width = DeviceUtil.SCREEN_WIDTH;
		int height = DeviceUtil.SCREEN_HEIGHT;
		// fit the image inside the screen, keeping its aspect ratio
		if(((float) bm.getWidth() / DeviceUtil.SCREEN_WIDTH) > ((float) bm.getHeight() / DeviceUtil.SCREEN_HEIGHT)) {
			// Worked example: screen 1080x1920, bitmap 2000x1000. 2000/1080≈1.85 is larger than
			// 1000/1920≈0.52, so width becomes 1080 and height 1080*1000/2000 = 540, using integer
			// division.
			width = DeviceUtil.SCREEN_WIDTH;
			height = (width * bm.getHeight()) / bm.getWidth();
		} else {
			height = DeviceUtil.SCREEN_HEIGHT;
			width = (height * bm.getWidth()) / bm.getHeight();
		}
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imPopView.setLayoutParams(layoutParams);
		imPopView.setImageBitmap(bm);
		this.bringToFront();
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Same sizing and display steps as the path-based overload but for an already decoded bitmap;
	 * there is no null check here, so bm must be non-null.
	 */
	public void loadImage(Bitmap bm) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imPopView
				.getLayoutParams();
		int width = DeviceUtil.SCREEN_WIDTH;
		int height = DeviceUtil.SCREEN_HEIGHT;
		// fit the image inside the screen, keeping its aspect ratio
		if(((float) bm.getWidth() / DeviceUtil.SCREEN_WIDTH) > ((float) bm.getHeight() / DeviceUtil.SCREEN_HEIGHT)) {
			width = DeviceUtil.SCREEN_WIDTH;
			height = (width * bm.getHeight()) / bm.getWidth();
		} else {
			height = DeviceUtil.SCREEN_HEIGHT;
			width = (height * bm.getWidth()) / bm.getHeight();
		}
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imPopView.setLayoutParams(layoutParams);
		imPopView.setImageBitmap(bm);
		this.bringToFront();
		this.setVisibility(View.VISIBLE);
	}
}
