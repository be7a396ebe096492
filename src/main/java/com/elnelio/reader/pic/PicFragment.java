/*
 * Shows one decrypted image whose path comes from the arguments bundle set by newInstance. A path
 * ending in .gif is embedded as Base64 data in an HTML page inside a WebView. Any other path is
 * decoded to a bitmap, bounded to half the screen width, compressed at quality 50 and shown in a
 * ZoomImageView. Both views detect short taps with shared fields and report them to the host
 * activity when it implements PicFragmentInterface.
 */
package com.elnelio.reader.pic;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnelio.shucheng.R;
import com.elnelio.unity.BitmapUtils;
import com.elnelio.unity.ImageDecryptUtil;
import com.taltevel.common.util.DeviceUtil;
import com.taltevel.common.util.ImageUtil;
import com.taltevel.common.util.Logg;

public class PicFragment extends Fragment {
	private View layoutView;
	
	private WebView webGif;
	private ZoomImageView imPic;
	
	private String imgUrl;
	private PicFragmentInterface listener;
	
	/**
	 * Shared by both touch listeners: ACTION_DOWN stores the start point and time, and ACTION_UP
	 * compares against them.
	 */
	float firstX;
	float firstY;
	long firstTime;
	
	public interface PicFragmentInterface{
		public void layoutViewClick();
	}

	/**
	 * The path goes into the arguments bundle, which the platform keeps when it re-creates the
	 * fragment.
	 */
	public static PicFragment newInstance(String imgUrl) {
		
		System.gc();
		PicFragment f = new PicFragment();
		Bundle b = new Bundle();
		b.putString("imgUrl", imgUrl);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host activity is optional; if it doesn't implement the interface, taps are never
		// reported.
		if(getActivity() instanceof PicFragmentInterface){
			listener = (PicFragmentInterface)getActivity();
		}
		imgUrl = getArguments().getString("imgUrl");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.view_pic, container, false);
		imPic = (ZoomImageView)layoutView.findViewById(R.id.zimg_pic);
		imPic.setWidth(DeviceUtil.SCREEN_WIDTH);
		imPic.setHeight(DeviceUtil.SCREEN_HEIGHT);
		imPic.setDefaultScale();
		
		
		webGif = (WebView)layoutView.findViewById(R.id.im_gif);
        // Picks a fitting layout per API level: SINGLE_COLUMN before 19, a wide viewport from 19
        // on. Overview mode on both zooms out so the content fits the view width.
        if(Build.VERSION.SDK_INT < 19){
        	webGif.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }else{
        	webGif.getSettings().setUseWideViewPort(true);
        }
        webGif.getSettings().setLoadWithOverviewMode(true);
        
        Logg.d("sumirrowu", "imgUrl = " + imgUrl);
        // The suffix test is case-sensitive, so a path ending in .GIF takes the bitmap branch.
        if(imgUrl.endsWith(".gif")){
        	imPic.setVisibility(View.GONE);
        	webGif.setVisibility(View.VISIBLE);
			try {
				webGif.loadDataWithBaseURL(null, 
				   String.format("<center><img src=\"data:image/png;base64,%s\"></center>",
				                		 ImageDecryptUtil.decryptImage(imgUrl)),
											"text/html",  "utf-8", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	imPic.setVisibility(View.VISIBLE);
        	webGif.setVisibility(View.GONE);
            Bitmap bm = null;
	        try {
	        	byte[] bitmapByte = Base64.decode(
	    					ImageDecryptUtil.decryptImageToByte(imgUrl),Base64.DEFAULT);
	        	// Bounds of half the screen width are passed for both dimensions. Any failure in
	        	// decoding or compressing leaves bm null, and the zoom view then shows nothing.
	        	bm = BitmapUtils.getImageWithBounds(bitmapByte,
	        			DeviceUtil.SCREEN_WIDTH / 2, DeviceUtil.SCREEN_WIDTH / 2);
	        	bm = ImageUtil.compressImageWithQuality(bm, 50);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        imPic.setImageBitmap(bm);
        }
        
        
        imPic.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						firstX = event.getX();
						firstY = event.getY();
						firstTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						Logg.d("sumirrowu", "x="+Math.abs(firstX - event.getX()));
						Logg.d("sumirrowu", "y="+Math.abs(firstY - event.getY()));
						Logg.d("sumirrowu", "time="+Math.abs(System.currentTimeMillis() - firstTime));
						// A tap is a release within 10 px on both axes and within 500 ms of the
						// press. A press at (100,200) released at (105,208) after 300 ms counts;
						// one released at (115,208) does not. Returning false lets the view still
						// handle the events itself.
						if(listener != null 
								&& Math.abs(firstX - event.getX()) < 10
								&& Math.abs(firstY - event.getY()) < 10
								&& Math.abs(System.currentTimeMillis() - firstTime) < 500 ){
							listener.layoutViewClick();
						}
					break;
				}
				return false;
			}
		});
        // Same tap test for the GIF view, writing to the same shared start fields.
        webGif.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				switch(event.getAction()){
    					case MotionEvent.ACTION_DOWN:
    						firstX = event.getX();
    						firstY = event.getY();
    						firstTime = System.currentTimeMillis();
    						break;
    					case MotionEvent.ACTION_UP:
    						Logg.d("sumirrowu", "x="+Math.abs(firstX - event.getX()));
    						Logg.d("sumirrowu", "y="+Math.abs(firstY - event.getY()));
    						Logg.d("sumirrowu", "time="+Math.abs(System.currentTimeMillis() - firstTime));
    						if(listener != null 
    								&& Math.abs(firstX - event.getX()) < 10
    								&& Math.abs(firstY - event.getY()) < 10
    								&& Math.abs(System.currentTimeMillis() - firstTime) < 500 ){
    							listener.layoutViewClick();
    						}
    					break;
    				}
    				return false;
    			}
    		});
		return layoutView;
	}
}
