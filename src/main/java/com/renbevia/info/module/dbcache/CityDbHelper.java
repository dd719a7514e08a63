/*
 * A single ORMLite helper per process for the city table. The table is created when the database
 * file is first made; query searches the table, and replaceAll refills it from a downloaded list.
 */
package com.renbevia.info.module.dbcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renbevia.app.util.AppLogger;

import java.sql.SQLException;
import java.util.List;

/**
 * 城市列表库(表 city_list,WeatherCitySelectDBField)
 */
public class CityDbHelper extends OrmLiteSqliteOpenHelper {

	private static final String DB_NAME = "weather_city.db";
	private static final int DB_VERSION = 1;

	private static CityDbHelper instance = null;

	/**
	 * synchronized so that two threads cannot each create a helper. Only the application context
	 * is kept, so the static instance never holds on to an Activity.
	 */
	public static synchronized CityDbHelper getInstance(Context context) {
		if (null == instance) {
			instance = new CityDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private CityDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		try {
			// A failure here is only logged and not rethrown.
			TableUtils.createTable(cs, WeatherCitySelectDBField.class);
		} catch (SQLException e) {
			AppLogger.e("create city_list: " + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
	}

	public Dao<WeatherCitySelectDBField, Integer> cities() throws SQLException {
		return getDao(WeatherCitySelectDBField.class);
	}

	/** 按名称、拼音或拼音缩写查找;关键字为空时返回全部 */
	public List<WeatherCitySelectDBField> query(String key) throws SQLException {
		// A null key and an empty key both return every row.
		if (null == key || key.length() == 0) {
			return cities().queryForAll();
		}
		// For example, the key "bei" becomes %bei% and matches any row whose CITYNAME, PYNAME or
		// PYSHORT column contains it; the three conditions are joined with OR.
		String like = "%" + key + "%";
		return cities().queryBuilder().where().like(WeatherCitySelectDBField.CITYNAME, like).or()
				.like(WeatherCitySelectDBField.PYNAME, like).or()
				.like(WeatherCitySelectDBField.PYSHORT, like).query();
	}

	/** 以服务器的列表替换库中的城市 */
	public void replaceAll(final List<WeatherCitySelectDBField> list) throws Exception {
		final Dao<WeatherCitySelectDBField, Integer> dao = cities();
		// The table is emptied first and then the rows are created one at a time. If an exception
		// is thrown partway, the table holds only the cities inserted up to that point.
		TableUtils.clearTable(getConnectionSource(), WeatherCitySelectDBField.class);
		for (WeatherCitySelectDBField city : list) {
			dao.create(city);
		}
	}
}
