/*
 * Shows one decrypted picture scaled to fit the screen and places a tappable icon over it for each
 * hotspot in the HotImageBean Intent extra. getMeasureBitmap must run before createImageView,
 * because it computes the scale and sizes that the icon positions depend on. When an icon is
 * tapped, its type picks the action: a popover of the text file's contents, an external audio
 * viewer, VideoActivity, WebActivity, or an image overlay. dispatchTouchEvent records every touch
 * point, and the text popover is anchored at the last one.
 */
package com.elnelio.reader.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.BaseActivity;
import com.elnelio.popoverView.PopoverView;
import com.elnelio.reader.ImageBean;
import com.elnelio.reader.PopImageView;
import com.elnelio.reader.ReaderUtil;
import com.elnelio.reader.WebActivity;
import com.elnelio.reader.video.VideoActivity;
import com.elnelio.shucheng.R;
import com.elnelio.unity.ImageDecryptUtil;
import com.elnelio.unity.MediaDecryptUtil;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.ImageUtil;
import com.taltevel.common.util.Logg;
import com.taltevel.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class HotPicFullScreenActivity extends BaseActivity {
	private RelativeLayout rlContainer;
	private ImageView imHotPic;
	private TextView tvPop;
	private RelativeLayout tvBack;
	private HotImageBean hotImageBean;
	private PopImageView popImageView;
	private MediaPlayer player;
	private ReaderUtil util;	// 帮助类
	private String mBookId;					// 当前打开的书的ID
	private String relativePath;
	
	// 获取点击屏幕的位置
	public int mPopPositionY = -1;
	/**
	 * Both coordinates are overwritten on every touch by dispatchTouchEvent and read by
	 * showTextLinkPop; they stay -1 until the first touch.
	 */
	public int mPopPisitionX = -1;

	
	// 控制图片的位置矩阵
	private int imgX;
	/**
	 * imgX and imgY hold the screen size. newWidth, newHeight and scale are written by
	 * getMeasureBitmap and later read by createImageView to turn hotspot coordinates into screen
	 * positions.
	 */
	private int imgY;
	private int newWidth;
	private int newHeight;
	private float scale;
	
	/**
	 * The MediaPlayer created here is released in onDestroy. This default hotImageBean is replaced
	 * by the Intent extra in onCreate.
	 */
	public HotPicFullScreenActivity(){
		super();
		player = new MediaPlayer();
		hotImageBean = new HotImageBean();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so hotImageBean, mBookId and util are already
		// set when the base class's creation steps run.
		hotImageBean = (HotImageBean)getIntent().getSerializableExtra("hotImageBean");
		mBookId = getIntent().getStringExtra("bookId");
		relativePath = getIntent().getStringExtra("relativePath");
		util = new ReaderUtil(relativePath);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_pic_full);
	}
	
	@Override
	protected void findView() {
		tvBack = (RelativeLayout)findViewById(R.id.rl_back);
		imHotPic = (ImageView)findViewById(R.id.im_hot_pic);
		rlContainer = (RelativeLayout)findViewById(R.id.rl_hot_container);
		tvPop = (TextView)findViewById(R.id.tv_pop_text);
		popImageView = (PopImageView)findViewById(R.id.view_pop_image);
	}

	@Override
	protected void setListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// If decoding fails, bm stays null and an error toast is shown instead of the picture.
		Bitmap bm = null;
        try {
        	bm = ImageUtil.Bytes2Bimap(Base64.decode(
    					ImageDecryptUtil.decryptImageToByte(hotImageBean.filePath),Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace(); 
		}
        // Returning here also skips creating the hotspots, because their positions need the scale
        // that only a measured bitmap provides.
        if(bm == null){
        	Toast.makeText(getApplicationContext(), R.string.xml_error, Toast.LENGTH_SHORT).show();
        	return;
        }
        
        // 根据高宽比设置图片位置和缩小比例
        imHotPic.setImageBitmap(getMeasureBitmap(bm));
        // Reached only after getMeasureBitmap on the line above, so scale, imgY and newHeight are
        // valid for every createImageView call.
        if(hotImageBean.hotTypeList == null){
        	Toast.makeText(getApplicationContext(), R.string.xml_error, Toast.LENGTH_SHORT).show();
        }else{
        	for(HotImageBean.HotTypeBean item : hotImageBean.hotTypeList){
        		rlContainer.addView(createImageView(item));
        	}
        }
	}
	
	/**
	 * Fit-inside scaling: the larger of the two image-to-screen ratios is used, so both sides fit
	 * and the aspect ratio is kept. For example, a 1600x1200 image on an 800x1280 screen gives
	 * scaleX 2.0 and scaleY 0.9375, so scale is 2.0 and the result is 800x600. A 400x300 image
	 * gives scale 0.5 and is enlarged to the same 800x600.
	 */
	private Bitmap getMeasureBitmap(Bitmap bm){
		int x = bm.getWidth();
		int y = bm.getHeight();
		imgX = DeviceUtil.SCREEN_WIDTH;
		imgY = DeviceUtil.SCREEN_HEIGHT;
		
		Logg.d("sumirrowu", "x=" + x + ",y=" + y);
		float scaleX = x / (float)imgX;
		float scaleY = y / (float)imgY;
		scale = scaleX > scaleY ? scaleX : scaleY;
		this.newWidth = (int)(x / scale);
		this.newHeight = (int)(y / scale);
		Logg.d("sumirrowu", "newx=" + newWidth + ",newy=" + newHeight);
		return ImageUtil.imageZoom(bm,  newWidth, newHeight);
	}
	
	private ImageView createImageView(final HotImageBean.HotTypeBean typeBean){
		ImageView imgView = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Source coordinates are divided by scale. The left margin is shifted 15dp left, and the
		// top margin adds half the unused screen height. With scale 2.0, newHeight 600 and imgY
		// 1280, a hotspot at y=400 gets a top margin of 200 + 340 = 540.
		lp.setMargins((int)(typeBean.x / scale) - Utility.dip2pix(getApplicationContext(), 15),
				(int)(typeBean.y / scale + (imgY - newHeight) / 2), 0, 0);
		imgView.setLayoutParams(lp);
		imgView.setImageResource(R.drawable.hot_icon);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is matched exactly against each literal; a value matching none of them
				// makes the tap do nothing.
				if(typeBean.type.equals("text")){
					File file = new File(typeBean.file);
					if(file != null){
						try {
							// The whole file is read as the text. tvPop is made visible so that it
							// is laid out and measured before showTextLinkPop reads its size.
							String content = ReaderUtil.inputStream2String(new FileInputStream(file));
							tvPop.setVisibility(View.VISIBLE);
							tvPop.setText(content);
							showTextLinkPop(content);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch(IOException ie){
							ie.printStackTrace();
						}
					}
				}else if(typeBean.type.equals("audio")){
					try {
						File file = new File(typeBean.file);
						if(file != null) {
							try {
								// A decryption failure is only logged, and the file is still
								// handed to the viewer below.
								MediaDecryptUtil.decryptMedia(typeBean.file, 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(file);
							intent.setDataAndType(uri, "video/*");
							intent.setDataAndType(uri, "audio/*");
							startActivity(intent);
						} else {
							Toast.makeText(HotPicFullScreenActivity.this.getApplicationContext(), R.string.not_find_audio, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(typeBean.type.equals("video")){
					try {
						// Decryption and playback happen only when util reports the video as
						// downloaded; otherwise this handler does nothing further.
						if(util.isVideoDownloaded(mBookId, typeBean.file, true, HotPicFullScreenActivity.this, new Handler())) {
							File file = new File(typeBean.file);
							if(file != null) {
								try {
									MediaDecryptUtil.decryptMedia(typeBean.file, 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(HotPicFullScreenActivity.this, VideoActivity.class);
								intent.putExtra("video_url", typeBean.file);
								startActivity(intent);
							} else {
								Toast.makeText(HotPicFullScreenActivity.this.getApplicationContext(), R.string.not_find_video, Toast.LENGTH_LONG).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(typeBean.type.equals("web")){
					Intent intent = new Intent(HotPicFullScreenActivity.this,WebActivity.class);
					// For web hotspots the file field carries the address handed to WebActivity.
					intent.putExtra("url", typeBean.file);
					startActivity(intent);
				}else if(typeBean.type.equals("image")){
					File file = new File(typeBean.file);
					if(file != null) {
						ArrayList<ImageBean> imageList = new ArrayList<ImageBean>();
						imageList.add(new ImageBean(null, null, file.getAbsolutePath()));
						if(imageList.size() > 1) {
							Intent intent = new Intent(HotPicFullScreenActivity.this, PicFullScreenActivity.class);
							intent.putExtra("imgList", imageList);
							intent.putExtra("position", 0);
							startActivity(intent);
						} else {
							// Loads the hotspot's image by absolute path into the overlay view
							// inside this activity.
							popImageView.loadImage(file.getAbsolutePath());
						}
					}
				}
			}
		});
		return imgView;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through here before normal dispatch, so the ACTION_UP that triggers a
		// hotspot click has already stored its coordinates for the popover anchor.
		this.mPopPositionY = (int)ev.getY();
		this.mPopPisitionX = (int)ev.getX();
		return super.dispatchTouchEvent(ev);
	}
	
	private void showTextLinkPop(final String textContent){
		// 延迟弹出，等待文本控件完成测量
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The measured tvPop size is capped at 320x240dp and used as the popover content
				// size. tvPop is then hidden, since its text is shown in the popover instead. On a
				// 2.0-density screen, a 900x200 px measurement becomes 640x200.
				int width = tvPop.getWidth();
				int height = tvPop.getHeight();
				int maxWidth = Utility.dip2pix(getApplicationContext(), 320);
				int maxHeight = Utility.dip2pix(getApplicationContext(), 240);
				Logg.d("sumirrowu", "width=" + tvPop.getWidth() + " height=" + tvPop.getHeight());
				Logg.d("sumirrowu", "maxWidth=" + maxWidth + " maxHeight=" + maxHeight);
				tvPop.setVisibility(View.GONE);
				final PopoverView popoverView = new PopoverView(HotPicFullScreenActivity.this, R.layout.popover_showed_view);
				    TextView tvText = (TextView)popoverView.getPopoverView().findViewById(R.id.tv_link_text);
				    tvText.setText(textContent);
				    popoverView.setContentSizeForViewInPopover(new Point(width > maxWidth ? maxWidth: width, 
				    		height > maxHeight ? maxHeight: height));
				    // A zero-size rect at the last touch point; before any touch it would sit at
				    // -1,-1.
				    Rect rect = new Rect(mPopPisitionX,mPopPositionY,mPopPisitionX,mPopPositionY);
				    popoverView.showPopoverFromRectInViewGroup(rlContainer, rect,
				                              15, true);
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		// Releases the MediaPlayer created in the constructor.
		player.release();
		super.onDestroy();
	}
}
