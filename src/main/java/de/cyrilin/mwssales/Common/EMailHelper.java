package de.cyrilin.mwssales.Common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EMailHelper {

	/**
	 * Opens a chooser of the installed mail apps with recipient, subject and body filled in.
	 */
	public static void email(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
