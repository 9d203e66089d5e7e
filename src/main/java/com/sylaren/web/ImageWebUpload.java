/*
 * Compresses a bitmap to JPEG in memory and posts it as a multipart HTTP request, along with
 * optional user and canvas identifiers and a title and description. It reports whether the
 * server's response body reads as the boolean true. The HTTP client is shut down after every
 * request, whether or not it succeeded. The bitmap is recycled only when the request completes
 * without an exception.
 */
package com.sylaren.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageWebUpload {

	private Context mContext;
	
    public ImageWebUpload(Context context){
    	this.mContext = context;
    } 
    
    @SuppressWarnings("deprecation")
	public boolean send(Bitmap newBitmap, String userid, String canvasid, String targetURL, String filename, String title, String description, Integer rotation) throws Exception{
        // A null bitmap returns false before any compression or network work.
        if (newBitmap == null) {
    		return false;
		}
		
    	//Image content
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	//compress the image with jpeg format
    	newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
    	//convert the byte array for sending the data to server        
    	byte[] imageBytes = baos.toByteArray();
    	Log.w("Byte size"," Total = "+imageBytes.length);       	 
        
        // The JPEG bytes were already copied out by toByteArray, so closing the buffer here does
        // not affect the upload.
        baos.flush();
        baos.close();

        HttpClient httpclient = new DefaultHttpClient(); 
    	HttpPost httppost = new HttpPost(targetURL);
    	String success;
        
        try{
            // The file part is named from filename with .jpg appended, so "photo" is sent as
            // "photo.jpg".
            InputStreamBody body = new InputStreamBody(new ByteArrayInputStream(imageBytes), filename+".jpg");
        	MultipartEntity mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        	mEntity.addPart("user-file", body);
        	
        	// Identifier parts are left out when null or empty. The title and description parts
        	// are always added.
        	if(userid != null && !userid.equals("")){
        		StringBody strBody = new StringBody(userid);
        		mEntity.addPart("FacebookUID", strBody);
        	}
        	
        	if(canvasid != null && !canvasid.equals("")){
        		StringBody strBody = new StringBody(canvasid);
        		mEntity.addPart("canvasID", strBody);
        	}
        	
        	StringBody bodyTitle = new StringBody(title);
        	mEntity.addPart("title", bodyTitle);
        	
        	StringBody bodyDescription = new StringBody(description);
        	mEntity.addPart("description", bodyDescription);

	            httppost.setEntity(mEntity);
	            Log.w("============ file upload ===","Begin Upload");

	            HttpResponse response = httpclient.execute(httppost);

	            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
	            response.getEntity().writeTo(outstream);
	            byte[] responseBody = outstream.toByteArray();

	            Log.w("============ file upload ===", new String(responseBody) + " ========= " + response.getStatusLine());
	            success = new String(responseBody);
			
  	      
        }catch(Exception e){
        	// Any failure while building, sending or reading the request logs the message and
        	// returns false. The finally block still shuts the client down.
        	Log.w("============",e.getMessage());
        	return false;
        }finally{
        	httpclient.getConnectionManager().shutdown();
        }

		// Recycling frees the bitmap's pixels, so callers must not draw it after this method
		// returns normally. On the exception path it is left intact.
		newBitmap.recycle();
        // Boolean.parseBoolean is true only for a body equal to "true", ignoring case. Any other
        // text, such as "1", "OK" or "true" followed by a newline, gives false.
        return Boolean.parseBoolean(success);
    }

}
