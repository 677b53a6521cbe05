/*
 * Base click listener for two-choice dialogs: it dismisses the dialog, then calls onPositiveClick
 * or onNegativeClick. The two string values are stored for subclasses to use.
 */
package com.learn.toppr.f;

import android.content.DialogInterface;

public abstract class DialogChoiceListener implements DialogInterface.OnClickListener {
    public String firstValue;
    public String secondValue;

    public DialogChoiceListener(final String firstValue, final String secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // Any button other than positive, including the neutral one, goes to onNegativeClick.
        if(DialogInterface.BUTTON_POSITIVE == which) {
            this.onPositiveClick();
        }
        else{
            this.onNegativeClick();
        }
    }

    protected abstract void onPositiveClick();

    protected abstract void onNegativeClick();
}
