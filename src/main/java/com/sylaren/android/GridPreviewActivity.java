/*
 * Shows a canvas's photos as a square grid loaded from a web service, with its title and
 * description above the grid. onCreate picks one of two layouts from the PREVIEWONLY extra, shows
 * an edit button only when ALLOWEDIT is also set, and starts executeTask. The task's listener
 * fills the grid and text fields and offers a retry on error. Editing opens GallerySettingActivity
 * for a result; onActivityResult applies the returned title and description, adds CANVASID to the
 * result passed back, and closes the screen when the gallery was deleted.
 */
package com.sylaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylaren.controls.SquareGridPreviewView;
import com.sylaren.data.PhotoInfo;
import com.sylaren.utils.LoadPreviewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GridPreviewActivity extends CommonActivity
{
    /**
     * Used both to start the settings screen and as a switch case label, which works because it is
     * a final field with a constant value.
     */
    private final int mRequestCode = 10001;

    /**
     * The canvas ID and the current title are passed on; the settings screen shows canvasTitle in
     * its header.
     */
    private View.OnClickListener settingListener = new View.OnClickListener() {
        @SuppressWarnings("rawtypes")
        public void onClick(View v) {
            TextView titleView = (TextView) findViewById(R.id.title);
            String canvasID = getCanvasIDFromIntent();
            String title = titleView.getText().toString();
            Intent intent = new Intent();
            intent.setClass(v.getContext(), GallerySettingActivity.class);
            intent.putExtra("canvasid", canvasID);
            intent.putExtra("canvasTitle", title);
            startActivityForResult(intent, mRequestCode);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressWarnings({ "rawtypes", "unchecked" })
        public void onClick(View v) {
            // In preview mode this screen was opened from elsewhere, so it just closes; otherwise
            // it moves on to the galleries list.
            boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);

            if ( isPreview ) {
                finish();
            }
            else {
                Intent intent = new Intent();
                intent.setClass(GridPreviewActivity.this, MyGalleriesActivity.class);
                startActivity(intent);
            }

        }
    };

    /**
     * Same progress-dialog pattern as elsewhere: created in onPrepareExecution and dismissed in
     * both result callbacks.
     */
    private LoadPreviewData.SimpleLoadNewCollageListener listener = new LoadPreviewData.SimpleLoadNewCollageListener() {

        private ProgressDialog dialog;

        private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            };
        };

        private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry reruns the whole load with a new task.
                executeTask();
            };
        };

        @Override
        public void onReceivedResult(ArrayList<PhotoInfo> collages) {
            Log.d("SylaRen - ArrangeActivity", "onReceivedResult: collages:");
            SquareGridPreviewView photoArrangeView = (SquareGridPreviewView) findViewById(R.id.canvas);

            photoArrangeView.setCollagesData(collages);

            TextView titleView = (TextView) findViewById(R.id.title);

            TextView descriptionView = (TextView) findViewById(R.id.description);

            // Every collage with a non-empty title overwrites the fields, so the last one wins.
            // For example, titles "", "A", "B" leave "B" and B's description showing.
            for (int i=0; i<collages.size(); i++) {
                String title = collages.get(i).getCanvasTitle();
                String description = collages.get(i).getCanvasDescription();
                if (!title.equals("")) {
                    titleView.setText(title);
                    descriptionView.setText(description);
                }
            }
            // With no description, the grid is anchored below the title, so no gap is left where
            // the description would be.
            if (descriptionView.getText().equals("") || descriptionView.getText() == null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)photoArrangeView.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.title);
                photoArrangeView.setLayoutParams(params);
            }
            // Dismissed only after the views are filled, so the progress dialog covers the whole
            // update.
            dialog.dismiss();

        }

        @Override
        public void onReceivedError(String message) {
            dialog.dismiss();
            Log.d("SylaRen - ArrangeActivity", "onReceivedError: message:");
            new AlertDialog.Builder(GridPreviewActivity.this)
            .setTitle("Error")
            .setMessage(message)
            .setNegativeButton(R.string.CANCEL, negativeListener)
            .setPositiveButton(R.string.RETRY, positiveListener).show();
        }

        @Override
        public void onPrepareExecution() {
            dialog = ProgressDialog.show(GridPreviewActivity.this, "", "Loading Photos ...");
        }

    };

    @SuppressWarnings("static-access")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);
		boolean allowEdit = getIntent().getBooleanExtra("ALLOWEDIT", false);
		// grid_preview2 is the preview-only layout with an optional edit button; grid_preview1 is
		// used otherwise, and its edit button is never wired.
		if ( isPreview ) {
			setContentView(R.layout.grid_preview2);
			if ( allowEdit ) {
    			Button btnEdit = (Button) findViewById(R.id.btnEdit);
    			btnEdit.setOnClickListener(settingListener);
    			btnEdit.setVisibility(View.VISIBLE);
    		}
			else {
				Button btnEdit = (Button) findViewById(R.id.btnEdit);
				btnEdit.setVisibility(View.GONE);
			}
		}
		else {
			setContentView(R.layout.grid_preview1);
		}

        executeTask();
        // admob
        loadGoogleAds();

        Button btnCreate = (Button) findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(clickListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case mRequestCode:
            {
                if (resultCode == Activity.RESULT_OK) {
                    // The title and description views are updated only when the settings screen
                    // returned both new values.
                    if (data.hasExtra("NEWTITLE") && data.hasExtra("NEWDESCRIPTION")) {

                        SquareGridPreviewView photoGridView = (SquareGridPreviewView)findViewById(R.id.canvas);

                        TextView titleView = (TextView) findViewById(R.id.title);

                        TextView descriptionView = (TextView) findViewById(R.id.description);

                        titleView.setText(data.getStringExtra("NEWTITLE"));
                        // A non-empty description is shown and the grid is anchored below it; an
                        // empty one is hidden and the grid moves up below the title.
                        if (!data.getStringExtra("NEWDESCRIPTION").equals("")) {
                            descriptionView.setVisibility(View.VISIBLE);
                            descriptionView.setText(data.getStringExtra("NEWDESCRIPTION"));
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)photoGridView.getLayoutParams();
                            params.addRule(RelativeLayout.BELOW, R.id.description);
                            photoGridView.setLayoutParams(params);
                        }
                        else {
                            descriptionView.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)photoGridView.getLayoutParams();
                            params.addRule(RelativeLayout.BELOW, R.id.title);
                            photoGridView.setLayoutParams(params);
                        }

                    }

                    // CANVASID is added to the returned data, so the caller learns which canvas
                    // changed. The data is then set as this screen's result.
                    Intent cidIntent = new Intent();
                    cidIntent.putExtra("CANVASID", getCanvasIDFromIntent());
                    data.putExtras(cidIntent);
                    setResult(RESULT_OK, data);

                    // CANVASID was just added, so whether the screen closes depends only on
                    // DELETED being true.
                    if (resultCode == Activity.RESULT_OK && data.hasExtra("CANVASID") &&
                            data.hasExtra("DELETED") && data.getBooleanExtra("DELETED", false)) {
                        finish();
                    }

                }
            }
            break;
        }
    }

    /**
     * Returns "" when the launching intent has no canvas extra.
     */
    private String getCanvasIDFromIntent() {
        Intent intent = getIntent();
        String canvasID = "";
		String canvasExtra = this.getResources().getString(R.string.extra_canvasID);
        if (intent.hasExtra(canvasExtra)) {
            canvasID = intent.getStringExtra(canvasExtra);
            Log.i("===========", " canvasID = " + canvasID);
        }

        return canvasID;
    }

    /**
     * Requests the grid for this canvas at a fixed 630 by 630 size and caches the response under
     * "preview". The listener is set before execute so the progress dialog appears; the task
     * starts from an empty photo list.
     */
    private void executeTask() {
        String canvasID = getCanvasIDFromIntent();
        String url = getString(R.string.WS_PREVIEW_URL);
        String namespace = getString(R.string.WS_NAMESPACE);
        String method = getString(R.string.WS_PREVIEW_DATA_METHOD);
        Map<String, String> params = new HashMap<String, String>();
        params.put("canvasid", canvasID);
        params.put("width", "630");
        params.put("height", "630");
        LoadPreviewData task = new LoadPreviewData(this, url, namespace, method, params, LoadPreviewData.DataType.GRID);
        task.enableCacheFile(true, "preview");
        task.setListener(listener);
        task.execute(new ArrayList<PhotoInfo>());

    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.common_menu, menu);
		// Returning true makes the inflated common menu visible.
		return true;
	}
}
