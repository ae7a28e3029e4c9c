package de.cyrilin.mwssales.Content;

import android.view.View;
import android.widget.TextView;

import de.cyrilin.mwssales.Content.Model.Container;

import java.util.List;

/**
 * Picks texts out of a container list by type name, for filling title and teaser views.
 */
public class ContentManagerHelper {
	public static final String TYPE_TITEL1 = "titel1";
	public static final String TYPE_TITEL2 = "titel2";
	public static final String TYPE_TEASER = "teaser";
	
	private List<Container> containers = null;
	
	/**
	 * Constructor with content
	 * 
	 * @param containers
	 *            List<Container>
	 */
	public ContentManagerHelper(List<Container> containers) {
		this.containers = containers;
	}

	/**
	 * Get value for a given type or null of nothing was found
	 * 
	 * @param type
	 *            TYPE_TITEL1, TYPE_TITEL2 or TYPE_TEASER
	 * @return String, TITEL1, TITEL2 or TEASER or null if nothing was fount
	 */
	public String getValueByType(String type) {
		String out = null;
		// The match ignores case and the first matching container wins. Duplicate types after it
		// are ignored. A null containers list or a null type on a container throws here.
		for (Container c : containers) {
			if (c.getType().equalsIgnoreCase(type)) {
				out = c.getValue();
				break;
			}
		}
		return out;
	}

	/**
	 * Set the text to a defined textfield, depending from the type, e.g.
	 * TYPE_TITEL1, TYPE_TITEL2 or TYPE_TEASER
	 * 
	 * @param t
	 *            TextView or null
	 * @param type
	 *            TYPE_TITEL1, TYPE_TITEL2 or TYPE_TEASER
	 */
	public void setTextField(TextView t, String type) {
		// A missing value hides the view entirely with GONE, so layout does not keep an empty gap.
		if (t != null) {
			String out = getValueByType(type);
			if (out != null) {
				t.setText(out);
				t.setVisibility(View.VISIBLE);
			} else {
				t.setVisibility(View.GONE);
			}
		} 
	}
}
