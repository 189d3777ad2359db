/*
 * Opens AddGameActivity from the main activity's stored context when the user confirms the dialog,
 * then plays the slide-left transition. The dialog's other callback, a(), is declared native.
 */
package com.mibelor.multiaid.ui;

import android.content.Intent;

import com.mibelor.multiaid.R;
import com.mibelor.multiaid.feedback.AddGameActivity;
import com.galtenor.kxqp.util.DialogHelper;

public class AgreementCallback implements DialogHelper.DialogCallback {

    public final MainActivity activity;

    public AgreementCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        Intent i = new Intent(MainActivity.contextOf(activity), AddGameActivity.class);
        MainActivity.contextOf(activity).startActivity(i);
        // The transition is set right after startActivity so that it applies to this launch and
        // not to a later one.
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public native void a();
}
