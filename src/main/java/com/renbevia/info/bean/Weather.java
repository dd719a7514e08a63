/*
 * Maps the weather reply, whose values sit under a nested weatherinfo object; every value,
 * temperatures included, is kept as a string.
 */
package com.renbevia.info.bean;

import java.io.Serializable;

/**
 * 天气(服务器应答 {weatherinfo:{city, temp1, weather1}})
 */
public class Weather implements Serializable {

	private static final long serialVersionUID = 1L;

	public WeatherInfo weatherinfo;

	public static class WeatherInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String city;
		public String cityid;
		public String temp1;
		public String weather1;
	}
}
