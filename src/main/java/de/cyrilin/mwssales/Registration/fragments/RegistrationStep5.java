/*
 * The final thank-you step: it hides the back, next and help buttons, shows the activity's
 * finishedText, and turns the action button into an okay button that finishes the activity. When
 * no new user account was created, finish is requested at once, but the view is still inflated and
 * returned.
 */
package de.cyrilin.mwssales.Registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.cyrilin.mwssales.R;
import de.cyrilin.mwssales.Registration.RegistrationActivity;

public class RegistrationStep5 extends SherlockFragment implements RegisterInterface
{
    /** the hosting activity. */
    private RegistrationActivity myActivity = null;

    /** the root view. */
    private View rootView;

    @Override
    public Boolean validate()
    {
        // Nothing on this screen needs checking.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myActivity = (RegistrationActivity) getActivity();
        // finish only requests closing; the rest of this method still runs and builds the view.
        if (!myActivity.newUserAccountCreated)
        {
            // no new user account was created, finish this activity
            myActivity.finish();
        }

        // Inflate the layout.
        rootView = inflater.inflate(R.layout.registration_step5, container, false);
        myActivity.setTitel(getString(R.string.text_thank_you));

        // setup the buttons
        myActivity.hideBack();
        myActivity.hideNext();
        myActivity.hideActionHelpButton();

        // setup the action button
        myActivity.actionButton.setVisibility(View.VISIBLE);
        myActivity.actionButton.setText(getString(R.string.button_okay));

        myActivity.actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                myActivity.finish();
            }
        });

        TextView goodByeText = (TextView) rootView.findViewById(R.id.finishedTextView);
        // The text comes from the activity's finishedText; it is set only if the layout contains
        // the view.
        if (goodByeText != null)
        {
            goodByeText.setText(myActivity.finishedText);
        }

        return rootView;
    }

}
