/*
 * A ViewPager whose swiping is switched for every instance at once by the static locked flag,
 * which starts true; while locked it neither intercepts nor consumes touches.
 */
package com.obnelor.learnenglish.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ContentViewPager extends ViewPager{
	public static boolean locked = true;
	
	
	public ContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch to the child views instead of starting a page drag.
		if (locked) {
			return false;
		} else
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		} else
		return super.onTouchEvent(ev);
	}

}
