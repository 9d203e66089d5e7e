/*
 * Uploads the photos named in the launching intent through a PhotoDataUploadTask started in
 * onCreate, while the user fills in a title, description, category and privacy choice for a new
 * gallery. The next button runs Submit on a worker thread. Submit checks that the upload has
 * finished, validates the form, calls MessageWS.createGallery and then opens a follow-up screen
 * picked by package name. Every result reaches the UI thread as a Message whose what is an
 * AlertMessage value, and handleMessage dismisses the progress dialog and shows alerts. The task
 * field is shared by onCreate, Submit, the retry listener, the back dialog and onDestroy, and
 * mCategory carries the spinner choice to Submit.
 */
package com.sylaren.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylaren.controls.ImagePreviewView;
import com.sylaren.data.PhotoData;
import com.sylaren.task.PhotoDataUploadTask;
import com.sylaren.utils.ImageData;
import com.sylaren.utils.MessageWS;
import com.sylaren.utils.SimpleDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Runnable is implemented with an empty run(); the background submit uses its own anonymous
 * Runnable created in the next button's listener.
 */
public class GallerySaveActivity extends CommonActivity implements Runnable {
	
	 /**
     * Alert message types to be used in handler
     */
    public enum AlertMessage {
    	/**
    	 * Close dialog
    	 */
    	CLOSE_DIALOG(0),
    	
    	/**
    	 * Display alert message
    	 */
    	ALERT(1),

    	/**
    	 * Display form validation is missing
    	 */
    	FORMVALIDATION(2),
    	
    	/**
    	 * Error In Uploading Photo 
    	 */
    	UPLOADFAILED(3);
    	
    	/**
    	 * Integer sent as Message.what and compared against it in handleMessage; each constant's
    	 * value matches its declaration order, 0 to 3.
    	 */
    	private int message;
    	
    	private AlertMessage(int value){
    		message = value;
    	}
    	
    	public int getMessage(){
    		return message;
    	}
    }
    
    /**
     * Submit starts ACTIVITY or SECONDARY_ACTIVITY only when the package name matches neither the
     * collage nor the grid resource string, choosing between them with checkFlashInstalled;
     * subclasses can reassign these protected fields.
     */
    protected Class<?> ACTIVITY = GalleryPreviewActivity.class;
    protected Class<?> SECONDARY_ACTIVITY = GalleryPreviewActivity.class;
    
    /**
     * Filled from the "image_ids" intent extra; it is the list handed to every upload task, and
     * onProgress shows thumbnails only while it is non-null.
     */
    private ArrayList<PhotoData> photoData;
    private String userid = "";
    /**
     * Replaced in onCreate by the "canvasid" extra, so it becomes null when that extra is absent;
     * the same value goes to the upload task, createGallery and the next screen's "canvasID".
     */
    private String canvasid = "-1";
    /**
     * Shared upload task: created in onCreate and in dialogOnRetry, its isCompleted and hasFailure
     * flags gate Submit, and it is cancelled when unfinished on exit or destroy.
     */
    public PhotoDataUploadTask task = null;
    
    private String mCategory = "";
    /**
     * Set to true on the first tap of the category button and never reset, so later spinner
     * selections are accepted.
     */
    public boolean isClicked = false;
    
    @Override
    public void onResume(){
    	super.onResume();
    	
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallerysavelayout);
        
        LinearLayout layout1 = (LinearLayout)findViewById(R.id.linearLayout1);
        
        
        // Returning false lets the touch continue to normal handling after the keyboard is hidden.
        layout1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //hide your keyboard here
            	hideKeyboard(v);
            	return false;
            }
        });
        
        Spinner category = (Spinner)findViewById(R.id.category);
        
        // Entries come from R.array.image_category; the selection listener below treats entry 0 as
        // no category.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
                							R.array.image_category, 
                							android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(R.layout.dropdownlayout);
        
        category.setAdapter(adapter);
        
        ImagePreviewView iView = (ImagePreviewView)findViewById(R.id.iview_loadingImage);			
		iView.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		iView.setImageDrawable(null);
		
		//start uploading
	    Intent intent = getIntent();
		photoData = intent.getParcelableArrayListExtra("image_ids");
		userid = intent.getStringExtra("userid");
		canvasid = intent.getStringExtra("canvasid");
		
	    // On a new instance task is still null, so this leads to the else branch; dialogOnRetry
	    // uses the same cancel-then-recreate steps to restart an upload.
	    if(task != null && task.isCompleted == false) {
	    	task.cancel(true);
	    	task = null;
	    } else {
	    	task = null;
	    }
	    
	    if(task == null) {
	    	task = new PhotoDataUploadTask(this, getString(R.string.FORM_IMAGE_UPLOAD), userid, canvasid);
			
	    	try {
	    		// The listener is attached before execute so that progress and completion
	    		// callbacks update this screen from the first photo onward.
	    		task.setListener(taskListener);
				task.execute(photoData);
	    	} catch(Exception e) {
	    		Log.w("========", e.getLocalizedMessage());
	    	}
	    }
		
		
		category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				Button btn_category = (Button)findViewById(R.id.btn_category);
				// The first onItemSelected, fired when the adapter is attached, comes before any
				// button tap, so isClicked keeps it from setting a category. Position 0 always
				// counts as "no category" and leaves mCategory empty.
				if(isClicked == true && pos > 0){
					 mCategory = parent.getItemAtPosition(pos).toString();
			     	 btn_category.setText(mCategory);
				} else {
					mCategory = "";
					btn_category.setText("Choose a category");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		
		 });
		
		Button btn_category = (Button)findViewById(R.id.btn_category);
		// The button sets isClicked and then opens the spinner's dropdown with performClick, so
		// the actual choice arrives through onItemSelected.
		btn_category.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				isClicked = true;
				
				Button button= (Button)v;
		        Spinner category = (Spinner)findViewById(R.id.category);
		        category.performClick();
			}
		});		
		
		Button btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//disable the button while sending
				enabledButtonState(false);
				
		        final ProgressDialog dialog = ProgressDialog.show(GallerySaveActivity.this,    
		        		"", "Sending ...");
		        
		        // Built inside onClick on the UI thread, so this Handler delivers to the main
		        // looper and the dialog and alert work in handleMessage runs there. Because every
		        // message re-enables the button, a CLOSE_DIALOG message alone is enough.
		        final Handler alertHandler = new Handler() {
		        	@Override
		        	public void handleMessage(Message msg) {
		        		GallerySaveActivity.this.handleMessage(msg.what, dialog, msg);
		        		
		        		enabledButtonState(true);
		        	}
		        };
		        
		        
		        //submit in the background
				Thread progress_thread = new Thread(new Runnable() {

					@Override
					public void run() {
						Submit(alertHandler);
					}
				});				
				progress_thread.start();
			}
		});
    }
    
   
    private void enabledButtonState(boolean state) {
        
    	if(!state) {
    		
    		//set next button
    		Button btn_next = (Button)findViewById(R.id.btn_next);
    		btn_next.setEnabled(false);
    		
    	} else {
    		
    		//set next button
    		Button btn_next = (Button)findViewById(R.id.btn_next);
    		btn_next.setEnabled(true);
    	}
    }
   
    /**
     * Sets the label of btn_next.
     */
    private void setButtonText(String text) {
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setText(text);
	}
    
    /**
     * Reads MediaStore rows for every native ID in photoData and builds one ImageData per row,
     * holding the path, the ID as filename, a micro thumbnail, the date added, and the title,
     * description and rotation from the matching PhotoData. The result follows the order of
     * photoData, not the cursor's order. If the cursor has no rows, or an exception is caught, it
     * is logged and the list built so far is returned.
     */
    private ArrayList<ImageData> setupImages(ArrayList<PhotoData> photoData) {
        
    	ArrayList<ImageData> dataset = new ArrayList<ImageData>();
    
    	String whereClause = "";
    	
    	for(int i = 0; i < photoData.size(); i++) {
    		// Each ID except the last is followed by " OR "; for IDs 5 and 9 the clause becomes
    		// "_id = 5 OR _id = 9 ".
    		if(i != (photoData.size() - 1) && photoData.size() > 1) {
    			whereClause += "_id = " + photoData.get(i).getNativeID() + " OR ";
    		} else {
    			whereClause += "_id = " + photoData.get(i).getNativeID() + " ";
    		}
    	}
    	
    	// managedQuery leaves the cursor's lifecycle to the activity, which is why it is never
    	// closed here.
    	Cursor cursor = managedQuery (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, whereClause, null, null);
    	
    	if (cursor.moveToFirst()) {
    		
    		try {
    			
    			ArrayList<ImageData> temporary = new ArrayList<ImageData>();
    			
            	do {
            		BitmapFactory.Options options;
            		
            		options = new BitmapFactory.Options();
            		
            		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            		
            		// The local rotation stays 0 and appears only in log output; the value stored
            		// in ImageData comes from PhotoData.getRotation.
            		Integer rotation = 0;
            		
            		int index = -1;
            		// Linear search with no break, so if the same native ID appears twice in
            		// photoData the last match wins.
            		for(int i = 0; i < photoData.size(); i++) {
            			if(photoData.get(i).getNativeID() == cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))) {
            				index = i;
            			}
            		}
            		
            		if(index == -1){
            			rotation = 0;
            		}
            		
            		Log.w("========", index + "");
            		Log.w("========", photoData.get(index).getTitle());
            		Log.w("========", photoData.get(index).getDescription());
            		Log.w("========", "Rotation size " + rotation);

            		ImageData data = new ImageData();
            		
            		data.SetPath(path);
            		
            		data.SetImageID(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
            		data.SetFilename(String.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
            		data.SetThumbnail(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)), MediaStore.Images.Thumbnails.MICRO_KIND, options));
            		
            		data.SetTitle(photoData.get(index).getTitle());
            		data.SetDescription(photoData.get(index).getDescription());
            		data.SetRotation(photoData.get(index).getRotation());
            		long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            		data.SetImageAdded(dateAdded);

            		Log.w("========", "set start " + rotation);
            		temporary.add(data);
            		Log.w("========", "set end " + rotation);
    			} while (cursor.moveToNext());
            	
            	// Reorders rows to follow photoData: for each ID the first ImageData with that ID
            	// is taken, and IDs with no row are skipped. For example, photoData [9, 5] with
            	// the cursor returning 5 then 9 yields [9, 5].
            	for(int i = 0; i < photoData.size(); i++) {
            		
		        	long id =  photoData.get(i).getNativeID();
		        	
		        	for(int j = 0; j < temporary.size(); j++) {
		        		ImageData data = temporary.get(j);
		        		if(data.getImageID() == id) {
		        			dataset.add(data);
		        			break;
		        		}
		        	}
		        }       	           	
            	
            	
    		} catch (Exception e) {
    			Log.w("Error: ", e.getMessage());
    		}
    	}
    	
        return dataset;
    }
    
    /**
     * Maps a message code to UI work. UPLOADFAILED does not dismiss the progress dialog itself
     * because Submit always sends CLOSE_DIALOG first. Its dialog wires the "Resend" button to
     * dialogOnRetry, and the second button has an empty label.
     */
    private void handleMessage(int value, ProgressDialog handleDialog, Message msg) {
    	if(AlertMessage.CLOSE_DIALOG.getMessage() == value) { //close dialog
    		handleDialog.dismiss();
    	} else if(AlertMessage.ALERT.getMessage() == value) {//close dialog and show dialog
    		handleDialog.dismiss(); //dismiss
    		SimpleDialog.showAlert("Alert ...", msg.getData().getString("MESSAGE"), this); //show alert
    	} else if(AlertMessage.FORMVALIDATION.getMessage() == value) {
    		handleDialog.dismiss(); //dismiss
    		SimpleDialog.showAlert("Please enter:", msg.getData().getString("MESSAGE"), this); //show alert
    	} else if(AlertMessage.UPLOADFAILED.getMessage() == value) {
    		SimpleDialog.showWithTwoButton("Warning", 
    				"Not all photo(s) were uploaded. Please select the \u2018Resend\u2019 button to upload the photo(s) again.", 
    				"Resend", "", dialogOnRetry, null , this);
    	}

    }
    
    /**
     * Always sends CLOSE_DIALOG before any alert. Both go to the same handler in that order, so
     * the progress dialog is gone before the alert appears. Each outcome ends in exactly one
     * message sequence, either an alert or a move to the next screen.
     */
    private void Submit(Handler handle) {
    	
    	// While the upload is still running the form is not checked at all; the user is only asked
    	// to wait.
    	if(task.isCompleted == false) { //if task did not complete
    		
    		Bundle data = new Bundle();
        	data.putString("MESSAGE", "Please wait while the photos are uploading.");
        	
        	Message message = Message.obtain();
			message.setData(data);
    		
        	handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
			message.what = AlertMessage.ALERT.getMessage();
			handle.sendMessage(message);
    		
		} else {
	    	MessageWS messageWS = new MessageWS(this);
			
			try {
				
				// Gathers one line per missing field; an empty title and no privacy choice give
				// "Title\nPrivacy Setting\n", which is sent as the FORMVALIDATION message.
				String validation_string = "";
				
				// The initial value is overwritten by whichever radio button is checked; if none
				// is checked, Privacy Setting is listed as missing and no request is sent.
				String privacy ="EVERYONE";
				
				RadioButton everyone = (RadioButton)findViewById(R.id.privacy_everyone);
				RadioButton friends = (RadioButton)findViewById(R.id.privacy_friend);
				RadioButton onlyme = (RadioButton)findViewById(R.id.privacy_onlyme);
				
				EditText title = (EditText)findViewById(R.id.txt_title);
		    	EditText description = (EditText)findViewById(R.id.txt_description);
		    	
		    	//check title
		    	if(title.getText().toString().trim().equals("")) {
		    		validation_string += "Title\n";
		    	}
		    	
		    	// An empty mCategory means no category was picked through the button and spinner.
		    	if(mCategory == "")
		    		validation_string += "Category\n";
		    	
		    	if(everyone.isChecked()) {
		    		privacy = "Public";
		    	}
		    	else if(friends.isChecked()) {
		    		privacy = "FacebookFriends";
		    	} else if(onlyme.isChecked()) {
		    		privacy = "Private";
		    	} else {
		    		validation_string += "Privacy Setting\n";
		    	}
		    	
		    	if(validation_string != "") {
		    		Bundle data = new Bundle();
		        	data.putString("MESSAGE", validation_string);
		        	
		        	Message message = Message.obtain();
					message.setData(data);
		        	
		        	handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
					message.what = AlertMessage.FORMVALIDATION.getMessage();
					handle.sendMessage(message);
		    	} else {
		    		
		    		
		            //create the gallery once all photos were uploaded
		    		if(task.hasFailure == false) {
		    		
				    	// Returns whether the server created the gallery; false leads to the same
				    	// close-then-alert pair used for exceptions.
				    	boolean created = messageWS.createGallery(
				    			userid,
				 				canvasid,
				 				mCategory,
				 				title.getText().toString(),
				 				description.getText().toString(),
				 				privacy
				                );
					        				
						if(created) {
									Intent intent = new Intent();
									
									String packageName = this.getPackageName();
									
									// The next screen depends on the app's package name: collage
									// goes to ArrangeActivity, grid goes to GridPreviewV2Activity
									// with PREVIEWONLY set to false, and any other package goes to
									// ACTIVITY or SECONDARY_ACTIVITY.
									if(packageName.equals(this.getResources().getString(
											R.string.PACKAGE_COLLECTION_COLLAGE))) {
										Log.w("SylaRen", "Go to Arranging screen");
										
										getDiagonalInches();
										
										intent.setClass(GallerySaveActivity.this, ArrangeActivity.class);
									} 
									else if(packageName.equals(this.getResources().getString(
											R.string.PACKAGE_COLLECTION_GRID))) {
										intent.putExtra("PREVIEWONLY", false);
										intent.setClass(GallerySaveActivity.this, GridPreviewV2Activity.class);
									} else {
										
										if(!checkFlashInstalled()) {
											intent.setClass(GallerySaveActivity.this, SECONDARY_ACTIVITY);
										} 
										else {
											//go to the preview screen of the photos
											intent.setClass(GallerySaveActivity.this, ACTIVITY);
										}
									}
									
									// Every target screen gets the same two extras, userid as
									// "facebookID" and canvasid as "canvasID".
									intent.putExtra("facebookID", userid);
		    						intent.putExtra("canvasID", canvasid);
									
									//close dialog
									handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
			
									// finish() follows so that Back from the next screen does not
									// return to this form.
									startActivity(intent);
									finish();
									
						} else {
							//close dialog
							handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
							alertSaveFailed(handle);
						}
		    		} else {
		    			handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
		    			
		    			if(task.hasFailure == true) {
		    				//Alert that there is a failure cases
		    				Message msg = Message.obtain();
		    				// Carries the entered title, description and chosen privacy with the
		    				// UPLOADFAILED message.
		    				Bundle bundle = new Bundle();
		    				
		    				//error_msg for failure cases
		    				bundle.putString("TITLE", title.getText().toString());
		    				bundle.putString("DESCRIPTION", description.getText().toString());
		    				bundle.putString("PRIVACY", privacy);
		    				
		    				msg.what = AlertMessage.UPLOADFAILED.getMessage();
		    				msg.setData(bundle);
		    				handle.sendMessage(msg);
		    				
		    			}
		    			
		    		}
		    		
		    	}
			
			} catch (IOException e) {
				//close dialog
				handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
				alertSaveFailed(handle);
			} catch (XmlPullParserException e) {
				//close dialog
				handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
				alertSaveFailed(handle);
			} catch (Exception e) {
				//close dialog
				handle.sendEmptyMessage(AlertMessage.CLOSE_DIALOG.getMessage());
				alertSaveFailed(handle);
			}
		}
		
    }
    
    // Tells the user that the gallery could not be created; sent after CLOSE_DIALOG.
    private void alertSaveFailed(Handler handle) {
    	// obtainMessage sets both target and what, and getData creates an empty Bundle when none
    	// exists, so the put is stored in the message that is sent.
    	Message message = handle.obtainMessage(AlertMessage.ALERT.getMessage());
    	message.getData().putString("MESSAGE", "Failed to save. Please try again.");
    	handle.sendMessage(message);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is a string, so it is parsed; below ECLAIR_MR1 a first Back press is
        // routed to onBackPressed by hand, and newer versions reach it through super.onKeyDown.
        if (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        
        // Back asks for confirmation: Cancel only closes the dialog and the upload keeps going,
        // while OK cancels an unfinished task and finishes the activity.
        DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
                dialog.dismiss();
            }
        };
        
        DialogInterface.OnClickListener onExitListener = new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int whichButton) {
            	
                /* User clicked Exit */
            	if(task != null && task.isCompleted == false) {
                	task.cancel(true);
                	task = null;
                }
                
                finish();
                
                dialog.dismiss();
            }
        };
        
        new AlertDialog.Builder(this)
            .setMessage(R.string.MESSAGE_UPLOAD_CANCELLED)
            .setTitle(R.string.DIALOG_TITLE_ALERT)
            .setNegativeButton(R.string.DIALOG_BUTTON_CANCEL, onCancelListener)
            .setPositiveButton(R.string.DIALOG_BUTTON_OK, onExitListener)
            .show(); 
    }

	@Override
	public void run() {
		
	}
	
	/**
	 * Screen diagonal in inches from pixel size and density along each axis. For 480 by 800 pixels
	 * at 240 dpi both ways, the sides are 2 and 3.33 inches, giving sqrt(4 + 11.11) ≈ 3.89.
	 */
	public double getDiagonalInches(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int widthInPixels = metrics.widthPixels;
		int heightInPixels = metrics.heightPixels;
		float widthDpi = metrics.xdpi;
	    float heightDpi = metrics.ydpi;
		
		// Dividing an int by a float gives float division, so fractional inches are kept.
		float widthInInches = widthInPixels / widthDpi;
		float heightInInches = heightInPixels/ heightDpi;
		
		double diagonalInches = Math.sqrt(
		                          (widthInInches * widthInInches) 
		                          + (heightInInches * heightInInches)
		                          );
		
		return diagonalInches;
	}
	
	/**
	 * Callbacks from the upload task that drive the loading area: a title, the latest thumbnail
	 * and a running count, replaced by a completion text at the end.
	 */
	public PhotoDataUploadTask.SimplePhotoDataUploadTaskListener taskListener = 
		
		new PhotoDataUploadTask.SimplePhotoDataUploadTaskListener() {

		@Override
		public void onBegin(Object sender) {
		}

		@Override
		public void onProgress(Object sender, Bitmap thumbnail, int index, int position, int total) {
			
			((TextView)findViewById(R.id.lbl_loadingTitle)).setText("Uploading Photos ... ");
			
			
			// The thumbnail is shown only when index is valid, in the range 0 to total -
			// 1. The counter text below is updated regardless.
			if(photoData != null &&
			   index >= 0 &&
			   index < total) {
			
			ImagePreviewView iView = (ImagePreviewView)findViewById(R.id.iview_loadingImage);	
			iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iView.setImageBitmap(thumbnail);
			try {
				Field mCropToPaddingBoolean = null;
				
  				// Sets ImageView's private mCropToPadding field by reflection so the
  				// center-cropped thumbnail is clipped to the view's padding. If the lookup fails,
  				// only the stack trace is printed and the thumbnail is still shown.
  				mCropToPaddingBoolean = ImageView.class.getDeclaredField("mCropToPadding");
  				mCropToPaddingBoolean.setAccessible(true);
  				mCropToPaddingBoolean.set(iView, true);
  			} 
  			catch (Exception e) {  
  				e.printStackTrace();
  			}
										
			}
			
			TextView tview = (TextView)findViewById(R.id.lbl_loadingDetail);
			
			//update data on lbl_loadingDetail
			tview.setText("Photos Uploaded : " + (position - 1) + " out of " + total);

		}

		@Override
		public void onCompleted(Object sender) {
			((TextView)findViewById(R.id.lbl_loadingDetail)).setText("Upload Completed");
		}
		
		
	};
	
	
	/**
	 * Restarts the upload when the user chooses to resend
	 */
	private DialogInterface.OnClickListener dialogOnRetry = new DialogInterface.OnClickListener() {
    	
        // Repeats onCreate's steps: it cancels an unfinished task, then builds a new one that
        // re-sends the whole photoData list with the same listener. Because task is replaced, the
        // next Submit reads the new task's isCompleted and hasFailure.
        public void onClick(DialogInterface dialog, int whichButton) {
        	
        	if(task != null && task.isCompleted == false) {
            	task.cancel(true);
            	task = null;
            } else {
            	task = null;
            }
        	
        	if(task == null) {
            	
        		task = new PhotoDataUploadTask(GallerySaveActivity.this, getString(R.string.FORM_IMAGE_UPLOAD), userid, canvasid);
        		
    			try {
    				task.setListener(taskListener);
    				task.execute(photoData);
    			} catch(Exception e) {
    				Log.w("========", e.getLocalizedMessage());
    			}
        	}
        	
        }
    };	
    
    @Override
    public void onDestroy() {
        // Cancels an unfinished upload before the activity goes away and drops the task reference
        // in either case.
        if(task != null && task.isCompleted == false) {
        	task.cancel(true);
        	task = null;
        } else {
        	task = null;
        }
        
        super.onDestroy();
    }
}
