/*
 * Computes map geometry and coordinate conversions, and runs two HTTP lookups. Every member is
 * static except convertBaiduToGPS, and the class holds no state beyond its constants. It offers
 * two great-circle distance formulas in kilometres, conversions between GCJ-02, BD-09 and GPS
 * coordinates, and zoom and offset choices made from distances. getMostDistance and getPerimeter
 * build on the distance formulas. getAddress and getLocationLatLng each run a blocking OkHttp call
 * on an AsyncTask background thread and deliver the result, or a failure, to their listener on the
 * main thread.
 */
package com.fennovel.map.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.fennovel.map.sdk.listener.IGetAddressCallback;
import com.fennovel.map.sdk.listener.ILocationListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Util {
	/**
	 * Pi scaled by 3000/180, which multiplies the degree values inside the small sine and cosine
	 * perturbation terms of the GCJ-02/BD-09 formulas.
	 */
	public final static double X_PI = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * Radius in metres, used only by the JMLatLng overload of getDistance.
	 */
	static double DEF_R = 6370693.5;// Earth radius
	static double DEF_PI180 = 0.01745329252; // degrees to radians

	/**
	 * Returns the diagonal of the points' bounding box in kilometres, or 0 for an empty list. For
	 * example, (10,20), (12,18) and (11,25) give the distance from (12,25) to (10,18).
	 */
	public static double getMostDistance(List<JMLatLng> points) {
		double distance = 0;
		JMLatLng hN = null;
		JMLatLng lN = null;
		JMLatLng hE = null;
		JMLatLng lE = null;
		for (int i = 0; i < points.size(); i++) {
			JMLatLng thisP = points.get(i);
			// The first point seeds all four extremes. Later points replace an extreme only when
			// strictly greater or smaller, so on ties the earliest point is kept.
			if (hN == null) {
				hN = thisP;
				lN = hN;
				hE = hN;
				lE = hN;
			} else {
				if (thisP.latitude > hN.latitude) {
					hN = thisP;
				}
				if (thisP.latitude < lN.latitude) {
					lN = thisP;
				}
				if (thisP.longitude > hE.longitude) {
					hE = thisP;
				}
				if (thisP.longitude < lE.longitude) {
					lE = thisP;
				}
			}
		}
		if(hN !=null){
			// Pairs the highest latitude with the highest longitude and the lowest latitude with
			// the lowest longitude, which gives opposite corners of the box rather than two actual
			// points.
			distance = Util.getDistance(hN.latitude, hE.longitude,lN.latitude, lE.longitude);
		}
		return distance ;
	}

	public static JMLatLng createJMLatLng(LatLng pLatLng) {
		JMLatLng pJMLatLng = new JMLatLng();
		pJMLatLng.latitude = pLatLng.latitude;
		pJMLatLng.longitude = pLatLng.longitude;
		// The E6 integer fields are copied along with the degrees. createLatLng below passes only
		// latitude and longitude.
		pJMLatLng.latitudeE6 = pLatLng.latitudeE6;
		pJMLatLng.longitudeE6 = pLatLng.longitudeE6;
		return pJMLatLng;
	}

	public static LatLng createLatLng(JMLatLng pJMLatLng) {
		return new LatLng(pJMLatLng.latitude, pJMLatLng.longitude);
	}

   	/** 
	 * @param lat1:
	 *            start Point latitude
	 * @param lng1:
	 *            start Point longitude
	 * @param lat2:
	 *            end Point latitude
	 * @param lng2:
	 *            end Point longitude
	 * @return start&endPoint distance in kilometers
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine central angle in radians. It stays well conditioned for very close points,
		// where the cosine form loses precision.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		// Multiplying by a radius in kilometres gives kilometres. For example, one degree of
		// latitude apart gives 0.017453 × 6378.137 ≈ 111.3 km.
		s = s * 6378.137;// EARTH_RADIUS;
		return s;
	}

	/**
	 * get distance between two points
	 * @param pLatLng1
	 * @param pLatLng2
	 * @return: kilometers
	 */
	public static double getDistance(JMLatLng pLatLng1, JMLatLng pLatLng2) {
		// Despite their names, calLatitude1 and calLongitude1 hold the two longitudes and the
		// other two hold the latitudes, all converted to radians.
		double calLatitude1 = pLatLng1.longitude * DEF_PI180;
		double calLatitude2 = pLatLng1.latitude * DEF_PI180;
		double calLongitude1 = pLatLng2.longitude * DEF_PI180;
		double calLongitude2 = pLatLng2.latitude * DEF_PI180;
		// Spherical law of cosines, with the arc cosine applied below. It uses the radius
		// 6370693.5 m, so its result can differ slightly from the haversine overload for the same
		// points.
		double calculate = Math.sin(calLatitude2) * Math.sin(calLongitude2)
				+ Math.cos(calLatitude2) * Math.cos(calLongitude2)
				*Math.cos(calLatitude1 - calLongitude1);
		// Rounding can push the value just past ±1 for identical or antipodal points, where
		// Math.acos would return NaN.
		if (calculate > 1) {
			calculate = 1;
		} else if (calculate < -1) {
			calculate = -1;
		}
		double calDistance = DEF_R * Math.acos(calculate);
		return calDistance/1000;
	}

	public static JMLatLng gcj02covertToBd09(JMLatLng pJMLatLng) {
		return gcj02covertToBd09(pJMLatLng.latitude, pJMLatLng.longitude);
	}
	
	/**
	 * @param lat
	 *            : input latitude
	 * @param lon
	 *            : input longitude
	 * @return bd09 coordinates
	 */
	public static JMLatLng gcj02covertToBd09(double lat, double lon) {
		// Treats (lon, lat) as a point in the plane and nudges its radius and angle by small
		// latitude- and longitude-dependent terms.
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002
				* Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
		// After rebuilding the point from the nudged polar form, it shifts by the fixed BD-09
		// offsets of 0.0065 in longitude and 0.006 in latitude.
		lon = z * Math.cos(theta) + 0.0065;
		lat = z * Math.sin(theta) + 0.006;
		return new JMLatLng(lat,lon);
	}
	
	public static void getAddress(Context pContext,final JMLatLng pJMLatLng,final IGetAddressCallback pOnGetAddressCallback){
		String lLanagage=Locale.getDefault().getLanguage();
		// The host comes from a system property with a default. Latitude, longitude and the
		// default locale's language code go into the query string.
		String urlString=String.format("%s/poi?_method_=geocoderForBaiDu&latlng=%s,%s&token=YOUR_POI_TOKEN&language=%s",System.getProperty("pet.geocoder.host","https://poi.geocoder.example"),String.valueOf(pJMLatLng.latitude),String.valueOf(pJMLatLng.longitude),lLanagage);
		AsyncTask<String, Integer, String> lAsyncTask = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String res = null;
				OkHttpClient mOkHttpClient = new OkHttpClient();
				final Request request = new Request.Builder().url(urlString).build();
				try {
					Response lResponse = mOkHttpClient.newCall(request).execute();
					// A non-2xx status throws, and the catch below turns it into a null result.
					if (!lResponse.isSuccessful())
					{
						Log.e("MapUtil", "baidumap getaddress response false !!!!");
						lResponse.close();
						throw new IOException("Unexpected code " + lResponse);
					}
					try{
						JSONObject lJSONObject=new JSONObject(lResponse.body().string());
						int errorCode=lJSONObject.getInt("code");
						// Only a body whose "code" is 0 yields the "msg" string. Any other code,
						// or a JSON error, leaves res null.
						if(errorCode==0)
							res = lJSONObject.getString("msg");
					}catch (Exception e) {
						Log.e("MapUtil", "baidumap getaddress Exception!!!!");
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("MapUtil", "baidumap getaddress IOException!!!!3");
				}

				return res;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null or empty result reports onGetFail. Both callbacks run on the main thread.
				if(!TextUtils.isEmpty(result))
					pOnGetAddressCallback.onGetAddress(result);
				else
					pOnGetAddressCallback.onGetFail();
			}
		};
		// The argument is ignored: doInBackground reads the captured urlString instead.
		lAsyncTask.execute("");
	}
	
	public static void getLocationLatLng(final String mLocation,final ILocationListener locationListener) {
		String lLanagage=Locale.getDefault().getLanguage();
		// The address is URL-encoded. The callback parameter makes the service answer as JSONP,
		// which is unwrapped below.
		String urlString=String.format("%s/geocoder/v2/?address=%s&output=json&ak=YOUR_BAIDU_AK&callback=showLocation&qq-pf-to=pcqq.c2c",System.getProperty("pet.baidu.host","https://api.map.baidu.com"),Uri.encode(mLocation),lLanagage);
		AsyncTask<String, Integer, String> lAsyncTask = new AsyncTask<String, Integer, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				String messageStr = null;
				OkHttpClient mOkHttpClient = new OkHttpClient();
					
				final Request request = new Request.Builder()
						.url(urlString)
						.build();
			    try {
			    	Response lResponse = mOkHttpClient.newCall(request).execute();
				    // On a non-success status messageStr stays null, which onPostExecute reports
				    // as a failed lookup.
				    if(lResponse.isSuccessful()){
						messageStr = lResponse.body().string();
					}else{
						Log.e("MapUtil", "baidumap getaddress response false !!!!");
						lResponse.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("MapUtil", "baidumap getaddress IOException!!!!3");
				}
				return messageStr;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// On every failure path the listener receives a null coordinate and an empty
				// string, if a listener was given.
				if(result==null || result.equals("")){
					if(locationListener!=null)
						locationListener.onLocationResult(null,"");
				}else{
					// strip the JSONP callback wrapper
					JSONObject js=null;
					try {
						// Takes the text between the first "(" and the last ")". If either is
						// missing, substring throws and the catch reports failure.
						int start=result.indexOf("(");
						int end=result.lastIndexOf(")");
						String s=result.substring(start+1,end);  
						js = new JSONObject(s);
						// Only status 0 is read as a hit, with the coordinates taken from
						// result.location.
						if(js.getInt("status")==0){
							JSONObject lJSONObject=js.getJSONObject("result");
							JSONObject lJSONObject2=lJSONObject.getJSONObject("location");
							double lat=lJSONObject2.getDouble("lat");
							double lng=lJSONObject2.getDouble("lng");

							JMLatLng lJMLatLng=new JMLatLng(lat,lng);
							if(locationListener!=null)
								locationListener.onLocationResult(lJMLatLng,"");
						}else if(locationListener!=null){
							locationListener.onLocationResult(null,"");
						}
					}catch (Exception e) {
						if(locationListener!=null)
							locationListener.onLocationResult(null,"");
						e.printStackTrace();
					}
					
				}
				
			}
		};
		lAsyncTask.execute("");
	}

	// degrees to radians
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	
	public static JMLatLng gpsConversion(JMLatLng pBaiduLatLng){
		// Treats the input as a GPS coordinate and returns the Baidu converter's output, whatever
		// the parameter name says.
		CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(Util.createLatLng(pBaiduLatLng));
        LatLng desLatLng = converter.convert();
        return new JMLatLng(desLatLng.latitude,desLatLng.longitude);
	}

	public JMLatLng convertBaiduToGPS(JMLatLng pBaiduLatLng) {
		 CoordinateConverter converter = new CoordinateConverter();
	        converter.from(CoordinateConverter.CoordType.GPS);
	        converter.coord(createLatLng(pBaiduLatLng));
	        LatLng desLatLng = converter.convert();
		// Approximate inverse of the GPS conversion. It measures the shift the forward conversion
		// applies at this point and subtracts it. For example, if f(b) = b + 0.006, the result is
		// 2b − f(b) = b − 0.006.
		double lgps_lat = 2 * pBaiduLatLng.latitude - desLatLng.latitude;
		double lgps_lng = 2 * pBaiduLatLng.longitude - desLatLng.longitude;
		BigDecimal latitude = new BigDecimal(lgps_lat);
		// Rounds half-up to six decimals. new BigDecimal(double) keeps the exact binary value, so
		// rounding acts on that.
		latitude = latitude.setScale(6, BigDecimal.ROUND_HALF_UP);
		BigDecimal lontitude = new BigDecimal(lgps_lng);
		lontitude = lontitude.setScale(6, BigDecimal.ROUND_HALF_UP);
		JMLatLng aJMLatLng = new JMLatLng(latitude.doubleValue(),
				lontitude.doubleValue());
		return aJMLatLng;
	}
	
	
	public static JMLatLng convertBaiduToHX(JMLatLng baiduLatlng) {
		// Undoes gcj02covertToBd09 in reverse order: it removes the fixed offsets first and then
		// subtracts the perturbations. The perturbations are computed from the shifted values, so
		// the result is approximate, and it is rounded to six decimals.
		double x = baiduLatlng.longitude - 0.0065, y = baiduLatlng.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new JMLatLng(dataDigit(gg_lat), dataDigit(gg_lng));
	}

	
	/**
	 * @param pDouble
	 * @return: digit 6
	 */
	private static double dataDigit(double pDouble){
		// Rounds half-up to six decimal places, so 116.4039876 becomes 116.403988.
		BigDecimal pieceSpeed = new BigDecimal(pDouble);
		pieceSpeed = pieceSpeed.setScale(6, BigDecimal.ROUND_HALF_UP);
		return pieceSpeed.doubleValue();
	}

	/**
	 * Upper bounds are inclusive: 1500 gives 15 and 2000 gives 15, while 2001 gives 14. Levels 11
	 * and 8 are never returned. A null argument throws NullPointerException on unboxing.
	 */
	public static int getZoomLevel(Integer bestProjectionNum) {
		if (bestProjectionNum <= 200)
			return 18;
		else if (bestProjectionNum <= 500)
			return 17;
		else if (bestProjectionNum <= 1000)
			return 16;
		else if (bestProjectionNum <=2000)
			return 15;
		else if (bestProjectionNum <= 5000)
			return 14;
		else if (bestProjectionNum <= 10000)
			return 13;
		else if (bestProjectionNum <=30000)
			return 12;
		else if (bestProjectionNum <= 50000)
			return 10;
		else if (bestProjectionNum <= 100000)
			return 9;
		else if (bestProjectionNum <= 500000)
			return 7;
		else 
			return 6;
	}
	
	   /**
     * @points
     * @circle
     * @return： kilometers
     */
    public static double getPerimeter(List<JMLatLng> points,boolean circle) {
        double perimeter = 0;
        // With fewer than two points there is no edge, so the result is 0 even when circle is
        // true.
        if (points.size() < 2) {
            return 0;
        }
        // Two points give a single edge, and circle adds no closing edge.
        if (points.size() == 2) {
            perimeter = getDistance(points.get(0), points.get(1));
        } else {
            for (int i = 0; i < points.size(); i++) {
                if(i!= points.size()-1)
                perimeter = perimeter + getDistance(points.get(i),points.get(i+1));
                // On the last index, a closed figure adds the edge back to the first point. Three
                // points give 0–1 + 1–2 + 0–2.
                if(i== points.size()-1 && circle){//close figure
                    perimeter = perimeter + getDistance(points.get(0),points.get(i));
                }
            }
        }
        return perimeter;
    }

	public static int getMyOffset(int zoomLevel, int offsetpixel, double perimeterPixel) {
		int offsetView = 0;
		// Returns 1 only at zoom 1, 10 or 12, when offsetpixel exceeds perimeterPixel times 1.8,
		// 1.6 or 1.9 respectively. For example, zoom 10 with a perimeter of 100 px needs more than
		// 160 px.
		if (zoomLevel == 1 && offsetpixel > perimeterPixel * 1.8)
			offsetView = 1;
		else if (zoomLevel == 10 && offsetpixel > perimeterPixel * 3.2/2)
			offsetView = 1;
		else if (zoomLevel == 12 && offsetpixel > perimeterPixel * 3.8/2)
			offsetView = 1;
		return offsetView;
	}
}
