/*
 * Pages a ViewPager through the image views in Main.imageViewList. Each page is the array's view
 * itself: it is added to the container when created and removed when destroyed, so a page's key
 * object and its view are one instance.
 */
package com.norrotra.sxlxwx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norrotra.sxlxwx.Main;

/**
 * 引导页图片适配器，页面就是Main.imageViewList里的图片
 */
public class ImageListAdapter extends PagerAdapter {

	private Main main;

	public ImageListAdapter(Main main) {
		this.main = main;
	}

	@Override
	public int getCount() {
		return main.imageViewList.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key is the view itself, so comparing by identity is enough to match them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(main.imageViewList[position]);
		return main.imageViewList[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
