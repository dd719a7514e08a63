/*
 * Base for list adapters that show icons: it takes the application's shared image worker and, when
 * the subtitle picture flag is set, loads the default bitmap from the disk cache.
 */
package com.elvedex.ycwb.adapter;

import android.graphics.Bitmap;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.Programs;

import java.util.List;

public abstract  class IconListAdapter<T> extends GenericListAdapter<T> {
	
	protected ImageWorker imageWorker;
	
	protected Bitmap defaultBitmap;

	public IconListAdapter( List<T> list ,
            Programs<T>.SubTitlePic subtitlepic) {
		super(list );
		imageWorker = MaxTApplication.getInstance().getImageWorker();
		if( subtitlepic!=null && subtitlepic.flag ){
			defaultBitmap = imageWorker.getImageCache().getBitmapFromDiskCache(subtitlepic.pic);
			// A cache miss falls back to the app-wide default picture.
			if( defaultBitmap == null ){
				defaultBitmap = MaxTApplication.supTitlePic;
			}
		}else{
			defaultBitmap = MaxTApplication.supTitlePic;
		}
	}
	
}
