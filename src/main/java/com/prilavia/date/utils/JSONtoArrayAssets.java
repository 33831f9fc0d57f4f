/*
 * Parses the asset meet_city_config.txt once into a shared instance and answers name lookups by
 * numeric code. The constructor walks the "countries" array, each with optional "provinces" and
 * each of those with optional "cities", into three insertion-ordered maps keyed by int code. The
 * code lookups read only these maps, while the two ByValue methods walk the cached JSON again to
 * list the children of a named country or province.
 */
package com.prilavia.date.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONtoArrayAssets {

	private Context context;
	/**
	 * Stays null if the asset could not be read; the ByValue methods then retry the read.
	 */
	private String countryJson = null;
	private JSONArray jsonArray = null;
	/**
	 * One map per level; a code repeated within a level keeps its first position but takes the
	 * last name.
	 */
	private LinkedHashMap<Integer, String> countryMap = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> cityMap = new LinkedHashMap<Integer, String>();
	private LinkedHashMap<Integer, String> provinceMap = new LinkedHashMap<Integer, String>();

	private String city_assets = "meet_city_config.txt";
	private static JSONtoArrayAssets instance;

	/**
	 * The Context of the first call is kept; later arguments are ignored, and synchronized stops
	 * two threads from each building an instance.
	 */
	public static synchronized JSONtoArrayAssets getInstance(Context context) {
		if (instance == null) {
			instance = new JSONtoArrayAssets(context);
		}
		return instance;
	}

	private JSONtoArrayAssets(Context context) {
		this.context = context;
		initData();
	}

	/**
	 * If reading or parsing fails partway, the error is printed and entries added before it
	 * remain, so lookups may see a partial table.
	 */
	private void initData() {
		try {
			countryJson = loadFromAssert(city_assets);
				JSONObject jsonObject = new JSONObject(countryJson);
				jsonArray = jsonObject.getJSONArray("countries");

				if (jsonArray != null) {
					int countryLength = jsonArray.length();
					for (int i = 0; i < countryLength; i++) {
						JSONObject countryobj = jsonArray.getJSONObject(i);
						String countryId = countryobj.getString("country_code");
						String countryName = countryobj.getString("country_name");

						// Codes are stored as int, so "086" and "86" become the same key 86.
						countryMap.put(Integer.parseInt(countryId), countryName);

						if (countryobj.has("provinces")) {
							JSONArray provinces = countryobj.getJSONArray("provinces");
							int provinceLength = provinces.length();
							for (int j = 0; j < provinceLength; j++) {
								JSONObject provinceobj = provinces.getJSONObject(j);
								String provinceId = provinceobj.getString("pro_code");
								String provinceName = provinceobj.getString("pro_name");
								provinceMap.put(Integer.parseInt(provinceId), provinceName);

								if (provinceobj.has("cities")) {
									JSONArray cities = provinceobj.getJSONArray("cities");
									int cityLength = cities.length();
									for (int k = 0; k < cityLength; k++) {
										JSONObject cityobj = cities.getJSONObject(k);
										String cityId = cityobj.getString("city_code");
										String cityName = cityobj.getString("city_name");
										cityMap.put(Integer.parseInt(cityId), cityName);
									}
								}
							}
						}

					}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8.
	 */
	private String loadFromAssert(String assetName) throws IOException {
		InputStream inputStream = context.getAssets().open(assetName);
		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		inputStream.close();
		return new String(buffer, "UTF-8");
	}

	public String getCountryByCode(String code) {
		try {

			int codeValue = StringDealwith.StringToInteger(code, 0);
			if (countryMap.size() > 0) {
				if (countryMap.containsKey(codeValue)) {
					return countryMap.get(codeValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getProvinceByCode(String code) {
		try {
			int codeValue = StringDealwith.StringToInteger(code, 0);
			// Falls back from provinces to countries to cities; an empty province map gives null
			// even when the code exists elsewhere.
			if (provinceMap.size() > 0) {
				if (provinceMap.containsKey(codeValue)) {
					return provinceMap.get(codeValue);
				} else if (countryMap.containsKey(codeValue)) {
					return countryMap.get(codeValue);
				} else if (cityMap.containsKey(codeValue)) {
					return cityMap.get(codeValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getCityByCode(String code) {
		try {
			int codeValue = StringDealwith.StringToInteger(code, 0);
			// Order is city, province, country; an empty city map makes every lookup return null.
			if (cityMap.size() > 0) {
				if (cityMap.containsKey(codeValue)) {
					return cityMap.get(codeValue);
				} else if (provinceMap.containsKey(codeValue)) {
					return provinceMap.get(codeValue);
				} else if (countryMap.containsKey(codeValue)) {
					return countryMap.get(codeValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the live map, so a caller's changes alter later lookups.
	 */
	public LinkedHashMap<Integer, String> getCountryMap() {
		return countryMap;
	}



	/**
	 * Returns "0" for country, "1" for province, "2" for city, null if unknown; a code at several
	 * levels reports the country-most one.
	 */
	public String getCityCategaryByCode(String code) {
		try {
			int codeValue = StringDealwith.StringToInteger(code, 0);
			if (countryMap.containsKey(codeValue)) {
				return "0";
			} else if (provinceMap.containsKey(codeValue)) {
				return "1";
			} else if (cityMap.containsKey(codeValue)) {
				return "2";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//国家key,省Value
	public LinkedHashMap<Integer, String> getProvinceMapByValue(String countryValue) throws JSONException {

		// Province codes to names, in JSON order, for every country whose name equals countryValue
		// exactly; no match or a failed load gives an empty map.
		LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();

		// The text is parsed again on every call; the cached array is reused when present.
		if (countryJson == null) {
			try {
				countryJson = loadFromAssert(city_assets);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (countryJson != null) {
			JSONObject jsonObject = new JSONObject(countryJson);
			if (jsonArray == null) {
				jsonArray = jsonObject.getJSONArray("countries");
			}

			if (jsonArray != null) {
				int countryCount = jsonArray.length();
				if (countryCount > 0) {
					for (int i = 0; i < countryCount; i++) {
						JSONObject countryobj = jsonArray.getJSONObject(i);
						if (countryobj.getString("country_name").equals(countryValue)) {
							if (countryobj.has("provinces")) {
								JSONArray provincesArray = countryobj.getJSONArray("provinces");
								int provinceCount = provincesArray.length();
								for (int j = 0; j < provinceCount; j++) {
									map.put(Integer.valueOf(provincesArray.getJSONObject(j).getString("pro_code")), provincesArray.getJSONObject(j).getString("pro_name"));
								}
							}
						}
					}
				}
			}//jsonArray
		}//countryJson

		return map;
	}

	//国家key,省,市Value
	public LinkedHashMap<Integer, String> getCityMapByValue(String countryValue, String proviceValue) throws JSONException {

		// Cities of the exactly named province in the exactly named country; a matching country
		// without "provinces" or province without "cities" throws JSONException to the caller.
		LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();

		if (countryJson == null) {
			try {
				countryJson = loadFromAssert(city_assets);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (countryJson != null) {
			JSONObject jsonObject = new JSONObject(countryJson);
			if (jsonArray == null) {
				jsonArray = jsonObject.getJSONArray("countries");
			}

			int countryCount = jsonArray.length();
			if (countryCount > 0) {
				for (int i = 0; i < countryCount; i++) {

					if(jsonArray.getJSONObject(i).getString("country_name").equals(countryValue)){

						JSONArray provincesArray = jsonArray.getJSONObject(i).getJSONArray("provinces");
						int provinceCount = provincesArray.length();

						if (provinceCount > 0) {
							for (int j = 0; j < provinceCount; j++) {
								if(provincesArray.getJSONObject(j).getString("pro_name").equals(proviceValue)){

									JSONArray cityArray = provincesArray.getJSONObject(j).getJSONArray("cities");
									int cityCount = cityArray.length();
									if (cityCount > 0) {
										for (int a = 0; a < cityCount; a++) {
											map.put(Integer.valueOf(cityArray.getJSONObject(a).getString("city_code")), cityArray.getJSONObject(a).getString("city_name"));
										}
									}

								}
							}
						}
					}
				}
			}
		}

		return map;
	}//end
}
