/*
 * Fills a list view with one row per photo: a thumbnail, id, status icon, path, comment, owner,
 * time, a selection checkbox, and a toggle that switches the thumbnail between the original and
 * the filtered image. The host supplies data through setListaSelfies, which also resets the
 * parallel checked array. getView reads both by position, and the selection methods and checkAll
 * read or write that same array. Tapping a thumbnail starts an ACTION_VIEW intent for that image's
 * path through the stored context.
 */
package com.valrelin.miphoto.view.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Utils;
import com.valrelin.miphoto.utils.UtilsFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosBaseAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName(); 

	/**
	 * Public and replaceable by setListaSelfies; its size must match checked, because getView and
	 * getListPhotosSelected index both by the same position.
	 */
	public List<Photo> listPhotos = new ArrayList<Photo>();

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * One flag per photo position, kept outside the recycled row views so scrolling does not lose
	 * a selection. It stays null until setListaSelfies runs, so getView, checkAll and the
	 * selection accessors need that call first.
	 */
	private boolean[] checked;	
	/**
	 * Static, so it is shared by every adapter instance; the constructor sets it true, and each
	 * toggle change sets it to whether the original image is shown.
	 */
	public static boolean isPath;

	public PhotosBaseAdapter (Context context) {    	
		mContext = context;
		mInflater = LayoutInflater.from(context);
		isPath = true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Child views are looked up only for a newly inflated row; a recycled row reuses its
		// ViewHolder from the tag, so every field below must be reset for the current photo.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photos_list_item_layout, null);

			ViewHolder holder = new ViewHolder();

			holder.mIV_image = (ImageView) convertView.findViewById(R.id.IV_photo_icon);
			holder.mTV_id = (TextView) convertView.findViewById(R.id.TV_id);
			holder.mIV_status = (ImageView) convertView.findViewById(R.id.IV_status);
			holder.mTV_uri = (TextView) convertView.findViewById(R.id.TV_uri);
			holder.mTV_owner = (TextView) convertView.findViewById(R.id.TV_owner);
			holder.mTV_comment = (TextView) convertView.findViewById(R.id.TV_comment);
			holder.mTV_time = (TextView) convertView.findViewById(R.id.TV_time);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.toggleButton = (ToggleButton)convertView.findViewById(R.id.toggleButton);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		
		final Photo photo =  listPhotos.get(position);

		// drop the leading 8 characters (URI scheme prefix) to get a file path
		File f =  new File(UtilsFile.pathWithoutScheme(photo.getPath()));
		// A reduced bitmap is shown only when the file exists and the path is non-empty; otherwise
		// the row shows the system broken-image icon.
		if(f.getAbsoluteFile().exists() && !TextUtils.isEmpty(photo.getPath())){ 
			holder.mIV_image.setImageBitmap(UtilsFile.reduceBitmap(mContext, photo.getPath(), 500, 500));
			holder.mIV_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.mIV_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openFullViewOriginal(position);
				}
			}); 


		} else {
			// The getDrawable overload that takes a theme exists from Lollipop on, so older
			// versions use the one-argument form.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				holder.mIV_image.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_menu_report_image));
			} else {
				holder.mIV_image.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_menu_report_image, null));
			}
			holder.mIV_image.setOnClickListener(null); // a recycled row must not open the photo it showed before
		}

		holder.mTV_id.setText(String.valueOf(photo.getId()));

		// Status 1 shows the nube_done icon; any other value clears the icon so a recycled row
		// does not keep the previous one.
		if(photo.getStatus() == 1) {	
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				holder.mIV_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nube_done));
			} else {
				holder.mIV_status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nube_done, null));
			}
		} else {
			holder.mIV_status.setImageDrawable(null);
		}

		holder.mTV_uri.setText(photo.getPath());

		// An empty or null comment hides the view with GONE, so the row reserves no space for it.
		if (!TextUtils.isEmpty(photo.getComment())) {
			holder.mTV_comment.setVisibility(View.VISIBLE);
			holder.mTV_comment.setText(photo.getComment());
		} else {    			
			holder.mTV_comment.setVisibility(View.GONE); 
		}

		holder.mTV_owner.setText(photo.getOwner());
		// A time that fails to parse is logged and left blank, and the row is still shown.
		try {    			
			holder.mTV_time.setText(   Utils.millisToHuman(photo.getTime())   );  
		} catch (NumberFormatException nfe) {
			holder.mTV_time.setText("");
			Utils.showLogError(TAG, "NumberFormatException: " + nfe.getMessage()); 
		}

		// The listener is removed before setChecked; otherwise restoring a recycled row's state
		// would fire the old listener and write into another position's slot of checked.
		holder.mCheckBox.setOnCheckedChangeListener(null);   
		holder.mCheckBox.setTag(Integer.valueOf(position));  
		holder.mCheckBox.setChecked(checked[position]);

		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the flag for the position stored in the tag, then notifyDataSetChanged
				// redraws the rows from checked.
				checked[((Integer) buttonView.getTag()).intValue()] = isChecked;
				notifyDataSetChanged();
				Utils.showLog(TAG, "Checked: " 
						+ checked[((Integer)buttonView.getTag()).intValue()] + " " + buttonView.getTag());

			}
		});

		final ViewHolder finalHolder = holder;
		// As for the checkbox, the old listener is detached first: it belongs to the photo this row showed before.
		holder.toggleButton.setOnCheckedChangeListener(null);
		// Each bind starts with the toggle off, so a recycled row shows the original image even if
		// its toggle was on before; toggle state is not kept per position.
		holder.toggleButton.setChecked(false);
		holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	          @Override
	           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if(isChecked){
	                	isPath = false;
	                	// An empty filter path shows the broken-image icon instead of a thumbnail.
	                	if(photo.getPathFilter().equals("")){
	                    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	    	    				finalHolder.mIV_image.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_menu_report_image));
	    	    			} else {
	    	    				finalHolder.mIV_image.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_menu_report_image,null));
	    	    			}
	                		
	                	} else {
	                		finalHolder.mIV_image.setImageBitmap(UtilsFile.reduceBitmap(mContext, photo.getPathFilter(), 500, 500));
							finalHolder.mIV_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                		finalHolder.mIV_image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openFullViewFilter(position);
								}
							});
	                	} 
	                
	                } else {
        				// Turning the toggle off shows the original image again; this branch
        				// checks only that the path is non-empty.
        				isPath = true;
        				if(!TextUtils.isEmpty(photo.getPath())) {
                			finalHolder.mIV_image.setImageBitmap(UtilsFile.reduceBitmap(mContext, photo.getPath(), 500, 500));
							finalHolder.mIV_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
							finalHolder.mIV_image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openFullViewOriginal(position);
								}
							});
        					
        				} else {
        					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        						finalHolder.mIV_image.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_menu_report_image));
        					} else {
        						finalHolder.mIV_image.setImageDrawable(mContext.getResources().getDrawable(android.R.drawable.ic_menu_report_image, null));
        					}
        					
        				}
	                } 
	           }});
		


		return convertView;

	}
	
	/**
	 * Opens the photo at this position in an external viewer by parsing its stored path as a URI
	 * with an image MIME type and starting the activity from the adapter's context.
	 */
	private void openFullViewOriginal(int position){
		Intent fullSelfieIntent = new Intent(Intent.ACTION_VIEW);
		fullSelfieIntent.setDataAndType(Uri.parse(listPhotos.get(position).getPath()), "image/*");
		mContext.startActivity(fullSelfieIntent);
	}
	
	/**
	 * Same as openFullViewOriginal, but for the filtered image path.
	 */
	private void openFullViewFilter(int position){
		Intent fullSelfieIntent = new Intent(Intent.ACTION_VIEW);
		fullSelfieIntent.setDataAndType(Uri.parse(listPhotos.get(position).getPathFilter()), "image/*");
		mContext.startActivity(fullSelfieIntent);
	}

	/**
	 * Replaces the list and allocates a fresh all-false checked array of the same size, so any
	 * earlier selection is dropped; for example, three photos give {false, false, false}. Call
	 * this before the adapter is first drawn.
	 */
	public void setListaSelfies(List<Photo> lista) {

		this.listPhotos = lista;		

		checked = new boolean[listPhotos.size()];		

		for (int i = 0; i < checked.length; i++) {
			checked[i] = false;    			
		}

		notifyDataSetChanged();
		Utils.showLog(TAG, "Lista actualizada");    	

	}

	public List<Photo> getListPhotos() {
		return listPhotos;
	}

	/**
	 * Collects the checked photos in list order; with checked {true, false, true} it returns the
	 * first and third photos.
	 */
	public List<Photo> getListPhotosSelected() {

		List<Photo> listCheckedPhotos = new ArrayList<Photo>();

		for (int i = 0; i < checked.length; i++) {

			if (checked[i]) {
				listCheckedPhotos.add(listPhotos.get(i));
			}

		}

		return listCheckedPhotos;
	}

	/**
	 * Sets every flag to the same value, then redraws so each visible checkbox follows.
	 */
	public void checkAll(boolean isChecked) {

		for (int i = 0; i < checked.length; i++) {
			checked[i] = isChecked;
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own array, so writes by the caller change the selection directly.
	 */
	public boolean[] getAllSelected() {
		return checked;
	}

	public boolean itemIsChecked(int i) {
		return checked[i];
	}

	@Override
	public int getCount() {
		return listPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return listPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it stays meaningful only while the list is not replaced or
		// reordered.
		return position;
	}

	/**
	 * Cached child views of one row, stored as the row's tag so findViewById runs only when the
	 * row is first inflated.
	 */
	static class ViewHolder {
		TextView mTV_id;
		ImageView mIV_status;
		ImageView mIV_image;
		TextView mTV_owner;
		TextView mTV_comment;    	
		TextView mTV_uri;    	
		TextView mTV_time;
		CheckBox mCheckBox;
		ToggleButton toggleButton;
	}

}
