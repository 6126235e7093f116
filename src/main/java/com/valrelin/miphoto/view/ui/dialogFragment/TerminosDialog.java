/*
 * Shows a dialog whose title and message are string resource ids and whose button text is either
 * given or the close string, with the one button dismissing the dialog.
 */
package com.valrelin.miphoto.view.ui.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valrelin.miphoto.R;

/**
 * Terminos y condiciones: titulo, mensaje y un boton que cierra el dialogo.
 */
public class TerminosDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * A null buttonText shows R.string.close in the button.
     */
    public static TerminosDialog newInstance(int title, int message, String buttonText) {

        TerminosDialog frag = new TerminosDialog();

        Bundle args = new Bundle();
        // Stored as ints, so the texts are looked up in resources only when the dialog is built.
        args.putInt("title", title);
        args.putInt("message", message);
        args.putString("buttonText", buttonText);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getInt returns 0 for a key missing from the arguments.
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        String buttonText = getArguments().getString("buttonText");
        // Resolved here rather than in newInstance, which has no Context to read resources from.
        if (buttonText == null) {
            buttonText = getResources().getString(R.string.close);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        return builder.create();
    }

}
