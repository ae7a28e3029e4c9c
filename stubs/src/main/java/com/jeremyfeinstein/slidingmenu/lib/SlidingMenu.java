// Stand-in for the SlidingMenu library (not served by any registry), written from the callers in
// RootActivity and SlidingFragmentActivityExtented: a ViewGroup holding a behind (menu) view and the above
// (content) view. Showing the menu makes the behind view visible and shifts the content to the right of it;
// no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private View mContent;
	private boolean mShowing = false;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private int mBehindWidth = -1;
	private int mShadowWidth = 0;
	private Drawable mShadow;
	private float mBehindScrollScale = 0.33f;
	private float mFadeDegree = 0.33f;
	private boolean mFadeEnabled = true;
	private final int mTouchSlop;
	private final int mMargin;
	private float mDownX;
	private boolean mTracking = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return mContent;
	}

	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		mMenu.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		// the menu lies below the content
		addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return mMenu;
	}

	public void showMenu() {
		// A menu that cannot slide stays closed (e.g. the menu is already part of the content).
		if (!mSlidingEnabled || mMenu == null) {
			return;
		}
		setShowing(true);
	}

	public void showContent() {
		setShowing(false);
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	private void setShowing(boolean showing) {
		if (mShowing == showing) {
			return;
		}
		mShowing = showing;
		if (mMenu != null) {
			mMenu.setVisibility(showing ? VISIBLE : INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		if (!enabled) {
			showContent();
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehindWidth = -1;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset((int) getContext().getResources().getDimension(resId));
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth((int) getContext().getResources().getDimension(resId));
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getContext().getResources().getDrawable(resId, getContext().getTheme()));
	}

	/**
	 * The scroll scale, and the fade degree and fade flag below, are only stored and nothing here
	 * reads them. The library scrolls the behind view by this scale and dims it by the fade degree
	 * while the menu opens.
	 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	private int getBehindWidth(int width) {
		int w = mBehindWidth > 0 ? mBehindWidth : width - mBehindOffset;
		return Math.max(0, Math.min(w, width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(getBehindWidth(width), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int behind = getBehindWidth(width);
		if (mMenu != null) {
			mMenu.layout(0, 0, behind, height);
		}
		if (mContent != null) {
			int left = mShowing ? behind : 0;
			mContent.layout(left, 0, left + width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null && mShadowWidth > 0 && mContent != null) {
			int left = mContent.getLeft();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouch(ev, false) || mTracking;
	}

	/** An open menu closes on a tap on the content; a closed one opens on a swipe to the right. */
	private boolean handleTouch(MotionEvent ev, boolean intercept) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			if (mShowing) {
				mTracking = mContent != null && mDownX >= mContent.getLeft();
			} else {
				mTracking = mSlidingEnabled && mMenu != null && (mTouchModeAbove == TOUCHMODE_FULLSCREEN
						|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMargin));
			}
			return mTracking && mShowing;
		case MotionEvent.ACTION_MOVE:
			// Passing the touch slop opens the menu in one step, whereas in the library the
			// content follows the finger and settles open or closed on release.
			if (mTracking && !mShowing && ev.getX() - mDownX > mTouchSlop) {
				mTracking = false;
				showMenu();
				return true;
			}
			return mTracking && mShowing;
		case MotionEvent.ACTION_UP:
			boolean close = mTracking && mShowing;
			mTracking = false;
			if (close) {
				showContent();
			}
			return close;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return false;
		}
		return false;
	}
}
