/*
 * Shows a dialog whose title and message come as plain strings through newInstance, with a single
 * neutral button that dismisses it.
 */
package com.valrelin.miphoto.view.ui.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valrelin.miphoto.R;

/**
 * Aviso de password olvidada: titulo, mensaje y el boton cerrar.
 */
public class PasswordForgottenDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();

    public static PasswordForgottenDialog newInstance(String title, String message) {

        PasswordForgottenDialog frag = new PasswordForgottenDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Kept in the arguments Bundle, which the fragment framework restores when it recreates
        // the dialog, unlike constructor parameters.
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getString returns null for a key missing from the arguments.
        builder.setTitle(getArguments().getString("title"));
        builder.setMessage(getArguments().getString("message"));

        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        return builder.create();
    }

}
