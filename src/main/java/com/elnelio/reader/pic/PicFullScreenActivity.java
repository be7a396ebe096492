/*
 * Shows the images passed in the launching intent in one of three layouts picked by the "mode"
 * extra. MODE_DEFAULT pages through them in a ViewPager with a check-all grid, and MODE_PPTSCROLL
 * adds a header and a thumbnail strip. MODE_PPT hides the pager and draws one decrypted bitmap in
 * imPicFull, which flings and thumbnail taps step through. findView builds views and adapters from
 * imgList, setListener wires listeners onto those adapters, and initData fills them and applies
 * the mode, so that order is needed. The position field holds the current index for flings and
 * refreshPosition.
 */
package com.elnelio.reader.pic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnelio.BaseActivity;
import com.elnelio.reader.ImageBean;
import com.elnelio.shucheng.R;
import com.elnelio.unity.ImageDecryptUtil;
import com.taltevel.common.util.ImageUtil;
import com.taltevel.common.util.Logg;

import java.util.ArrayList;

public class PicFullScreenActivity extends BaseActivity implements
        PicFragment.PicFragmentInterface {

    private TextView tvCurrent, tvTotal, tvImageName, tvDesc;
    private View viewContainer;
    private RelativeLayout tvBack;
    private TextView tvCheckAll;
    private ViewPager mViewPager;
    private PicPagerAdatper mPagerAdapter;
    private MyPagerChangeListener mPageChangeListener;
    /**
     * True while the thumbnail grid is open; both grid toggles read it to choose the finish or
     * check-all label and then flip it.
     */
    private boolean isCheckAll = false;
    private ImageGridView viewGrid;
    private View llHeader;
    private ArrayList<ImageBean> imgList = new ArrayList<ImageBean>();
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PPTSCROLL = 1;
    public static final int MODE_PPT = 2;

    /**
     * Values other than 1 or 2 get the default layout in initData, while layoutViewClick treats
     * every value except 0 like the PPT modes.
     */
    private int mode = MODE_DEFAULT;
    private RecyclerView rvPPTView;
    private ThumbnailRecyclerViewAdapter pptAdapter;
    /**
     * Index of the image drawn in imPicFull, starting from the "position" extra; flings and
     * thumbnail taps update it, pager swipes do not.
     */
    private int position;
    private ImageView imPicFull;
    /**
     * A fling turns the page only when horizontal travel exceeds 50 pixels; with a minimum
     * velocity of 0, any nonzero horizontal speed passes.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_MIN_VELOCITY = 0;
    private GestureDetector mGestureDetector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so imgList, mode and position are already set
        // for any view setup that call starts.
        imgList = (ArrayList<ImageBean>) getIntent().getSerializableExtra("imgList");
        mode = getIntent().getIntExtra("mode", 0);
        position = getIntent().getIntExtra("position", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pic_full);
    }

    /**
     * The adapter starts with an empty list; the pager has no pages until initData hands it
     * imgList and notifies.
     */
    private void initViewPager() {
        mPagerAdapter = new PicPagerAdatper(getSupportFragmentManager());
        mPageChangeListener = new MyPagerChangeListener();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * Touches reach the gesture detector only in MODE_PPT, where imPicFull replaces the pager; the
     * detector's result is ignored and the event still goes to default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mode==MODE_PPT) {
            mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void findView() {
        mViewPager = findViewById(R.id.vp_pic_full);
        tvCurrent = findViewById(R.id.tv_page_current);
        tvTotal = findViewById(R.id.tv_page_total);
        tvImageName = findViewById(R.id.tv_img_name);
        tvDesc = findViewById(R.id.tv_img_desc);
        viewContainer = findViewById(R.id.view_bottom);
        tvBack = findViewById(R.id.rl_back);
        tvCheckAll = findViewById(R.id.tv_check_all);
        viewGrid = findViewById(R.id.vp_pic_grid);
        viewGrid.setImgList(imgList);
        viewGrid.setVisibility(View.GONE);
        viewGrid.setOnItemClickListener(new ImageGridView.OnGridItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // The grid is open when a cell is tapped, so this toggle closes it and resets the
                // label before the pager scrolls to the picked index.
                refreshGridImg();
                mViewPager.setCurrentItem(position, true);
            }
        });
        initViewPager();
        rvPPTView = findViewById(R.id.rv_ppt);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPPTView.setLayoutManager(mLayoutManager);
        pptAdapter = new ThumbnailRecyclerViewAdapter(this, imgList);
        rvPPTView.setAdapter(pptAdapter);
        imPicFull = findViewById(R.id.im_pic_full);
        // Only single taps and horizontal flings do anything: a tap toggles header and thumbnail
        // strip, a fling moves position by one and redraws through refreshPosition.
        mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                layoutViewClick();
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                Logg.d("readerdev", "================");
                // e1 is where the finger went down and e2 where it lifted, so a positive e1 minus
                // e2 is a leftward swipe, which goes to the next image.
                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // Fling left
                    //执行下一页啊啊啊
                    position++;
                    // Clamps at the last image: with 5 images, a left fling at index 4 makes
                    // position 5, which is reset to 4 and the same image is redrawn.
                    if (position>=imgList.size()){
                        position = imgList.size()-1;
                    }
                    refreshPosition(position);
                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                        && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // Fling right
                    //执行上一页啊
                    position--;
                    // Clamps at the first image, so a right fling at index 0 stays on index 0.
                    if (position<0){
                        position = 0;
                    }
                    refreshPosition(position);

                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
        // The header starts visible only in MODE_PPTSCROLL.
        llHeader = findViewById(R.id.head_title);
        if(mode==MODE_PPTSCROLL){
            llHeader.setVisibility(View.VISIBLE);
        }else{
            llHeader.setVisibility(View.GONE);
        }
        // The caption panel starts hidden in every mode; only animationHeaderAndBottom shows it,
        // and that runs only in MODE_DEFAULT.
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

        tvCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCheckAll) {
                    viewGrid.setVisibility(View.VISIBLE);
                    tvCheckAll.setText(R.string.finish);
                } else {
                    viewGrid.setVisibility(View.GONE);
                    tvCheckAll.setText(R.string.check_all);
                }
                isCheckAll = !isCheckAll;
            }
        });
        // A thumbnail tap moves both the pager and imPicFull to the index, since which one is
        // visible depends on mode; the outer field is qualified because the parameter shadows it.
        pptAdapter.setmItemClickListener(new ThumbnailRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mViewPager.setCurrentItem(position);
                pptAdapter.setCurrentPosition(position);
                pptAdapter.notifyDataSetChanged();
                PicFullScreenActivity.this.position = position;
                refreshPosition(position);
            }
        });

    }

    @Override
    protected void initData() {
        mPagerAdapter.setImgList(imgList);
        mPagerAdapter.notifyDataSetChanged();
        // The total reads "/N" beside the 1-based counter, e.g. "3" then "/12" for the third of
        // twelve images.
        tvTotal.setText("/" + imgList.size());
        mViewPager.setCurrentItem(position, true);
        refreshBottom(position);
        // MODE_PPTSCROLL shows pager and strip; MODE_PPT swaps the pager for imPicFull and draws
        // the start image; the default shows the pager and check-all button without the strip.
        if(mode==MODE_PPTSCROLL) {
            rvPPTView.setVisibility(View.VISIBLE);
            tvCheckAll.setVisibility(View.INVISIBLE);
            imPicFull.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }else if(mode==MODE_PPT){
            rvPPTView.setVisibility(View.VISIBLE);
            tvCheckAll.setVisibility(View.INVISIBLE);
            imPicFull.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);

            refreshPosition(position);

        }else{
            rvPPTView.setVisibility(View.INVISIBLE);
            tvCheckAll.setVisibility(View.VISIBLE);
            imPicFull.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Draws image `position` into imPicFull and brings the counter, thumbnail outline, strip
     * scroll and captions to the same index; callers pass an index already in range.
     */
    private void refreshPosition(int position){
        Bitmap bm = null;
        try {
            // imgPath goes through ImageDecryptUtil, whose result is Base64 text decoded to image
            // bytes and then to a Bitmap; any exception leaves bm null.
            bm = ImageUtil.Bytes2Bimap(Base64.decode(ImageDecryptUtil.decryptImageToByte(imgList.get(position).imgPath), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null bm clears the view instead of keeping the previous image.
        imPicFull.setImageBitmap(bm);

        // The counter is 1-based: index 0 shows "1".
        tvCurrent.setText(String.valueOf(position + 1));
        pptAdapter.setCurrentPosition(position);
        pptAdapter.notifyDataSetChanged();
        rvPPTView.scrollToPosition(position);
        refreshBottom(position);
    }

    /**
     * Shows the name and description as HTML; when both are null the views keep the previous
     * image's text.
     */
    private void refreshBottom(int position) {
        if (imgList.get(position).imgName == null && imgList.get(position).imgDesc == null) {

        } else {
            tvImageName.setText(Html.fromHtml(imgList.get(position).imgName));
            tvDesc.setText(Html.fromHtml(imgList.get(position).imgDesc));
        }
    }

    private void refreshGridImg() {
        if (!isCheckAll) {
            viewGrid.setVisibility(View.VISIBLE);
            tvCheckAll.setText(R.string.finish);
        } else {
            viewGrid.setVisibility(View.GONE);
            tvCheckAll.setText(R.string.check_all);
        }
        isCheckAll = !isCheckAll;
    }


    /**
     * Shows or hides header and caption panel together, using the panel's on-screen state as the
     * toggle.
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
     * Toggle for the PPT modes keyed on the header, with the strip following it; in MODE_PPT the
     * header starts hidden while the strip is visible, so the first tap shows the header and
     * replays the strip's entry animation.
     */
    private void animationHeaderAndPPT() {
        if (!llHeader.isShown()) {
            Animation bottomIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_in);
            Animation topIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.top_in);
            llHeader.setVisibility(View.VISIBLE);
            llHeader.startAnimation(topIn);
            rvPPTView.setVisibility(View.VISIBLE);
            rvPPTView.startAnimation(bottomIn);
        } else {
            Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_out);
            Animation topOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.top_out);
            llHeader.startAnimation(topOut);
            rvPPTView.startAnimation(bottomOut);
            llHeader.setVisibility(View.GONE);
            rvPPTView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps counter, thumbnail outline, strip scroll and captions in step with pager swipes; the
     * position field and imPicFull are left untouched.
     */
    class MyPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            tvCurrent.setText(String.valueOf(position + 1));
            pptAdapter.setCurrentPosition(position);
            pptAdapter.notifyDataSetChanged();
            rvPPTView.scrollToPosition(position);
            refreshBottom(position);
        }
    }

    /**
     * Tap callback from PicFragmentInterface, also called by the single-tap gesture in MODE_PPT;
     * MODE_DEFAULT toggles header with caption panel, other modes header with thumbnail strip.
     */
    @Override
    public void layoutViewClick() {
        if(mode==MODE_DEFAULT){
            animationHeaderAndBottom();
        }else{
            animationHeaderAndPPT();
        }
    }
}
