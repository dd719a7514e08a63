package com.renbevia.info.module.dbcache;

import java.io.Serializable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "city_list")
public class WeatherCitySelectDBField implements Serializable {

	private static final long serialVersionUID = -460308537070995486L;

	public static final String CITYNAME = "name";
	public static final String PYNAME = "pyName";
	public static final String PYSHORT = "pyShort";
	public static final String PID = "pid";
	public static final String CID = "cid";

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String pyName;

	@DatabaseField
	public String pyShort;

	@DatabaseField
	public String cityX;

	@DatabaseField
	public String cityY;

	@DatabaseField
	public String url;

	/**
	 * pid and cid default to -1, so a row saved without assigning them stores -1 rather than 0.
	 */
	@DatabaseField
	public int pid = -1;

	@DatabaseField
	public int cid = -1;

	@DatabaseField
	public String desc;

	@Override
	public String toString() {
		return "CityDBField [id=" + id + ", name=" + name + ", pyName="
				+ pyName + ", pyShort=" + pyShort + ", cityX=" + cityX
				+ ", cityY=" + cityY + ", url=" + url + ", pid=" + pid
				+ ", cid=" + cid + ", desc=" + desc + "]";
	}

}
