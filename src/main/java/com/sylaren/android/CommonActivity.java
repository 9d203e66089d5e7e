/*
 * Base activity for the app's screens that sets the window chrome, owns a FacebookAdapter2 and
 * supplies a shared options menu, connectivity checks and alert dialogs. onCreate picks a window
 * feature from the screen_type resource before any content exists, records the app files directory
 * in a static field and creates the Facebook adapter. The adapter's lifecycle helper then gets
 * onCreate, onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult forwarded. The
 * login entry is retitled on each menu preparation from the session state, and selection tells
 * login from logout by that title text.
 */
package com.sylaren.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sylaren.facebook.FacebookAdapter2;
import com.sylaren.utils.FacebookCallback;
import com.sylaren.utils.MessageWS;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CommonActivity extends FragmentActivity{
    /**
     * Facebook object for authentication
     */
    protected FacebookAdapter2 facebook;
    /**
     * Destination of the home, login and logout navigation; a subclass can assign another activity
     * class.
     */
    protected Class<?> HomeActivity = SylaRenEntry.class;
    public FacebookAdapter2 getFacebook() { return facebook; }
    /**
     * Set in each onCreate to the absolute path of the app files directory; it stays empty until
     * the first such activity is created.
     */
    public static String APPLICATION_DIRECTORY = "";
    
    /**
     * Only for one specific package name does this check whether another package is installed:
     * getApplicationInfo throws NameNotFoundException when it is absent, giving false. For every
     * other package name the result is true.
     */
    public boolean checkFlashInstalled()
    {
        String pkgName = getPackageName();
        Log.w("Package name = ", pkgName);
        if (pkgName.equals("com.photocarousel.android")) {
            try {
                ApplicationInfo flashPlayer = getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
                if (flashPlayer!=null)
                    return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return false;
        } else
            return true;	
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_item_login);

        // Relies on facebook having been created in onCreate; the title set here is the text
        // onOptionsItemSelected later compares against.
        if (facebook.isOpened(this))
            item.setTitle("Logout from facebook");
        else
            item.setTitle("Login to facebook");

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Packages whose name ends in "sylaren.com" get their own menu; all others share
        // common_menu.
        if (this.getPackageName().endsWith("sylaren.com"))
            inflater.inflate(R.menu.showapp_menu, menu);
        else
            inflater.inflate(R.menu.common_menu, menu);
        return true;
    }
    
    /**
     * Dialog ids handled by onCreateDialog below.
     */
    protected static final int MAINTENANCE = 10000;
    protected static final int INTERNETFAILURE = 10001;
    
    /**
     * Returns false in every case.
     */
    public boolean checkFacebookAuthorized()
    {            
        return false;
    }    
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        
        // The Facebook branches match on the item title rather than its id, so the titles must
        // stay identical to those set in onPrepareOptionsMenu. With a session open, the entry logs
        // out and returns to HomeActivity with CLEAR_TOP, which removes the activities above an
        // existing instance of it.
        if (facebook.isOpened(this) && 
                (item.getTitle().equals("Logout from facebook") || item.getTitle().equals("Login to facebook"))
        ) {
            facebook.logout(this);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, HomeActivity);
            startActivity(intent);
            System.gc();
        } else if (!facebook.isOpened(this) && 
                (item.getTitle().equals("Logout from facebook") || item.getTitle().equals("Login to facebook"))
        ) {
            
            // With no session, the entry starts authentication; only success navigates home, and
            // cancelling leaves the user on the current screen.
            facebook.authenticate(new FacebookCallback(){
                    @Override
                    public void resultingAction() {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(CommonActivity.this, HomeActivity);
                        startActivity(intent);
                    }

                    @Override
                    public void resultingCancelled() {
                    }                
            });
        } else if (item.getItemId() == R.id.menu_item_help){
            Intent intent = new Intent();
            intent.setClass(this, HelpActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_item_home){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, HomeActivity);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_item_exit){
            // Exit finishes this activity and reports the item as not handled; every other branch
            // except the fallback reports it as handled.
            finish();
            handled = false;
        } else
            handled = super.onOptionsItemSelected(item);
        
        return handled;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also goes to the Facebook lifecycle helper so a login flow started from any
        // subclass can complete.
        facebook.getLifecycleHelper().onActivityResult(requestCode, resultCode, data);
    }

    protected void hideKeyboard(View v) {
        InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(
            Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        inputMgr.hideSoftInputFromWindow(v.getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public boolean checkInternetAvailability() {
        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; the true case also
        // covers a connection still being set up.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // Check here if the networkInfo is null otherwise we would get nullpointerexceptions in the next step
        if (networkInfo == null) {
            return false;
        } else if (networkInfo.isConnectedOrConnecting() == true) {
            // Either we are on wifi or we are online
            Log.w("DIALOG", "Executed " + networkInfo.isConnectedOrConnecting());
            return true;
        } else {
            return false;
        }
    }
    
    public boolean checkTSOnline() {
        
        // Once the current time is past this fixed calendar point, the method returns true without
        // a network call; before it, MessageWS decides.
        Calendar datecheck = new GregorianCalendar(2011, 9, 2); // year month day                
        Calendar now = GregorianCalendar.getInstance();
        
        if (datecheck.before(now)) {
            return true;
        } else {      
            MessageWS service = new MessageWS(this); 
            return service.checkIsTSOnline();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        LayoutInflater inflater;
        View layout;
        TextView content;
        AlertDialog.Builder builder;

        // Both dialogs inflate alertdialoglayout and differ only in title and message text; any
        // other id falls through and returns null.
        switch (id) {
            case MAINTENANCE:
                inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(R.layout.alertdialoglayout, null);
                content = (TextView) layout.findViewById(R.id.textView1);
                builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                dialog = builder.create();
                dialog.setTitle("Sorry back soon");
                content.setText(getString(R.string.ALERT_SYLAREN_MAINTANENCE));
                // The single neutral OK button only dismisses the dialog.
                dialog.setButton(Dialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                    case Dialog.BUTTON_NEUTRAL:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                break;

            case INTERNETFAILURE:
                inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(R.layout.alertdialoglayout, null);
                content = (TextView) layout.findViewById(R.id.textView1);
                builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                dialog = builder.create();
                dialog.setTitle("Alert");
                content.setText(getString(R.string.ALERT_INTERNET_UNAVAILABLE));
                dialog.setButton(Dialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                    case Dialog.BUTTON_NEUTRAL:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                break;

        }


        return dialog;
    }
    
    public void loadGoogleAds()
    {
        
    }
    
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
        // requestFeature has to run before any content view is set, so the window is configured
        // ahead of super.onCreate and of the subclass's setContentView. Phones lose the title bar,
        // tablets on Ice Cream Sandwich or later get a shown action bar, and older tablets lose
        // the title bar too.
        if (this.getResources().getString(R.string.screen_type).equals("phone")) {
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                Log.w("ACTIONBAR", "PHONE" );
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                Log.w("ACTIONBAR", "TABLET" );
                getActionBar().show();
        } else
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        
        APPLICATION_DIRECTORY = this.getFilesDir().getAbsolutePath();
 
        // The adapter exists only from here on, and the menu, result and lifecycle methods of this
        // class all dereference it, so subclasses must call super.onCreate before using them.
        facebook = new FacebookAdapter2(this);
        facebook.getLifecycleHelper().onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The adapter's own onResume runs before its lifecycle helper's.
        facebook.onResume();
        facebook.getLifecycleHelper().onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        facebook.getLifecycleHelper().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebook.getLifecycleHelper().onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebook.getLifecycleHelper().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
}
