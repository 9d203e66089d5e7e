/*
 * Shows a collage canvas for one canvas id, loads its photos, title and description from a web
 * service, and lets the user leave or open the settings screen. The PREVIEWONLY and ALLOWEDIT
 * extras pick the layout, whether an edit button is shown, where the create button leads and
 * whether Back works. executeTask starts a LoadPreviewData task whose listener pushes photo lists
 * into the canvas view and fills the header, and on error offers a retry that calls executeTask
 * again. Results from the settings screen update the header in place and are passed back to the
 * caller with the canvas id.
 */
package com.sylaren.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylaren.controls.SquareCollagePreviewView;
import com.sylaren.data.PhotoInfo;
import com.sylaren.utils.LoadPreviewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CollagePreviewActivity extends CommonActivity {
    /**
     * Request code for the settings screen; onActivityResult matches results against it.
     */
    private final int mRequestCode = 10001;
    
    /**
     * Handler for the edit button, wired only in preview mode with ALLOWEDIT; sends the canvas id
     * and the title currently on screen to the settings screen and waits for its result under
     * mRequestCode.
     */
    private View.OnClickListener settingListener = new View.OnClickListener() {			
        @Override
        public void onClick(View v) {
            TextView titleView = (TextView)findViewById(R.id.title);
            String canvasID = getCanvasIDFromIntent();
            String title = titleView.getText().toString();
            
            Intent intent = new Intent();
            intent.setClass(v.getContext(), GallerySettingActivity.class);
            // The key here is the literal canvasid, while this screen reads its own id under the
            // key named by R.string.extra_canvasID.
            intent.putExtra("canvasid", canvasID);
            intent.putExtra("canvasTitle", title);
            startActivityForResult(intent, mRequestCode);
        }
    };
    
    /**
     * Handler for the create button: a preview only closes, while the full arrange view opens the
     * galleries list and then finishes itself so it is not left beneath it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
             
            boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);
            if (isPreview) {
                finish();
            } else {
                intent.setClass(getApplicationContext(), MyGalleriesActivity.class);
                startActivity(intent);
                finish();
            }
        }       
    };
    
    /**
     * Receives the callbacks of each task started by executeTask; every callback looks its views
     * up again by id, so the content view set in onCreate must exist before a task runs.
     */
    private LoadPreviewData.SimpleLoadNewCollageListener listener = new LoadPreviewData.SimpleLoadNewCollageListener()
    {
        private ProgressDialog dialog;
        
        private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        
        private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry dismisses the error dialog and then starts a new task through executeTask
                // with the same canvas id and size.
                dialog.dismiss();
                executeTask();
            }
        };
        
        @Override
        public void onProgressUpdate(ArrayList<PhotoInfo> collages) {
            SquareCollagePreviewView photoArrangeView = (SquareCollagePreviewView) findViewById(R.id.canvas);
            // Each progress step hands the photo list received so far to the canvas view.
            photoArrangeView.setCollagesData(collages);
        }

        @Override
        public void onReceivedResult(ArrayList<PhotoInfo> collages) {
            Log.d("SylaRen - ArrangeActivity", "onReceivedResult: collages:");
        }

        @Override
        public void onReceivedError(String message) {
            Log.d("SylaRen - ArrangeActivity", "onReceivedError: message:");
            AlertDialog.Builder builder = new AlertDialog.Builder(CollagePreviewActivity.this);
            builder.setTitle("Error")
                    .setMessage(message)
                    .setNegativeButton(R.string.CANCEL, negativeListener)
                    .setPositiveButton(R.string.RETRY, positiveListener)
                    .show();

        }

        @Override
        public void onPrepareExecution() {
        }

        @Override
        public void onUpdateTitleDescription(String title, String description) {
            SquareCollagePreviewView photoArrangeView = (SquareCollagePreviewView) findViewById(R.id.canvas);
            TextView titleView = (TextView)findViewById(R.id.title);
            TextView descriptionView = (TextView)findViewById(R.id.description);
            // An empty title leaves both title and description untouched, even when a description
            // was sent.
            if (!title.equals("")) {
                titleView.setText(title);
                descriptionView.setText(description);
            }
            // When no description is showing, the canvas is anchored directly below the title.
            if (descriptionView.getText().equals("") || null == descriptionView.getText()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoArrangeView.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.title);
                photoArrangeView.setLayoutParams(params);
            }            
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // PREVIEWONLY selects the collage_preview layout; ALLOWEDIT is read in every case but only
        // matters there, where it either wires and shows the edit button or hides it with GONE.
        boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);
        boolean allowEdit = getIntent().getBooleanExtra("ALLOWEDIT", false);
        if (isPreview) {
            setContentView(R.layout.collage_preview);
            if (allowEdit) {
                Button btnEdit = (Button)findViewById(R.id.btnEdit);
                btnEdit.setOnClickListener(settingListener);
                btnEdit.setVisibility(View.VISIBLE);
            } else {
                Button btnEdit = (Button)findViewById(R.id.btnEdit);
                btnEdit.setVisibility(View.GONE);
            }
        } else 
            setContentView(R.layout.arrange_preview);
        
        // The load starts only after setContentView, since its callbacks find the canvas, title
        // and description views in the layout chosen above.
        this.executeTask();
        
        this.loadGoogleAds();
        
        // Both layouts must contain btnCreate, because it is looked up in either mode.
        Button btnCreate = (Button)findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(clickListener);
    }
    
    /**
     * Reads the canvas id under the key named by R.string.extra_canvasID; with no such extra the
     * result is an empty string, which is then sent on to the service and the settings screen as
     * is.
     */
    private String getCanvasIDFromIntent()
    {
        Intent intent = this.getIntent();        
        String canvasID = "";
        String canvasExtra = getResources().getString(R.string.extra_canvasID);
        if (intent.hasExtra(canvasExtra)) {
            canvasID = intent.getStringExtra(canvasExtra);
            Log.i("===========", " canvasID = " + canvasID);
        }
        
        return canvasID;
    }

    private void executeTask()
    {
        String canvasID = getCanvasIDFromIntent();
        
        String url = getString(R.string.WS_URL);
        String namespace = getString(R.string.WS_NAMESPACE);
        String method = getString(R.string.WS_ARRANGE_DATA_METHOD);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("canvasid", canvasID);
        // Width and height are fixed at 630 each, so the requested layout is always square.
        params.put("width", "630");
        params.put("height", "630");
        
        LoadPreviewData task = new LoadPreviewData(this, url, namespace, method, params, LoadPreviewData.DataType.COLLAGE);
        // Caching under the name preview is switched on before the listener is set and the task
        // executed with an empty PhotoInfo list as its input.
        task.enableCacheFile(true, "preview");
        task.setListener(listener);
        task.execute(new ArrayList<PhotoInfo>());
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // The super call runs first so CommonActivity forwards every result, whatever its request
        // code, to the Facebook lifecycle helper.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case mRequestCode:
                if (resultCode == RESULT_OK) {
                    // The header changes only when both new values come back; an empty description
                    // hides its view and anchors the canvas below the title, while any other value
                    // shows it and anchors the canvas below the description.
                    if (data.hasExtra("NEWTITLE") && data.hasExtra("NEWDESCRIPTION")) {
                        SquareCollagePreviewView photoArrangeView = (SquareCollagePreviewView) findViewById(R.id.canvas);
                        TextView titleView = (TextView)findViewById(R.id.title);
                        TextView descriptionView = (TextView)findViewById(R.id.description);
                        titleView.setText(data.getStringExtra("NEWTITLE"));
                        if (!data.getStringExtra("NEWDESCRIPTION").equals("")) {
                            descriptionView.setVisibility(View.VISIBLE);
                            descriptionView.setText(data.getStringExtra("NEWDESCRIPTION"));
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoArrangeView.getLayoutParams();
                            params.addRule(RelativeLayout.BELOW, R.id.description);
                            photoArrangeView.setLayoutParams(params);
                        } else {                        
                            descriptionView.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photoArrangeView.getLayoutParams();
                            params.addRule(RelativeLayout.BELOW, R.id.title);
                            photoArrangeView.setLayoutParams(params);
                        }
                    }
                    // Check for deleted event
                    Intent cidIntent = new Intent();
                    // The canvas id is merged into the returned data and that data becomes this
                    // screen's result, so the caller learns which canvas the settings referred to.
                    cidIntent.putExtra("CANVASID", getCanvasIDFromIntent());
                    data.putExtras(cidIntent);
                    setResult(RESULT_OK, data);
                    // CANVASID is present here after the merge, so this screen closes exactly when
                    // the settings result carries DELETED set to true; otherwise it stays open
                    // with its result already set.
                    if (resultCode == RESULT_OK && data.hasExtra("CANVASID") && data.hasExtra("DELETED") && data.getBooleanExtra("DELETED", false)) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common_menu, menu);
        return true;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 7 the framework does not route Back to onBackPressed, so it is called
        // by hand for the first, non-repeated press, and the press is consumed.
        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() < android.os.Build.VERSION_CODES.ECLAIR_MR1 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Back leaves only a preview; in the full arrange view the press is ignored, so the create
     * button is the way out.
     */
    public void onBackPressed(){
        boolean isPreview = getIntent().getBooleanExtra("PREVIEWONLY", false);
        if (isPreview)
            super.onBackPressed();
    }
}
