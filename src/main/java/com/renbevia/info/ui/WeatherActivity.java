/*
 * Weather screen for a city name passed in as an extra, with the forecast itself shown by a
 * WeatherFragment. The title bar offers back, share, which builds its text from the fragment's
 * loaded weather, and city selection, which opens WeatherCitySelectActivity. An OK result carrying
 * a city saves its name under "location", updates the title and asks the fragment to load that
 * city's url. Back first closes the fragment's popup if it is open.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.renbevia.app.AppContext;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.ToastUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.bean.Weather;
import com.renbevia.info.module.dbcache.WeatherCitySelectDBField;
import com.renbevia.info.ui.fragment.WeatherFragment;
import com.renbevia.info.utils.ShareHelper;
import com.renbevia.widget.TitleButtonType;
import com.renbevia.widget.TitleView;

/**
 * 天气预报
 */
public class WeatherActivity extends KFragmentActivity implements
		View.OnClickListener {

	/**
	 * 标题栏
	 */
	private TitleView titleView = null;

	/**
	 * 显示天气的内容
	 */
	private WeatherFragment weatherFragment = null;

	/**
	 * City from the intent, replaced when a city is chosen.
	 */
	private String cityName = null;

	public static void start(Activity activity, String name) {
		Intent intent = new Intent(activity, WeatherActivity.class);
		intent.putExtra("extra_data", name);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int themeId = AppContext.getInstance().getSettings()
				.getInt("theme_id", -1);

		// -1 means no theme was stored; the theme is applied before super.onCreate and
		// setContentView so the layout uses it.
		if (-1 != themeId) {
			setTheme(themeId);
		}

		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);

		/** 绑定控件 **/
		titleView = (TitleView) ViewUtils.findView(this, R.id.weather_titleview);
		titleView.setOnClickListener(this);
		titleView.getTitle().setGravity(Gravity.CENTER);
		titleView.getButton(TitleButtonType.MENU_2).setVisibility(View.VISIBLE);

		cityName = getIntent().getStringExtra("extra_data");
		// A null name shows as an empty title, but the fragment gets the raw cityName.
		String name = TextUtils.isEmpty(cityName) ? "" : cityName;

		titleView.setTitleText(name);

		// 设置主体内容
		weatherFragment = WeatherFragment.newInstance(cityName);
		replaceFragment(R.id.weather_content, weatherFragment);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (com.renbevia.app.R.id.titleView_home == v.getId()) {
			// 返回
			finish();
		} else if (com.renbevia.app.R.id.titleView_menu == v.getId()) {
			// 分享

			Weather weather = weatherFragment.getWeather();
			// Sharing is refused with a message until the fragment has weather info loaded.
			if (weather == null || weather.weatherinfo == null) {
				ToastUtils.show(R.string.msg_weather_share);
				return;
			}
			// Joins city, temp1 and weather1 with single spaces.
			String text = weather.weatherinfo.city + " "
					+ weather.weatherinfo.temp1 + " "
					+ weather.weatherinfo.weather1;

			new ShareHelper(this, text, weatherFragment.getImagePath());

			new ShareHelper(this, weather.weatherinfo.city + "天气", text, null,
					weatherFragment.getImagePath(), null).share();
		} else if (com.renbevia.app.R.id.titleView_menu2 == v.getId()) {
			// 选择城市
			WeatherCitySelectActivity.start(this, cityName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			WeatherCitySelectDBField city = (WeatherCitySelectDBField) data
					.getSerializableExtra("extra_data1");
			// commit writes the setting synchronously before the title and fragment are updated.
			app.getSettings()
					.edit()
					.putString("location", city.name)
					.commit();
			cityName = city.name;
			titleView.setTitleText(cityName);
			weatherFragment.loadWeather(city.url);
		}
	}

	@Override
	public void onBackPressed() {
		// After closing the popup the default back handling still runs, so one press closes both
		// the popup and the screen.
		if (weatherFragment.popup != null && weatherFragment.popup.isShowing()) {
			weatherFragment.popup.dismiss();
		}
		super.onBackPressed();
	}
}
