package de.cyrilin.mwssales.Common.XML;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import de.cyrilin.mwssales.Common.Log;

import java.util.Vector;

/**
 * Wraps one parsed XML document for XPath and child-element lookups. The navigator cursor is
 * shared state, so lookups must restore it to where they found it.
 */
public abstract class XMLHelper {
	private byte[] xmlBytes = null;
	public VTDGen vg = new VTDGen();
	public VTDNav vn = null;
	public AutoPilot ap = null;

	public XMLHelper() {

	}

	/**
	 * Construct a new XMLHelper object
	 * 
	 * @param xmlStr
	 *            The XML data as String
	 */
	public XMLHelper(String xmlStr) {
		try {
			// Bytes are taken as UTF-8 to match what the parser reads. On any parse failure vn and
			// ap stay null, so later lookups throw instead of returning a result.
			xmlBytes = xmlStr.getBytes("UTF-8");
			vg.setDoc(xmlBytes);
			vg.parse(false);

			vn = vg.getNav();
			ap = new AutoPilot(vn);
		} catch (Exception e) {
			Log.d("XMLHelper", e.getMessage());
			xmlBytes = null;
		}

	}

	/**
	 * Get String using a XPath expression
	 * 
	 * @param xPath
	 *            A valide XPath expression
	 * @return A String with the result or null if nothing was found
	 */
	public String getStringWithXPath(String xPath) {
		try {
			// Only the first match is returned. The reset on both paths lets the same AutoPilot
			// run the next expression from a clean state.
			ap.selectXPath(xPath);
			int i = ap.evalXPath();
			if (i != -1) {
				ap.resetXPath();
				return vn.toString(i);
			}
		} catch (Exception e) {
			Log.d("XMLHelper", e.getMessage());
		}
		ap.resetXPath();
		return null;
	}

	/**
	 * Get Vector<String> using a XPath expression
	 * 
	 * @param xPath
	 *            A valide XPath expression
	 * @return A Vector<String> with the result, empty if nothing was found,
	 *         or null on error
	 */
	public Vector<String> getListWithXPath(String xPath) {
		// A result of null means an error occurred, and an empty list means no nodes matched.
		// Callers rely on this difference.
		Vector<String> list = null;
		try {
			list = new Vector<String>();
			ap.selectXPath(xPath);
			int i;
			while ((i = ap.evalXPath()) != -1) {
				list.add(vn.toString(i));
			}
		} catch (Exception e) {
			Log.d("XMLHelper", e.getMessage());
			ap.resetXPath();
			return null;
		}
		ap.resetXPath();
		return list;
	}

	/**
	 * Get the text of the first child element with the given name
	 * 
	 * @param parentNode
	 *            The name of the child element
	 * @return The text or null if nothing was found
	 */
	public String getFirstChild(String parentNode) throws Exception {
		// Searches only the direct children of the current cursor element. It steps back to the
		// parent after a match so the cursor ends where it started.
		String result = null;
		// Get the parent node
		if (vn.toElement(VTDNav.FIRST_CHILD, parentNode)) {
			int i = vn.getText();
			if (i != -1) {
				result = vn.toString(i);
			}
			vn.toElement(VTDNav.PARENT);
		}
		return result;
	}

	/**
	 * Get the text of a child element under the first child element with the
	 * given name
	 * 
	 * @param parentNode
	 *            The Parent Node
	 * @param childNode
	 *            The Child Node you wnat to get the text from
	 * @return The text or null if nothing was found
	 */
	public String getFirstChild(String parentNode, String childNode)
			throws Exception {
		// Each successful descent is undone by one PARENT step. When the child is missing, only
		// the first descent is undone.
		String result = null;
		// Get the parent node
		if (vn.toElement(VTDNav.FIRST_CHILD, parentNode)) {
			// Get the child under the parent
			if (vn.toElement(VTDNav.FIRST_CHILD, childNode)) {
				int i = vn.getText();
				if (i != -1) {
					result = vn.toString(i);
				}
				vn.toElement(VTDNav.PARENT);
			}
			vn.toElement(VTDNav.PARENT);
		}
		return result;
	}
}
