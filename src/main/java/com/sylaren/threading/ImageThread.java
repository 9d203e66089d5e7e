/*
 * Loads the bytes of one image on a background thread and posts them to an ImageHandler. The image
 * is either a micro thumbnail read from MediaStore by its native id, or the raw response body
 * fetched over HTTP from a URL. run picks the source, and the result goes out under "IMAGE", or as
 * "EXPIRED" if setExpired(true) was called before loading ended. setHandler has to be called
 * before start; with no handler, the result is dropped.
 */
package com.sylaren.threading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.sylaren.threading.handler.ImageHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageThread extends Thread 
{
	private String mURL;
	private Long mNativeID;
	/**
	 * Volatile so that a flag set from another thread is seen here. It is checked only after the
	 * load, so expiring replaces the result but does not stop the work.
	 */
	private volatile boolean mExpired = false;
	private ImageHandler mHandle;
	private Context mContext;
	
	/**
	 * mURL stays null here, so run takes the id path.
	 */
	public ImageThread(Context context, Long nativeID)
	{
		this.mNativeID = nativeID;
		this.mContext = context;
	}
	
	public ImageThread(String URL)
	{
		this.mURL = URL;
	}
	
	public boolean isExpired() 
	{
		return mExpired;
	}

	public void setExpired(boolean expired) 
	{
		this.mExpired = expired;
	}

	public String getURL() 
	{
		return mURL;
	}

	public void setURL(String URL) 
	{
		this.mURL = URL;
	}

	public void setHandler(ImageHandler handler)
	{
		this.mHandle = handler;
	}
	
	public void run()
	{
		// A null or empty URL means the image comes from the media store by id.
		if(this.mURL == null || this.mURL.equals(""))
			loadingImageFromID();
		else
			loadingImageFromURL();
	}
	
	private void loadingImageFromID()
	{
		// The returned bitmap is null when the image has no thumbnail.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.mContext.getContentResolver(), this.mNativeID, MediaStore.Images.Thumbnails.MICRO_KIND, 
				     new BitmapFactory.Options());
        if(!mExpired)
    	{
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		// PNG is lossless, so the quality value 0 is ignored. An image without a thumbnail
    		// sends no bytes, which the handler shows as no bitmap.
    		if(bitmap != null)
    			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
    		byte[] bitmapdata = bos.toByteArray();
    		
    		Message msg = new Message();
    		Bundle bundle = new Bundle();
    		bundle.putByteArray("IMAGE", bitmapdata);
    		msg.setData(bundle);
    		if(mHandle != null)
    			mHandle.sendMessage(msg);
    	}
    	else
    	{
    		Message msg = new Message();
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("EXPIRED", true);
    		msg.setData(bundle);
    		if(mHandle != null)
    			mHandle.sendMessage(msg);
    	}
	}
	
	private void loadingImageFromURL()
	{
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(this.mURL);
            conn= (HttpURLConnection)url.openConnection();           
            conn.setDoInput(true);
            conn.connect();
            
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            // The body is read in 16 KB chunks until read returns -1, so the whole image is held
            // in memory before sending.
            byte[] data = new byte[16384];

            while ((nRead = is.read(data, 0, data.length)) != -1) {
              buffer.write(data, 0, nRead);
            }                      
            buffer.flush();
            
            // Checked only once the download has finished.
            if(!mExpired)
        	{
        		Message msg = new Message();
        		Bundle bundle = new Bundle();
        		bundle.putByteArray("IMAGE", buffer.toByteArray());
        		msg.setData(bundle);
        		if(mHandle != null)
        			mHandle.sendMessage(msg);
        	}
        	else
        	{
        		Message msg = new Message();
        		Bundle bundle = new Bundle();
        		bundle.putBoolean("EXPIRED", true);
        		msg.setData(bundle);
        		if(mHandle != null)
        			mHandle.sendMessage(msg);
        	}
		}
		catch (MalformedURLException e)
		{
			// A malformed URL or an I/O failure sends no message at all, so the handler's view is
			// left unchanged.
			Log.w("Image", e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			Log.w("Image", e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path. conn is still null only when creating the URL or opening the
			// connection threw.
			if(conn != null)
				conn.disconnect();
		}
	}
}
