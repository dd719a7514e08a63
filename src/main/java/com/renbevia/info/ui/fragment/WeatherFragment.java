/*
 * Fetches and shows one city's weather: city name, temperature and conditions. The city comes from
 * the arguments or, if none is given, from the saved "location" setting. Its name is URL-encoded
 * into the info path and fetched in the background. A parsed result with weatherinfo fills the
 * three text views and becomes what getWeather returns.
 */
package com.renbevia.info.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvedex.ycwb.net.HttpFetcher;
import com.renbevia.app.AppContext;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.task.TaskExecutor;
import com.renbevia.info.R;
import com.renbevia.info.bean.Weather;
import com.renbevia.info.utils.UrlUtils;

import java.net.URLEncoder;

/**
 * 天气内容:城市、温度、天气
 */
public class WeatherFragment extends Fragment {

	public static final String PATH = "weather/info.do";

	/** 界面上弹出的窗口(返回键先关闭它) */
	public PopupWindow popup = null;

	private Weather weather = null;
	private String imagePath = null;

	private TextView cityText = null;
	private TextView tempText = null;
	private TextView weatherText = null;

	/**
	 * Arguments are always set here. onActivityCreated reads them without a null check, so create
	 * this fragment through this method.
	 */
	public static WeatherFragment newInstance(String cityName) {
		WeatherFragment fragment = new WeatherFragment();
		Bundle args = new Bundle();
		args.putString("extra_data", cityName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather, container, false);
		cityText = (TextView) view.findViewById(R.id.weather_city);
		tempText = (TextView) view.findViewById(R.id.weather_temp);
		weatherText = (TextView) view.findViewById(R.id.weather_weather);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String name = getArguments().getString("extra_data");
		// 没有指定城市时用上次选择的城市(WeatherActivity 存于 "location")
		if (TextUtils.isEmpty(name)) {
			name = AppContext.getInstance().getSettings().getString("location", null);
		}
		// With neither an argument nor a saved location, nothing is loaded and the views keep
		// their layout text.
		if (!TextUtils.isEmpty(name)) {
			// Example: a city name of "San Jose" becomes weather/info.do?city=San+Jose.
			loadWeather(PATH + "?city=" + URLEncoder.encode(name));
		}
	}

	/**
	 * The path is turned into a full address by UrlUtils.toDataUrl before the task starts.
	 */
	public void loadWeather(String url) {
		TaskExecutor.execute(new WeatherTask(UrlUtils.toDataUrl(url)));
	}

	public Weather getWeather() {
		return weather;
	}

	public String getImagePath() {
		return imagePath;
	}

	private void showWeather(Weather w) {
		// Assigned only here, so getWeather stays null until a load succeeds.
		weather = w;
		cityText.setText(w.weatherinfo.city);
		tempText.setText(w.weatherinfo.temp1);
		weatherText.setText(w.weatherinfo.weather1);
	}

	private class WeatherTask extends AsyncTask<Void, Void, Weather> {
		private final String url;

		WeatherTask(String url) {
			this.url = url;
		}

		@Override
		protected Weather doInBackground(Void... params) {
			// Runs off the UI thread. A null body skips parsing and yields null.
			String json = HttpFetcher.executeGet(url);
			AppLogger.d("weather " + url + ": " + json);
			try {
				// Only runtime exceptions from parsing are caught; a reply that cannot be parsed
				// becomes null.
				return null == json ? null : ShareTextUtils.fromJson(json, Weather.class);
			} catch (RuntimeException e) {
				AppLogger.e("weather: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Weather result) {
			// Results without weatherinfo, or that arrive after the view is gone, are dropped, and
			// the earlier values stay on screen.
			if (null != result && null != result.weatherinfo && null != getView()) {
				showWeather(result);
			}
		}
	}
}
