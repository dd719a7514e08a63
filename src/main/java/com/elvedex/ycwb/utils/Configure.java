/*
 * Reads the screen's pixel width, height and density into static fields once, and sorts the width
 * into one of three screen levels. Later init calls skip the lookup while all three values are
 * non-zero.
 */
package com.elvedex.ycwb.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Configure {
	
	public static int screenHeight = 0;
	
	public static int screenWidth = 0;
	
	public static float screenDensity = 0;
	
	public static int screenLevel = 0;
	
	public static class ScreenInfo{
		public static final int SCREEN_LOW = 320;
		public static final int SCREEN_MEDIUM = 480;
		public static final int SCREEN_HIGH = 720;		
	}
	
	
	public static void init(Activity context){
		if(screenDensity == 0 || screenWidth == 0 || screenHeight == 0){
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
			// For example, a 600 px width is over 320 and 480, so it gets level 720; any width
			// above 720 also gets 720.
			if(screenWidth <= ScreenInfo.SCREEN_LOW){
				screenLevel = ScreenInfo.SCREEN_LOW;
			}else if(screenWidth <= ScreenInfo.SCREEN_MEDIUM){
				screenLevel = ScreenInfo.SCREEN_MEDIUM;
			}else if(screenWidth <= ScreenInfo.SCREEN_HIGH){
				screenLevel = ScreenInfo.SCREEN_HIGH;
			}else{
				screenLevel = ScreenInfo.SCREEN_HIGH;
			}
		}
	}
}
