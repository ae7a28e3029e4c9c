/*
 * Fills the about screen with a line giving the app name, version name and build code, then six
 * licence sections whose titles come from a fixed list and whose texts are read from raw
 * resources. Views and resources are looked up by name at run time. The layout must therefore hold
 * views licence1_titel to licence6_titel and licence1 to licence6, and the raw folder needs a file
 * for each name in the second list.
 */
package de.cyrilin.mwssales.Info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.RootActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class InfoFragment extends SherlockFragment implements RootActivity.Callbacks {

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    public InfoFragment() {
    }

    public void onBackPressedCallback(){}
    public void cleanFragment(){}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	getActivity().setTitle(getString(R.string.title_section8));
    	 
    	View rootView = inflater.inflate(R.layout.info_view, container, false);
    	
    	TextView version = (TextView)rootView.findViewById(R.id.app_version);
    	// Gives text like "<app name> Version: <name> build: <code>" from the application's static
    	// version fields.
    	version.setText(getString(R.string.app_name)+" Version: "+MWSSalesApplication.versionName+" build: "+MWSSalesApplication.versionCode);
    	
    	// The two lists are parallel: entry n of the titles and entry n of the file names belong
    	// to the same section.
    	List<String> listOfTitelLicences = Arrays.asList(new String[] { "SlidingMenu",
    															 		"ActionBarSherlock",
    															 		"AChartEngine",
    																	"PayPal Android SDK",
        																"Android ViewBadger",
        																"VTD-XML"});
    	
    	List<String> listOfFilename = Arrays.asList(new String[] { "slidingmenu",
    															   "actionbarsherlock",
    															   "achartengine",
    															   "paypal_sdk",
    															   "android_viewbadger",
    															   "vtd_xml"});
    	
    	// Views are named licenceN_titel / licenceN, texts come from raw resources
    	int counter = 1;
    	// counter is 1-based for the view names and shifted down by one for the file list. For
    	// example, the third pass fills licence3_titel and licence3 with the third title and the
    	// text of the raw file achartengine.
    	for(String licenceTitel : listOfTitelLicences){
    		int licenceID_titel = getResources().getIdentifier("licence"+String.valueOf(counter)+"_titel","id", getActivity().getPackageName());
    		TextView licence_titel = (TextView) rootView.findViewById(licenceID_titel); 
    		licence_titel.setText(licenceTitel);
    		
    		int licenceID = getResources().getIdentifier("licence"+String.valueOf(counter),"id", getActivity().getPackageName());
    		TextView licenceText = (TextView) rootView.findViewById(licenceID);
    		String filename = listOfFilename.get((counter-1));
    		int fileID = getResources().getIdentifier( filename, "raw", getActivity().getPackageName() );
    		String data = InfoFragment.readTextFile( getActivity(), fileID );
    		licenceText.setText(data);
    			
    		counter++;
    	}
    	
    	
        return rootView;
    }
    
    /**
     * Reads a raw resource line by line and returns its text, ending every line with a newline. It
     * returns null if a read fails, and an empty string for an empty file. The reader uses the
     * platform default charset and is closed afterwards.
     */
    public static String readTextFile(Context ctx, int resId)  {
    	InputStream inputStream = ctx.getResources().openRawResource(resId);

    	InputStreamReader inputreader = new InputStreamReader(inputStream);
    	BufferedReader bufferedreader = new BufferedReader(inputreader);
    	String line;
    	StringBuilder stringBuilder = new StringBuilder();
    	try {       
    	    // readLine drops line ends, so "a\r\nb" comes back as "a\nb\n".
    	    while (( line = bufferedreader.readLine()) != null) {
    	        stringBuilder.append(line);
    	        stringBuilder.append('\n');
    	    }
    	} catch (IOException e) {return null;
    	} finally {
    	    try {
    	        // Closing the buffered reader also closes the wrapped reader and the resource
    	        // stream, and a failure on close is ignored.
    	        bufferedreader.close();
    	    } catch (IOException e) {
    	    }
    	}
    	return stringBuilder.toString();
    }
    
}
