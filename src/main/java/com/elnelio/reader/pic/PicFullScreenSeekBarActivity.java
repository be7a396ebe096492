/*
 * Shows the intent's images one at a time in imPicFull, with a ComboSeekBar whose labels are the
 * image indices for jumping between them. onCreate builds the labels, and findView hides the
 * header and caption panel. setListener sends seek-bar picks to refreshBottom and
 * refreshCurrentImage, and sends image taps to the header and caption toggle. initData loads the
 * labels and draws the start image. The position extra only chooses the first image; later picks
 * use the seek bar's index directly and leave the field unchanged.
 */
package com.elnelio.reader.pic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.reader.ImageBean;
import com.elnelio.reader.comseekbar.ComboSeekBar;
import com.elnelio.shucheng.R;
import com.elnelio.unity.ImageDecryptUtil;
import com.taltevel.common.util.ImageUtil;

import java.util.ArrayList;

public class PicFullScreenSeekBarActivity extends BaseActivity {

    private TextView  tvTotal, tvImageName, tvDesc;
    private View viewContainer;
    private RelativeLayout tvBack;
    private ImageView imPicFull;
    private View llHeader;
    private ArrayList<ImageBean> imgList = new ArrayList<ImageBean>();
    private int position;
    private ComboSeekBar csbPics;
    /**
     * Seek-bar labels, one per image, each holding an index as text.
     */
    private ArrayList<String> cbList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        imgList = (ArrayList<ImageBean>) getIntent().getSerializableExtra("imgList");
        position = getIntent().getIntExtra("position", 0);
        // indexOf returns the first match, so three distinct beans give "0", "1", "2", while a
        // bean present twice gets the first index as label for both entries.
        for (ImageBean imageBean : imgList) {
            cbList.add(String.valueOf(imgList.indexOf(imageBean)));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_pic_seekbar_full);
    }

    @Override
    protected void findView() {
        tvTotal = findViewById(R.id.tv_page_total);
        tvImageName = findViewById(R.id.tv_img_name);
        tvDesc = findViewById(R.id.tv_img_desc);
        viewContainer = findViewById(R.id.view_bottom);
        tvBack = findViewById(R.id.rl_back);

        csbPics = findViewById(R.id.csb_pic);
        llHeader = findViewById(R.id.head_title);
        imPicFull = findViewById(R.id.im_pic_full);
        // Header and caption panel start hidden; tapping the image shows them.
        llHeader.setVisibility(View.GONE);
        viewContainer.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        tvDesc.setMovementMethod(new ScrollingMovementMethod());
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The picked item's index is used directly as the imgList index for both caption and
        // image.
        csbPics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                refreshBottom(position);
                refreshCurrentImage(imgList.get(position).imgPath);
            }
        });

        imPicFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationHeaderAndBottom();
            }
        });
    }

    @Override
    protected void initData() {
        csbPics.setAdapter(cbList);
        // Only the total is shown, as "/N"; this class keeps no current-number view.
        tvTotal.setText("/" + imgList.size());
        refreshBottom(position);
        // position must be a valid index into imgList here.
        refreshCurrentImage(imgList.get(position).imgPath);


    }


    /**
     * Both null leaves the previous text; otherwise name and description are rendered as HTML.
     */
    private void refreshBottom(int position) {
        if (imgList.get(position).imgName == null && imgList.get(position).imgDesc == null) {

        } else {
            tvImageName.setText(Html.fromHtml(imgList.get(position).imgName));
            tvDesc.setText(Html.fromHtml(imgList.get(position).imgDesc));
        }
    }

    /**
     * Uses the caption panel's on-screen state as the toggle, showing or hiding it together with
     * the header.
     */
    private void animationHeaderAndBottom() {
        if (!viewContainer.isShown()) {
            Animation bottomIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_in);
            Animation topIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.top_in);
            viewContainer.setVisibility(View.VISIBLE);
            llHeader.setVisibility(View.VISIBLE);
            viewContainer.startAnimation(bottomIn);
            llHeader.startAnimation(topIn);
        } else {
            Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_out);
            Animation topOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.top_out);
            viewContainer.startAnimation(bottomOut);
            llHeader.startAnimation(topOut);

            viewContainer.setVisibility(View.GONE);
            llHeader.setVisibility(View.GONE);

        }
    }

    /**
     * Decrypts the file at imgUrl, Base64-decodes the result and decodes those bytes into a
     * Bitmap; on any exception the view is cleared with null.
     */
    private void refreshCurrentImage(String imgUrl){
        Bitmap bm = null;
        try {
            bm = ImageUtil.Bytes2Bimap(Base64.decode(ImageDecryptUtil.decryptImageToByte(imgUrl), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        imPicFull.setImageBitmap(bm);

    }
}
