/*
 * Creates an account through a web-service call off the main thread and reports the outcome to a
 * listener. The caller sets a listener and then executes the task with one AccountCreationData.
 * doInBackground passes its three fields to MessageWS.createAccount, and it turns every exception
 * into the "-1" sentinel. onPostExecute then sends "-1" to onError and any other string to
 * onSuccess.
 */
package com.sylaren.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sylaren.utils.MessageWS;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * -1 means error
 */
public class AccountCreationTask extends AsyncTask<AccountCreationTask.AccountCreationData, Void, String> {

    /**
     * Holds the values sent to createAccount; only the first element passed to execute is read.
     */
    public static class AccountCreationData {
        public String mID;
        public String mFirstname;
        public String mLastname;
    }

    public interface onAccountCreationListener{
        public void onPreExecute(Object sender);
        public void onProgress(Object sender);
        public void onSuccess(Object sender, String result);
        public void onError(Object sender, String message);
    }

    /**
     * No-op listener that the constructor installs, so the task can call its listener without null
     * checks until setListener replaces it.
     */
    public static class SimpleAccountCreationListener implements onAccountCreationListener {
        @Override
        public void onPreExecute(Object sender) {
        }

        @Override
        public void onProgress(Object sender) {
        }

        @Override
        public void onSuccess(Object sender, String result) {
        }

        @Override
        public void onError(Object sender, String message) {
        }
    }

    private Context mContext;
    private onAccountCreationListener mListener;

    public AccountCreationTask(Context context) {
        mContext = context;
        mListener = new SimpleAccountCreationListener();
    }

    /**
     * Must be called before execute to take effect; passing null makes the later listener calls
     * throw.
     */
    public void setListener(onAccountCreationListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(AccountCreationData... params) {
        // Fires from doInBackground, so the listener receives it on the background thread, not the
        // UI thread.
        mListener.onPreExecute(this);

        MessageWS message = new MessageWS(mContext);
        // Starts at the failure sentinel, so any path that does not complete createAccount returns
        // "-1".
        String result = "-1";

        try {
            result = message.createAccount(
                    params[0].mID,
                    params[0].mFirstname,
                    params[0].mLastname
            );
        }
        catch (IOException e) {
            e.printStackTrace();
            result = "-1";
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            result = "-1";
        }
        catch (Exception e) {
            e.printStackTrace();
            result = "-1";
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only the exact string "-1" counts as failure, and that error carries an empty message;
        // any other web-service result is passed on as success.
        if (result.equals("-1")) {
            mListener.onError(this, "");
        }
        else {
            mListener.onSuccess(this, result);
        }
    }
}
