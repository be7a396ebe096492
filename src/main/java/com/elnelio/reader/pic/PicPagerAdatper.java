/*
 * Gives the ViewPager one PicFragment per image, built from its path; the state adapter creates
 * pages on demand.
 */
package com.elnelio.reader.pic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnelio.reader.ImageBean;

import java.util.ArrayList;

public class PicPagerAdatper extends FragmentStatePagerAdapter {

    private ArrayList<ImageBean> imgList = new ArrayList<>();

    public PicPagerAdatper(FragmentManager fm) {
        super(fm);
    }
    /**
     * Keeps the caller's list itself, so callers must notify afterwards, as initData does.
     */
    public void setImgList(ArrayList<ImageBean> imgList){
        this.imgList=imgList;
    }

    @Override
    public Fragment getItem(int position) {
        return PicFragment.newInstance(imgList.get(position).imgPath);
    }

    @Override
    public int getCount() {
        return imgList.size();
    }
}
