/*
 * Helpers for list fragments that save and restore the scroll position and look up another
 * fragment by tag. getListPositionsBundle and setListPosition must agree on the keys "index" and
 * "top".
 */
package de.cyrilin.mwssales.Common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;

public class BasisListFragment extends SherlockListFragment
{
	
	protected Bundle getListPositionsBundle()
	{
		// Saving List Positions
		
		int index = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		// top is the pixel offset of the first visible row, so restoring puts that row back at the
		// same offset; with no rows shown it falls back to 0.
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("top", top);
		
		return args;
	}

	
	protected void setListPosition(Bundle mSavedState)
	{
		// Setting the List position
		
		if(mSavedState != null)
		{				
			this.getListView().setSelectionFromTop(mSavedState.getInt("index"), mSavedState.getInt("top"));
		}
		else
		{
			// Without a saved state, the list starts at its first row.
			this.setSelection(0);
		}
	}
	
	protected Object findFragment(String fragmentTag, Class<?> myClass)
	{
		// Finding the Fragment with the given tag
		
		Fragment rootFragment = null;
		FragmentManager fm = this.getActivity().getSupportFragmentManager();
		if(fm != null)
		{
			rootFragment = fm.findFragmentByTag(fragmentTag);
			if(rootFragment != null && rootFragment.getClass().equals(myClass))
			{
				return rootFragment;
			}
		}
		
		// Also thrown when the tagged fragment is a subclass of myClass, since the classes must be
		// equal; being an Error, it is not caught by catch (Exception) blocks.
		throw new ExceptionInInitializerError("No Root Fragment found !");
	}
	
	
	
}
