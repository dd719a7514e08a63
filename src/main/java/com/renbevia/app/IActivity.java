/*
 * Abstract activity base that keeps the application as AppContext, marks itself resumed and
 * reports resume and pause to StatService.
 */
package com.renbevia.app;

import android.content.res.Resources;
import android.os.Bundle;

import com.baidu.mobstat.StatService;

import org.karen.droid.ec.app.EventActivity;

/**
 * Activity基类的抽象
 *
 */
public abstract class IActivity extends EventActivity{

	protected boolean resumed = false;
	
	protected AppContext appContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Throws ClassCastException unless the manifest's application class is AppContext.
		appContext = (AppContext)getApplication();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Cleared only in onDestroy and not in onPause, so it stays true while the activity is
		// paused.
		resumed = true;
		StatService.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		resumed = false;
	}
	
	/**
	 * super返回null时改用Application的Resources
	 */
	@Override
	public Resources getResources() {
		 Resources res = super.getResources();
         // The fallback reads appContext, which is set in onCreate, so it only works after
         // onCreate has run.
         if(res == null) {
                 return appContext.getResources();
         }
		 return res;
     }
	
}
