package com.sylaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.sylaren.android.R;
import com.sylaren.data.GalleryData;
import com.sylaren.data.GridData;
import com.sylaren.data.PhotoInfo;
import com.sylaren.data.types.GalleryInfo;
import com.sylaren.data.types.GalleryList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GalleryList Factory 
 *
 */
public class GalleryListFactory {
	private static final String TAG_CANVASID = "canvasID";
	private static final String TAG_TITLE = "title";
	private static final String TAG_URL = "fullURL";
	
	/**
	 * default image
	 */
	private Bitmap mDefaultImage = null;

	public GalleryListFactory()
	{
		mDefaultImage = null;
	}
	public GalleryListFactory(Bitmap defaultImage) {
		mDefaultImage = defaultImage;
	}

	/**
	 * to create a collage list from JSONObject
	 * @param gallery - collage list to add from json
	 * @param jsonArray - json resource
	 */
	public void CreateGalleryGridFromJson(Context ctx, ArrayList<PhotoInfo> gallery, JSONArray jsonArray) {
		// Replaces the list's contents; if parsing fails partway, the entries added so far stay in
		// the list and the method throws.
		gallery.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				PhotoInfo photoData = new PhotoInfo();
				JSONObject c = jsonArray.getJSONObject(i);		
				// JSON keys come from string resources, so a key renamed on the server is changed
				// in resources, not here. Every key is required: getString throws when one is
				// missing.
				photoData.setUrl(c.getString(ctx.getResources().getString(R.string.WS_GRID_FULLURL)));
				photoData.setTitle(c.getString(ctx.getResources().getString(R.string.WS_TITLE)));
				photoData.setDescription(c.getString(ctx.getResources().getString(R.string.WS_DESCRIPTION)));
				photoData.setCanvasTitle(c.getString(ctx.getResources().getString(R.string.WS_CANVAS_TITLE)));
				photoData.setCanvasDescription(c.getString(ctx.getResources().getString(R.string.WS_CANVAS_DESCRIPTION)));
				photoData.setThumbnailURL(c.getString(ctx.getResources().getString(R.string.WS_THUMBNAIL_URL)));
				gallery.add(photoData);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
			// The JSONException is wrapped without its cause or message, so callers only see a
			// bare RuntimeException; the stack trace appears only in the printed log.
			throw new RuntimeException();
		}
	}
	
	/**
	 * to create a collage list from JSONObject
	 * @param gallery - collage list to add from json
	 * @param jsonArray - json resource
	 */
	public void CreateGridDataFromJson(Context ctx, ArrayList<GridData> gallery, JSONArray jsonArray) {
		// Same parsing as CreateGalleryGridFromJson, filling GridData instead of PhotoInfo; the
		// keys and required fields must be kept in step with it.
		gallery.clear();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				GridData photoData = new GridData();
				JSONObject c = jsonArray.getJSONObject(i);
				photoData.setUrl(c.getString(ctx.getResources().getString(R.string.WS_GRID_FULLURL)));				
				photoData.setTitle(c.getString(ctx.getResources().getString(R.string.WS_TITLE)));			
				photoData.setDescription(c.getString(ctx.getResources().getString(R.string.WS_DESCRIPTION)));				
				photoData.setCanvasTitle(c.getString(ctx.getResources().getString(R.string.WS_CANVAS_TITLE)));					
				photoData.setCanvasDescription(c.getString(ctx.getResources().getString(R.string.WS_CANVAS_DESCRIPTION)));
				photoData.setThumbnailURL(c.getString(ctx.getResources().getString(R.string.WS_THUMBNAIL_URL)));					
				gallery.add(photoData);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	
	/**
	 * to create a set of photos from jsonarray
	 * @param gallery - collage list to add from json
	 * @param jsonArray - json resource
	 */
	public void CreateGalleryNewCollageFromJson(Context ctx, ArrayList<PhotoInfo> gallery, JSONArray jsonArray) {
		gallery.clear();
		try {			
			for (int i = 0; i < jsonArray.length(); i++) {
				PhotoInfo pinfo = new PhotoInfo();
				JSONObject c = jsonArray.getJSONObject(i);
				pinfo.setUrl(c.getString(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_FULLURL)));
				// The six values fill a 3x3 affine matrix; M12 and M21 are .NET's, as PhotoInfo writes
				// them (M12 is Android's MSKEW_Y, M21 its MSKEW_X), e.g. M11=2, M12=0, OFFSETX=10,
				// M21=0, M22=2, OFFSETY=5 scales by 2 and moves by (10,5).
				float[] values = new float[9];
		    	values[0] = (float) c.getDouble(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_M11));
		    	values[1] = (float) c.getDouble(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_M21));
		    	values[2] = (float) c.getDouble(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_OFFSETX));
		    	values[3] = (float) c.getDouble(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_M12));
		    	values[4] = (float) c.getDouble(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_M22));
		    	values[5] = (float) c.getDouble(ctx.getResources().getString(R.string.WS_ARRANGE_COLLAGE_OFFSETY));
		    	// The bottom row is fixed at 0, 0, 1, so no perspective term is read from the
		    	// JSON.
		    	values[6] = 0;
		    	values[7] = 0;
		    	values[8] = 1.0f;
		    	Matrix m = new Matrix();
		    	m.setValues(values);
				pinfo.setMatrix(m);
				pinfo.setTitle(c.getString(ctx.getResources().getString(R.string.WS_TITLE)));
				pinfo.setDescription(c.getString(ctx.getResources().getString(R.string.WS_DESCRIPTION)));
				pinfo.setCanvasTitle(c.getString(ctx.getResources().getString(R.string.WS_CANVAS_TITLE)));	
				pinfo.setCanvasDescription(c.getString(ctx.getResources().getString(R.string.WS_CANVAS_DESCRIPTION)));
				// The index records the item's position in the JSON array, which keeps the
				// original order even if the list is sorted later.
				pinfo.setIndex(i);
				gallery.add(pinfo);				
			}		
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}
	
	/**
	 * to create a collage list from JSONArray
	 * @param gallery - collage list to add from json
	 * @param jsonArray - json resource
	 */ 
	public void CreateGalleryFromJson(GalleryList gallery, JSONArray jsonArray) 
	{
		System.out.println("GalleryListFactory: CreateGalleryFromJson");
		// A null list or inner list is ignored silently, while a null jsonArray still throws a
		// NullPointerException here, outside the try.
		if (null == gallery ||
			null == gallery.Gallery) {
			return;
		}
		
		gallery.Gallery.clear();
			
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				GalleryInfo gInfo = new GalleryInfo();
				JSONObject c = jsonArray.getJSONObject(i);
				gInfo.setURL(c.getString(TAG_URL));
				// canvasID is read as a long and narrowed to int, so values above the int range
				// wrap.
				gInfo.setCanvasID((int)c.getLong(TAG_CANVASID));
				// Every entry shares the same default bitmap, which may be null when the
				// no-argument constructor is used.
				gInfo.setImage(mDefaultImage);
				gInfo.LoadTitle(c.getString(TAG_TITLE));
				gallery.Gallery.add(gInfo);
			}
			
			System.out.println("GalleryListFactory: json parsing finished");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GalleryListFactory: CreateGalleryFromJson", String.valueOf(e.getMessage()));
			// LoadGalleryListData then leaves the list unloaded, so a later run fetches it again.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * to fill in collage details from JSONObject
	 * @param gallery - collage to update from json
	 * @param jsonObj - json resource
	 */
	public void CreateGalleryFromJson(GalleryData gallery, JSONObject jsonObj) 
	{
		System.out.println("GalleryListFactory: CreateGalleryFromJson");
		try {	
				// Fields are set one by one, so a missing key leaves the earlier fields updated
				// and the later ones unchanged.
				gallery.setTitle(jsonObj.getString("canvasTitle"));
				gallery.setDescription(jsonObj.getString("canvasDescription"));
				gallery.setCategory(jsonObj.getString("category"));
				gallery.setPrivacy(jsonObj.getString("privacy"));										
			System.out.println("GalleryListFactory: json parsing finished");
		} catch (Exception e) {
			e.printStackTrace();
			// Log.e throws on a null message, and some exceptions have no message, so it goes as
			// text.
			Log.e("GalleryListFactory: CreateGalleryFromJson", String.valueOf(e.getMessage()));
			// LoadGalleryDetail drops the half-updated gallery and reports the error.
			throw new RuntimeException(e);
		}
	}
}
