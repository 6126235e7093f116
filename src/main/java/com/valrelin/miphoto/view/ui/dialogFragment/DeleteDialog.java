/*
 * Asks the user to confirm a deletion, choosing the text and buttons from the job string passed to
 * newInstance. For job_save, job_edit and job_delete it shows a confirmation and a positive button
 * that reports to the host activity through IDialogListener. For job_copy it only explains that
 * deletion is not possible and offers Cancel. The host must implement IDialogListener, which
 * onAttach enforces.
 */
package com.valrelin.miphoto.view.ui.dialogFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valrelin.miphoto.R;

public class DeleteDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * Assigned in onAttach; the positive button calls it.
     */
    IDialogListener mListener;

    public static DeleteDialog newInstance(String job) {

    	DeleteDialog frag = new DeleteDialog();

        Bundle args = new Bundle();
        args.putString("job", job);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the IDialogListener so we can send events to the host
            mListener = (IDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement IDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title;
        String message = "";
        // Label for the positive button; it stays empty for job_copy and unknown jobs, which get
        // no positive button.
        String textInButton = "";

        title = getResources().getString(R.string.delete);
  
        String job = getArguments().getString("job");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        if (job != null) {

	        // job_edit and job_save label the button delete_and_close, while job_delete labels it
	        // delete; for example, job_delete gives the message are_you_sure and the button
	        // delete.
	        if (job.equals("job_edit") || job.equals("job_save")) {
	        	message = getResources().getString(R.string.are_you_sure);
	        	textInButton = getResources().getString(R.string.delete_and_close);
	        }	        
	        
	        if (job.equals("job_copy")) {
	        	message = getResources().getString(R.string.not_possible_delete_from_gallery);
	        }
	        
	        if (job.equals("job_delete")) {
	        	message = getResources().getString(R.string.are_you_sure);
	        	textInButton = getResources().getString(R.string.delete);
	        }

	
	        // Only these three jobs get a positive button, and the message is set to are_you_sure
	        // again, so all three ask the same question.
	        if (job.equals("job_save") || job.equals("job_edit") || job.equals("job_delete")) {
	        	message = getResources().getString(R.string.are_you_sure);
	        	builder.setPositiveButton(textInButton, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                mListener.eleccionDeleteBinaryIntentService(DeleteDialog.this);
		                getDialog().cancel();
		            }
		        });
	        }
	        
        }

        builder.setMessage(message);

        // Cancel is added for every job, including null or unknown ones, which show an empty
        // message.
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
