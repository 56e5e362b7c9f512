/*
 * Pages through a fixed list of ImageViews. Each view is added to the ViewPager when its page is
 * created and removed when the page is destroyed, and each view serves as its own page key.
 */
package com.torvotra.broker.ui.customer;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 客户首页运营活动图片的ViewPager适配器
 */
public class CustomerMainPagerAdapter extends PagerAdapter {
    private List<ImageView> mViews;

    public CustomerMainPagerAdapter(List<ImageView> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list shows no pages instead of failing.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
