package de.cyrilin.mwssales;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity base with a sliding menu, built on SherlockFragmentActivity. The SlidingMenu becomes the
 * activity's content below the action bar: the layout given to setContentView goes above, the view given
 * to setBehindContentView behind. The action bar never slides.
 */
public class SlidingFragmentActivityExtented extends SherlockFragmentActivity {

	private static final String STATE_MENU_SHOWING = "SlidingFragmentActivityExtented.menuShowing";

	private SlidingMenu mSlidingMenu;
	private boolean mAttached = false;
	private boolean mSlidingActionBarEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		attach();
		if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_MENU_SHOWING)) {
			mSlidingMenu.showMenu();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_MENU_SHOWING, mSlidingMenu != null && mSlidingMenu.isMenuShowing());
	}

	private void attach() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view);
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	/** Also finds views in the behind and above views before they are attached to the window. */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** Only false is supported: the SlidingMenu lies inside the content, so the action bar stays in place. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
