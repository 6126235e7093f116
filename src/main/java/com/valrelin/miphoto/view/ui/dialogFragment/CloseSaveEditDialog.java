/*
 * Confirms leaving a screen, choosing the message and positive button from the job string passed
 * to newInstance. For job_save, the positive button reports to the host activity through
 * IDialogListener. For job_copy and job_edit, it opens PhotosListActivity and finishes the host.
 * Any other or missing job leaves an empty message with only the Cancel button. The host activity
 * must implement IDialogListener, which onAttach checks.
 */
package com.valrelin.miphoto.view.ui.dialogFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.view.PhotosListActivity;

public class CloseSaveEditDialog extends DialogFragment {

    private final static String TAG = CloseSaveEditDialog.class.getSimpleName();

    /**
     * Set in onAttach from the host activity; only the job_save positive button uses it.
     */
    IDialogListener mListener;

    /**
     * Stores the job in the arguments, where onCreateDialog reads it back, so the dialog should be
     * made through this method rather than the constructor.
     */
    public static CloseSaveEditDialog newInstance(String job) {

    	CloseSaveEditDialog frag = new CloseSaveEditDialog();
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

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = "";
        String title;
        title = getResources().getString(R.string.close);
        builder.setTitle(title);

        String job = getArguments().getString("job");
        
        Utils.showLog(TAG, "job " + job);
        
        // job_save and job_copy/job_edit are disjoint cases, so at most one positive button is
        // added.
        if (job != null) {
	        if (job.equals("job_save")) {
	        	message = getResources().getString(R.string.photo_will_be_deleted_from_app_folder_still_in_camera_folder);
	        	builder.setPositiveButton(R.string.close_delete, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    // Hands this dialog to the host's eleccionDeleteBinaryIntentService, then
	                    // cancels the dialog.
	                    mListener.eleccionDeleteBinaryIntentService(CloseSaveEditDialog.this);
	                    getDialog().cancel();
	               }
	            });
	        }
	        if (job.equals("job_copy") || job.equals("job_edit")) {
	            if (job.equals("job_copy")) 
	            	message = getResources().getString(R.string.you_will_exit_without_saving_photo);

	            if (job.equals("job_edit")) 
	            	message = getResources().getString(R.string.you_will_exit_without_saving_changes);
	            
	            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	
	                	// Starts the list screen and then finishes the host, so the user returns
	                	// to the photo list without saving.
	                	getActivity().startActivity(new Intent(getActivity(), PhotosListActivity.class));
	            		getActivity().finish();

	                    getDialog().cancel();
	               }
	            });
	        }
	        
        }

        builder.setMessage(message);

        // The neutral Cancel button is added for every job, so the dialog can always be dismissed
        // without acting.
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }



}
