/*
 * Shows an info dialog with a checkbox unless the preference stored under TAG already reads
 * "checked". Both buttons save the checkbox state. Pressing either one with the box ticked
 * suppresses the dialog from then on, while pressing either one unticked stores "NOT checked" and
 * keeps it showing. Closing the dialog without a button saves nothing.
 */
package de.cyrilin.mwssales.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import de.cyrilin.mwssales.MWSSalesApplication;
import de.cyrilin.mwssales.R;

public class DialogNotShowAgain
{
	/**
	 * Reassigned on each showDialog call; the click listeners read it when a button is pressed,
	 * not when the dialog is built.
	 */
	private CheckBox dontShowAgain;
	/**
	 * Preference key; its value is compared only with the exact string "checked".
	 */
	private static final String TAG = "skipMessageSearchAndSell";

	public void showDialog(Context ctx)
	{

		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		LayoutInflater adbInflater = LayoutInflater.from(ctx);
		View dialogLayout = adbInflater.inflate(R.layout.dialog_withcheckbox, null);
		dontShowAgain = (CheckBox) dialogLayout.findViewById(R.id.skipInfo);
		adb.setView(dialogLayout);

		adb.setTitle(ctx.getString(R.string.text_do_not_show_again_titel));

		adb.setMessage(ctx.getString(R.string.text_do_not_show_again_message));

		// OK Button
		adb.setPositiveButton(ctx.getString(R.string.button_okay), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String checkBoxResult = "NOT checked";

				if (dontShowAgain.isChecked())
					checkBoxResult = "checked";

				final SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();
				// commit below writes synchronously, so the next showDialog already sees the new
				// value.
				SharedPreferences.Editor editor = settings.edit();

				// save to Preferences
				editor.putString(TAG, checkBoxResult);
				// submit changes
				editor.commit();
			}

		});

		adb.setNegativeButton(ctx.getString(R.string.button_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String checkBoxResult = "NOT checked";

				if (dontShowAgain.isChecked())
					checkBoxResult = "checked";

				final SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();
				SharedPreferences.Editor editor = settings.edit();

				// save to Preferences
				editor.putString(TAG, checkBoxResult);
				// submit changes
				editor.commit();
			}
		});

		final SharedPreferences settings = MWSSalesApplication.getSharedInstance().getPreferences();

		// A missing preference defaults to "NOT checked", so the dialog appears on first use; the
		// builder is set up whether or not it is shown.
		if (!(settings.getString(TAG, "NOT checked").equals("checked")))
		{
			adb.show();
		}
	}

}
