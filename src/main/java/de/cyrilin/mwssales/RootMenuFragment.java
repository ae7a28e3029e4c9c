/*
 * Drives the app's side menu: one container (R.id.listFragment) shows either the menu list
 * (MyContentSelectorList) or the order filter (FilterPreferences), and an image button flips
 * between them. The chosen menu position and the flip state are persisted in the application's
 * shared preferences by saveState and restored by loadState, which the constructor and onResume
 * call. getSelectedFragment maps a list position to a content fragment, which the nested list
 * hands to RootActivity through switchContent. The logout row asks for confirmation instead of
 * opening a screen. The filter button is visible only while the order screen is chosen.
 */
package de.cyrilin.mwssales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;

import de.cyrilin.mwssales.Graph.GraphFragment;
import de.cyrilin.mwssales.Help.HelpFragment;
import de.cyrilin.mwssales.Info.InfoFragment;
import de.cyrilin.mwssales.Inventory.InventoryFragment;
import de.cyrilin.mwssales.Order.FilterPreferences.FilterPreferences;
import de.cyrilin.mwssales.Order.OrderFragment;
import de.cyrilin.mwssales.Preferences.AccountManager.AccountManagerFragment;
import de.cyrilin.mwssales.Preferences.GlobalPreferenceFragment;
import de.cyrilin.mwssales.ProductSearch.ProductSearchMainFragment;
import de.cyrilin.mwssales.Session.Session;
import de.cyrilin.mwssales.UserAccount.UserAccountFragment;

/**
 * This Class is the parent for handling global operations as switch pages
 * e.g. preferences.
 * 
 */
public class RootMenuFragment extends SherlockFragment
{
	public static final String RootMenuFragmentTag = "RootMenuFragment";

	private int mCurCheckPosition = 0;
	private MyContentSelectorList contentSelectorList = null;
	private LinearLayout myUserAccountLayout = null;

	/**
	 * Index of the logout row in R.array.root_fragment_menu. It opens a dialog instead of a screen
	 * and is never restored as a saved position.
	 */
	public final int LOGOUT_POSITION = 8;

	// Stores a value to determine if the filter is shown or not
	private Boolean mShowingBack;

	// The image to close the Filter
	private ImageView menuSwitcherBottom;

	/**
	 * Constructor
	 */
	public RootMenuFragment()
	{
		// Reads state early so getDefaultFragment, called from onCreateView, already sees the
		// saved position.
		loadState();
	}

	/**
	 * Static method to set the saved state values
	 * 
	 * @param choice
	 *            Initial choice of the menu
	 * @param filter
	 *            If the filter is shown or not
	 */
	public static void saveStateWithParameter( int choice, Boolean filter )
	{
		final SharedPreferences preferences = MWSSalesApplication.getSharedInstance().getPreferences();
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt( "RootMenuFragmentChoice", choice );
		editor.putBoolean( "RootMenuFragmentFilter", filter );
		// commit blocks until the values are written.
		editor.commit();
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate( R.layout.root_menu_list, null );
		menuSwitcherBottom = (ImageView) view.findViewById( R.id.filterImage );
		menuSwitcherBottom.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				flipView();
			}
		} );
		// The returned fragment is discarded. The call resets a saved logout position to 0 and
		// sets the filter button's visibility for the restored screen.
		getDefaultFragment();
		myUserAccountLayout = (LinearLayout) view.findViewById( R.id.user_log_in );
		if ( myUserAccountLayout != null )
		{
			// Set OnClickListener to open the user account
			myUserAccountLayout.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View view )
				{
					refreshUserAccount();
				}
			} );
			final Session mySession = MWSSalesApplication.getSharedInstance().getSession();
			final TextView eMail = (TextView) myUserAccountLayout.findViewById( R.id.user_account_email );
			if ( mySession != null && eMail != null )
			{
				String mail = mySession.getName();
				// Names of 20 or more characters are cut to their first 19 plus "...", so a
				// 25-character name shows as 22 characters.
				if ( mail.length() >= 20 )
				{
					mail = mail.substring( 0, 19 ) + "...";
				}
				eMail.setText( mail );
			}
		}
		return view;
	}

	/**
	 * Function to refresh the UserAccountFragment
	 */
	public void refreshUserAccount()
	{
		// Request User Account Fragment
		RootActivity root = (RootActivity) getActivity();
		root.forceSwitchContent( UserAccountFragment.newInstance(), "", null );
		// Clear selection in ListView
		clearSelection();
	}

	@Override
    public void onPause()
	{
		super.onPause();
		saveState();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		loadState();
		// Dropping the cached list makes getContentSelectorList build a fresh one for the flip
		// below.
		contentSelectorList = null;
		// The flip restores what was visible at pause: saveState stored the inverse of
		// mShowingBack, loadState read it back, and flipping inverts it again. For example, a
		// shown filter (true) saves false and loads false, and the flip then shows the filter and
		// sets true. A non-zero position forces true, so the flip shows the menu list.
		flipView();
		// Mirrors checkFilterVisibility: only position 0, the order screen, offers the filter
		// button.
		if ( mCurCheckPosition == 0 )
		{
			menuSwitcherBottom.setVisibility( View.VISIBLE );
		}
		else
		{
			menuSwitcherBottom.setVisibility( View.GONE );
		}

	}

	/**
	 * Clear the selection in the Root Menu.
	 */
	public void clearSelection()
	{
		// getListView throws while the list's view is not yet created, so failures are logged
		// instead of propagated.
		try
		{
			if ( getContentSelectorList() != null )
			{
				if ( getContentSelectorList().getListView() != null )
				{
					getContentSelectorList().getListView().clearChoices();
					getContentSelectorList().getListView().requestLayout();
				}
			}
		}
		catch ( Exception e )
		{
			Log.e( "RootMenuFragment", "clearSelection() error", e );
		}
	}

	/**
	 * Set position on list, which is shown.
	 */
	public void setPosition( int newPosition )
	{
		// While the list is hidden, only the stored position changes. The list checks that
		// position when onActivityCreated next runs for it.
		if ( getContentSelectorList().isVisible() )
		{
			getContentSelectorList().getListView().setItemChecked( mCurCheckPosition, false );
			getContentSelectorList().getListView().setItemChecked( newPosition, true );
		}
		mCurCheckPosition = newPosition;
	}

	/**
	 * Getter to get actual Item position in root Menu Fragment.
	 */
	public int getPosition()
	{
		return mCurCheckPosition;
	}

	private void checkFilterVisibility( SherlockFragment fragment )
	{
		if ( menuSwitcherBottom != null )
		{
			if ( fragment instanceof OrderFragment )
			{
				menuSwitcherBottom.setVisibility( View.VISIBLE );
			}
			else
			{
				menuSwitcherBottom.setVisibility( View.GONE );
			}
		}
	}

	/**
	 * Load value from the shared preference
	 */
	private void loadState()
	{
		final SharedPreferences preferences = MWSSalesApplication.getSharedInstance().getPreferences();
		mCurCheckPosition = preferences.getInt( "RootMenuFragmentChoice", 0 );
		mShowingBack = preferences.getBoolean( "RootMenuFragmentFilter", true );
		// Any screen other than orders makes the next flip bring back the menu list, because
		// flipView shows the list when mShowingBack is true.
		if ( mCurCheckPosition != 0 )
		{
			mShowingBack = true;
		}
	}

	/**
	 * Save value to the shared preference
	 */
	private void saveState()
	{
		// Stored negated so that loadState plus the flip in onResume reproduce the view that is
		// current now.
		saveStateWithParameter( mCurCheckPosition, !mShowingBack );
	}

	/**
	 * @return the fragment for the saved menu position
	 */
	public SherlockFragment getDefaultFragment()
	{
		// A saved logout position falls back to the order screen, so a restart never lands on
		// logout.
		if ( LOGOUT_POSITION == mCurCheckPosition )
		{
			mCurCheckPosition = 0;
		}
		SherlockFragment fragment = getSelectedFragment( mCurCheckPosition );
		checkFilterVisibility( fragment );
		return fragment;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		// Flips once with the state read in the constructor. onResume reloads the state and flips
		// again, so its flip decides which view ends up shown.
		flipView();
	}

	/**
	 * @return if the filter is showing or not
	 */
	public Boolean isFilterShown()
	{
		return mShowingBack;
	}

	/**
	 * Function to show the Filter
	 */
	public void showFilter()
	{
		if ( !isFilterShown() )
		{
			flipView();
		}
	}

	/**
	 * Function to hide the Filter
	 */
	public void hideFilter()
	{
		if ( isFilterShown() )
		{
			flipView();
		}
	}

	/*
	 * Flipping view
	 */
	private void flipView()
	{
		// True means the filter is showing: the list is put back and the button shows the filter
		// icon. Otherwise the filter is put in and the button shows the menu icon.
		if ( mShowingBack )
		{
			setListView();
			mShowingBack = false;
			menuSwitcherBottom.setImageResource( R.drawable.filter_button );
		}
		else
		{
			mShowingBack = true;
			menuSwitcherBottom.setImageResource( R.drawable.menu_button );
			setFilterView();
		}

	}

	/**
	 * Loads the root menu selection items
	 * 
	 * @return The filled fragment
	 */
	private MyContentSelectorList getContentSelectorList()
	{
		if ( contentSelectorList == null )
		{
			contentSelectorList = new MyContentSelectorList();
		}
		// Each call re-points the list at this fragment and installs a new adapter. The array's
		// order must match the cases of getSelectedFragment, because a row's id is used as the
		// screen position.
		contentSelectorList.setRoot( this );
		final String[] areas = getResources().getStringArray( R.array.root_fragment_menu );
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), R.layout.simple_list_item_activated_1, android.R.id.text1, areas );
		contentSelectorList.setListAdapter( adapter );
		return contentSelectorList;
	}

	/**
	 * Method which changes the list to the listFragment
	 */
	private void setListView()
	{
		// The list and the filter are added under the same tag, so a lookup by RootMenuFragmentTag
		// finds whichever one is currently shown.
		getSherlockActivity().getSupportFragmentManager().beginTransaction().replace( R.id.listFragment, getContentSelectorList(), RootMenuFragmentTag ).commit();
	}

	/**
	 * Method which changes the list to filter view
	 */
	private void setFilterView()
	{
		getSherlockActivity().getSupportFragmentManager().beginTransaction().replace( R.id.listFragment, new FilterPreferences(), RootMenuFragmentTag ).commit();
	}

	/**
	 * Select the Fragment
	 * 
	 * @param position
	 *            Selected menu item
	 */
	public SherlockFragment getSelectedFragment( int position )
	{
		if ( myUserAccountLayout != null )
		{
			myUserAccountLayout.requestLayout();
		}
		SherlockFragment fragment = null;
		// Positions 0 to 7 map to one screen each. Position 8 (logout) and any other value fall to
		// the order screen.
		switch ( position )
		{
		case 0:
			fragment = OrderFragment.newInstance();
			break;
		case 1:
			fragment = InventoryFragment.newInstance();
			break;
		case 2:
			fragment = GraphFragment.newInstance();
			break;
		case 3:
			fragment = ProductSearchMainFragment.newInstance();
			break;
		case 4:
			fragment = AccountManagerFragment.newInstance();
			break;
		case 5:
			fragment = GlobalPreferenceFragment.newInstance();
			break;
		case 6:
			fragment = InfoFragment.newInstance();
			break;
		case 7:
			fragment = HelpFragment.newInstance();
			break;
		default:
			fragment = OrderFragment.newInstance();
			break;
		}
		return fragment;
	}

	/**
	 * Only inventory, product search and orders get their own tags. Every other screen shares
	 * "commonTag".
	 */
	public String getTag( SherlockFragment fragment )
	{
		String tag = "commonTag";
		if ( fragment instanceof InventoryFragment )
		{
			tag = InventoryFragment.InventoryRootTag;
		}
		else if ( fragment instanceof ProductSearchMainFragment )
		{
			tag = ProductSearchMainFragment.ProductSearchRootTag;
		}
		else if ( fragment instanceof OrderFragment )
		{
			tag = OrderFragment.OrderRootTag;
		}
		return tag;

	}

	private DialogInterface.OnClickListener dialogStopProcessingListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick( DialogInterface dialog, int which )
		{
			switch ( which )
			{
			case DialogInterface.BUTTON_POSITIVE:
				// getSherlockActivity is null once the fragment is detached. Logout still runs in
				// that case, but no login screen is started.
				final RootActivity root = (RootActivity) getSherlockActivity();
				MWSSalesApplication.getSharedInstance().logout();
				if ( root != null )
				{
					root.startLogin();
					root.finish();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				/* User clicked No */
				break;
			}
		}
	};

	/**
	 * @brief Selector - ListFragment - Wrapper for the fragments class
	 */
	public static class MyContentSelectorList extends SherlockListFragment
	{
		private RootMenuFragment root;

		public void setRoot( RootMenuFragment root )
		{
			this.root = root;
		}

		@Override
		public void onActivityCreated( Bundle savedInstanceState )
		{
			super.onActivityCreated( savedInstanceState );
			try
			{
				getListView().setChoiceMode( ListView.CHOICE_MODE_SINGLE );
				// Re-checks the saved row whenever the list is rebuilt. If root was never set, the
				// failure is only logged.
				getListView().setItemChecked( root.mCurCheckPosition, true );
			}
			catch ( Exception e )
			{
				Log.e( "MyContentSelectorList", "MyContentSelectorList: onActivityCreated" );
			}
		}

		/**
		 * Switch items
		 */
		@Override
		public void onListItemClick( ListView lv, final View v, int position, long id )
		{
			if ( position == root.LOGOUT_POSITION )
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
				builder.setMessage( getString( R.string.dialog_message_logout ) ).setPositiveButton( MWSSalesApplication.getSharedInstance().getString( R.string.text_true ),
						root.dialogStopProcessingListener ).setNegativeButton( getString( R.string.text_false ), root.dialogStopProcessingListener ).show();
				// Puts the check back on the previous row so the logout row does not stay
				// selected, whatever the dialog answer.
				lv.setItemChecked( root.mCurCheckPosition, true );
			}
			else if ( MWSSalesApplication.getSharedInstance().getSession() != null && !MWSSalesApplication.getSharedInstance().getSession().isExpired() )
			{
				// With ArrayAdapter a row's id equals its position, so id and position pick the
				// same screen.
				final SherlockFragment newContent = root.getSelectedFragment( (int) id );
				if ( newContent != null )
				{
					switchFragment( newContent, null );
					root.mCurCheckPosition = position;
					root.saveState();
				}
			}
			else
			{
				final RootActivity root = (RootActivity) getActivity();
				// Without a live session no screen switch happens and the stored position is kept.
				root.showExpireMessage();
			}
		}

		private void switchFragment( SherlockFragment fragment, Bundle args )
		{
			if ( getActivity() == null )
			{
				return;
			}
			if ( getActivity() instanceof RootActivity )
			{
				final RootActivity ra = (RootActivity) getActivity();
				if ( ra == null )
				{
					return;
				}
				// Switch fragment
				root.checkFilterVisibility( fragment );
				ra.switchContent( fragment, root.getTag( fragment ), args );
			}
		}
	}
}
