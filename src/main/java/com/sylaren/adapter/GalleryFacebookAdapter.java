/*
 * Supplies the square thumbnail views for a grid of Facebook photos. On each bind, getView first
 * drops the request still queued under the view's key and marks any live thread of the photo the
 * view last showed as expired. It then either draws the cached bitmap or queues the photo with
 * ImageService and starts that service. The queue key is the gallery queue name plus the view's
 * id. Ids come from a counter that grows only when a view is created, so a recycled view keeps its
 * key. Photos in mSelected, matched by Facebook image id, get an orange background once their
 * bitmap is cached.
 */
package com.sylaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylaren.controls.SquareImageView;
import com.sylaren.data.PhotoData;
import com.sylaren.enumType.ImageServiceIntent;
import com.sylaren.enumType.ImageServiceQueue;
import com.sylaren.service.ImageService;
import com.sylaren.threading.ImageThread;
import com.sylaren.threading.handler.ImageHandler;
import com.sylaren.utils.Global;

import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

public class GalleryFacebookAdapter extends BaseAdapter{
    private int mWidth = 0;
    private ImageHandler.ImageHandlerListener listener = new ImageHandler.ImageHandlerListener() {
        public void onFinished(ImageView view) {
        }
    };

    /**
     * Starts at -1, so the first created view gets id 0, the next gets 1, and so on.
     */
    private int mViewID;
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 before setGallery is called.
     */
    private ArrayList<PhotoData> mList=new ArrayList<PhotoData>();
    private ArrayList<PhotoData> mSelected=new ArrayList<PhotoData>();

    public GalleryFacebookAdapter(Context context, int width) {
        this.mWidth = width;
        this.mContext=context;
        this.mViewID=-1;
    }

    public ArrayList<PhotoData> getGalleries(){
        return mList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show up on the next
     * refresh.
     */
    public void setGallery(ArrayList<PhotoData> list){
        this.mList=list;
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify, so new highlights appear only on the next getView, for example after
     * updateDataChanged.
     */
    public void setSelectedList(ArrayList<PhotoData> selected){
        mSelected=selected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SquareImageView iView;
        if(convertView == null){
            iView=new SquareImageView(mContext);

            float value=0;
            // Converts 4 dp to pixels. At density 2.0 this gives 8.0, so the padding is 8 px on
            // each side.
            value=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4, mContext.getResources().getDisplayMetrics());
            iView.setPadding((int)value, (int)value, (int)value, (int)value);
            iView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            // Increments only for new views, so recycled views never get a fresh id.
            mViewID+=1;
            iView.setId(mViewID);
        }else{
            iView=(SquareImageView)convertView;
        }

        // Drops any request still queued under this view's key from its previous binding before a
        // new one may be added below.
        ImageService.removeQueue(ImageServiceQueue.PHOTO_GALLERY_FACEBOOK.getName()+iView.getId());

        // The tag still holds the PhotoData from the view's previous binding, so its thread is
        // checked before the tag is replaced.
        if(iView.getTag()!=null) {
            PhotoData data = (PhotoData) iView.getTag();
            if (data.getThread() != null) {
                if (data.getThread().isAlive()) {
                    ((ImageThread) data.getThread()).setExpired(true);
                }
            }
        }
        PhotoData photoData= (PhotoData)getItem(position);

        boolean isDuplicated=false;
        int color=Color.WHITE;
        // Linear scan that stops at the first selected photo with the same Facebook image id.
        for(int i=0; i<mSelected.size();i++){
            PhotoData data=mSelected.get(i);
            if(data.getFBImageID().equals(photoData.getFBImageID())){
                isDuplicated=true;
                break;
            }
        }

        // The orange is applied only in the cache-hit branch. A miss always shows grey.
        if(isDuplicated)
            color=Color.rgb(255, 102, 0);

        // Resets the view before the branches so the previous photo's bitmap is not left showing.
        iView.setTag(photoData);
        iView.setBackgroundColor(Color.TRANSPARENT);
        iView.setImageDrawable(null);
        iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //Get Caching

        BitmapLruCache cache=Global.getCacheInstance(mContext);
        // Both the lookup and the fetch use the same Facebook cache name, so this branch draws
        // only from memory.
        if (cache.contains(photoData.getCacheNameOfFacebook())) {
            CacheableBitmapDrawable d = cache.get(photoData.getCacheNameOfFacebook());
            iView.setImageDrawable(d);
            iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iView.setBackgroundColor(color);
            iView.setTag(photoData);

            Log.w("Cache", "Cached Used " + d.getUrl());
        }else{
            iView.setImageDrawable(null);
            iView.setTag((PhotoData) getItem(position));
            iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            //AddQueue
            ImageService.addQueue(ImageServiceQueue.PHOTO_GALLERY_FACEBOOK.getName()+iView.getId(), photoData);
            // One service start per cache miss, carrying the queue type and the photo to load.
            Intent intent = new Intent();
            intent.putExtra(ImageServiceIntent.QUEUE_TYPE.getName(), ImageServiceQueue.PHOTO_GALLERY_FACEBOOK.getName());
            intent.putExtra(ImageServiceIntent.PHOTO_THUMBNAIL_FACEBOOK.getName(), photoData);
            intent.setClass(mContext, ImageService.class);
            mContext.startService(intent);	//Start ImageService

            // Grey placeholder until a bitmap is in the cache and the view is bound again.
            iView.setBackgroundColor(Color.rgb(150, 150, 150));
            iView.setImageDrawable(null);
        }

        try {
            // Sets ImageView's private mCropToPadding through reflection so the center-cropped
            // image is clipped inside the padding. If this fails, the stack trace is printed and
            // the view is returned unclipped.
            Field f1 = ImageView.class.getDeclaredField("mCropToPadding");
            f1.setAccessible(true);
            f1.set(iView, true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return iView;
    }

    /**
     * Triggers a rebind of the visible views, for example after setSelectedList has changed the
     * highlights.
     */
    public void updateDataChanged(){
        super.notifyDataSetChanged();
    }

}
