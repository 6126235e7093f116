/*
 * Callback the dialogs use to pass a confirmed choice to the host activity.
 */
package com.valrelin.miphoto.view.ui.dialogFragment;

import android.support.v4.app.DialogFragment;

public interface IDialogListener {
    public void eleccionDeleteBinaryIntentService(DialogFragment dialog);
    
}
