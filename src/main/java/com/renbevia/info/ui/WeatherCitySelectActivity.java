/*
 * Lets the user pick a city. start launches this screen for a result with request code 101 and
 * passes the default city id under "extra_data". onCreate applies the saved theme, sets a centered
 * title and hosts a CityListFragment in cityselect_content. Title clicks either finish the screen
 * or pass to that fragment, and back first closes the fragment's popup.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.renbevia.app.AppContext;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.ui.fragment.CityListFragment;
import com.renbevia.widget.TitleView;

/*
 地区选择界面*/
public class WeatherCitySelectActivity extends KFragmentActivity implements View.OnClickListener{
	private TitleView titleView = null;
	private CityListFragment cityFragment = null;
	
	/**
	 * @param activity 发起选择的Activity
	 * @param defCityID 默认城市ID
	 */
	public static void start(Activity activity, String defCityID) {
		Intent i = new Intent(activity, WeatherCitySelectActivity.class);
		i.putExtra("extra_data", defCityID);
		activity.startActivityForResult(i, 101);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A theme_id of -1 means no theme is saved. setTheme runs before super.onCreate and
		// setContentView so that the inflated views pick up the theme.
		int themeId = AppContext.getInstance().getSettings().getInt("theme_id", -1);
		if(-1 != themeId)  {
			setTheme(themeId);
		}
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weatherselect);
        
        titleView = ViewUtils.findView(this, R.id.cityselect_titleview);
        titleView.setOnClickListener(this);
        titleView.getTitle().setGravity(Gravity.CENTER);
        titleView.setTitleText("选择城市");
        
        cityFragment = CityListFragment.newInstance();
        replaceFragment(R.id.cityselect_content, cityFragment);
	}
	
	@Override
	public void onClick(View v) {
		// ids of the title view's back and second buttons
		if(v.getId() == com.renbevia.app.R.id.titleView_home){
			finish();
		}else if (v.getId() == com.renbevia.app.R.id.titleView_menu) {
			cityFragment.onTitleButtonClick();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (null != cityFragment.popup) {
			if (cityFragment.popup.isShowing()) {
				cityFragment.popup.dismiss();
			}
		}
		// Normal back handling still runs in the same press, so one press both closes the popup
		// and leaves.
		super.onBackPressed();
	}
}
