/*
 * Background task that builds a list of asset packs from a JSON document. It takes the document
 * from a file in the app cache directory when checkCache finds it recent, and otherwise downloads
 * it over HTTPS and writes the raw bytes back to that file. call drives the flow: checkCache
 * decides freshness, a(Context) or download supplies the data, and parseJSON fills the shared list
 * a. The result Bundle carries that list under "list", and the list may be empty when every source
 * fails.
 */
package com.aviary.android.feather.library.d;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.aviary.android.feather.library.services.f;
import com.aviary.android.feather.library.utils.b_2;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This task is used to retrieve a list of all the "packs" information. The downloaded data is cached locally for one day.
 * 
 */
public final class a_2 extends f.a_2<Bundle, Bundle> {
	
	/**
	 * Holder for one pack. The constructor fills a through i, while j, k, l, m and n keep their
	 * defaults unless parseJSON overwrites them.
	 */
	public static final class a_3 {
		public String a;
		public String b;
		public String c;
		public int f;
		public long e;
		public int g;
		public int h;
		public String d;
		public boolean i;
		/**
		 * -1 marks a count the JSON did not supply; parseJSON copies numFilters, numStickers and
		 * numTools here, using the same -1 default.
		 */
		public int j = -1;
		public int k = -1;
		public int l = -1;
		/**
		 * Opaque ARGB colour that stays white when displayColor is not valid hex.
		 */
		public int m = Color.WHITE;
		/**
		 * Fallback short name, replaced by shortName or by the first two letters of a label.
		 */
		public String n = "AV";
		
		public a_3( String packageId, String label, String name, String iconUrl, 
				long releaseTime, int assetType, int minMoaVersion, int maxMoaVersion, boolean needsPurchase ) {
			this.a = packageId;
			this.b = label;
			this.c = name;
			this.d = iconUrl;
			this.e = releaseTime;
			this.f = assetType;
			this.g = minMoaVersion;
			this.h = maxMoaVersion;
			this.i = needsPurchase;
		}
	}
	
	final static SimpleDateFormat b = new SimpleDateFormat( "yyyy-MM-dd" );
	
	/**
	 * Recreated at the start of each call and cleared again by each parseJSON that reads a JSON
	 * object.
	 */
	ArrayList<a_3> a;
	
	private static String a( InputStream is ) {
	    // The "\A" delimiter matches only at the start of input, so the single token is the whole
	    // stream. An empty stream has no token and yields null.
	    Scanner s = new Scanner( is ).useDelimiter("\\A");
	    try {
	    	return s.hasNext() ? s.next() : null;
	    } catch( IllegalStateException e ) {
	    	e.printStackTrace();
	    } catch( NoSuchElementException e ) {
	    	e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * Parses the cache file regardless of its age and returns parseJSON's result. It returns false
	 * without parsing when the file is missing or unreadable.
	 */
	private boolean a( Context context ) {
		File cacheDir = context.getCacheDir();		
		InputStream fis = null;
		File cacheFile;

		try {
			cacheFile = new File( cacheDir, "com.aviary.feather.assets.json" );
		} catch ( NullPointerException e1 ) {
			e1.printStackTrace();
			return false;
		}

		if ( cacheFile.canRead() ) {
			try {
				fis = new FileInputStream( cacheFile );
			} catch ( FileNotFoundException e ) {
				e.printStackTrace();
				return false;
			}
			
			Log.d( "external-packs-task", "trying to use the cached file found" );
			boolean res = parseJSON( fis );
			b_2.closeSilently( fis );
			
			return res;
		}
		return false;
	}
	
	@Override
	public Bundle call( Context context, Bundle data ) {
		
		a = new ArrayList<a_3>();
		
		// use the cached file if it is recent enough, otherwise download the json data
		boolean useCache = checkCache( context );
		
		// Short-circuit order matters: a stale cache skips straight to download, and a fresh cache
		// that fails to parse also falls through to download.
		if( !useCache || !a( context ) ) {
			
			InputStream is = download( context );
			
			if( null != is ) {
				// The response is buffered in memory so the same bytes can be parsed first and
				// then written to the cache. If copying fails, whatever was copied is still
				// parsed.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					b_2.copyFile( is, bos );
					bos.flush();
				} catch ( IOException e ) {					
					e.printStackTrace();
				}
				
				ByteArrayInputStream bis = new ByteArrayInputStream( bos.toByteArray() );
				
				// parse the data
				if( parseJSON( bis ) ) {
					// The cache is rewritten only when parsing succeeded, so a bad download never
					// replaces the cached file. A failed save is ignored.
					ByteArrayInputStream cacheBis = new ByteArrayInputStream( bos.toByteArray() );
					saveToCache( context, cacheBis );
					b_2.closeSilently( cacheBis );
				}
				
				b_2.closeSilently( bis );
				b_2.closeSilently( bos );
				b_2.closeSilently( is );
			}
			else {
				// When the download fails, any cached file is used whatever its age, and its
				// result is ignored, so the list may stay empty.
				a( context );
			}
		}
		
		Bundle out = new Bundle();
		out.putSerializable( "list", a );
		return out;
	}

	/**
	 * Fresh means modified less than 86,400,000 ms ago and non-empty. A file written 25 hours ago
	 * gives a difference of 90,000,000, which fails the check. A modification time in the future
	 * gives a negative difference and counts as fresh.
	 */
	public boolean checkCache( Context context ) {
		File cacheDir = context.getCacheDir();
		File cacheFile;

		try {
			cacheFile = new File( cacheDir, "com.aviary.feather.assets.json" );
		} catch ( NullPointerException e1 ) {
			e1.printStackTrace();
			return false;
		}

		if ( cacheFile.exists() ) {
			long lastModified = cacheFile.lastModified();
			long diff = new Date().getTime() - lastModified;
			// 86,400,000 fits in an int, so the int multiplication does not overflow.
			long oneDay = 1000 * 60 * 60 * 24; // 1day in milliseconds

			return ( diff < oneDay ) && ( cacheFile.length() > 0 ); 
		}
		return false;
	}

	/** download the file and return its input stream, or null on failure */
	public InputStream download( Context context ) {
		BufferedInputStream is = null;
		URL uri;
		try {
			Log.d( "external-packs-task", "uri: https://assets.aviary.com/assets_android.json" );
			uri = new URL( "https://assets.aviary.com/assets_android.json" );
		} catch ( MalformedURLException e ) {
			e.printStackTrace();
			return null;
		}

		HttpURLConnection conn = null;

		try {
			conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput( true );
			// Disabling caches makes each call fetch the document from the server.
			conn.setUseCaches( false );
			conn.setDefaultUseCaches( false );
		} catch ( IOException e ) {
			e.printStackTrace();
			return null;
		}

		try {
			is = new BufferedInputStream( conn.getInputStream() );
		} catch ( IOException e ) {
			e.printStackTrace();
			is = null;
		}

		return is;
	}

	/**
	 * Returns false for empty input, for top-level JSON that is not an object, and for a missing
	 * or malformed "assets" array. Entries that fail validation are skipped silently without
	 * failing the parse.
	 */
	public boolean parseJSON( InputStream is ) {
		
		String string = a( is );
		
		if( com.aviary.android.feather.library.c.a_2.a && null != string ) {
			Log.d( "external-packs-task", string );
		}

		JSONObject root = null;

		if ( null == string ) return false;
		
		try {
			root = (JSONObject) new JSONTokener( string ).nextValue();
		} catch ( JSONException e ) {
			e.printStackTrace();
			return false;
		} catch ( ClassCastException e ) {
			e.printStackTrace();
			return false;
		}

		// Clearing happens only after the root object is parsed. If an entry later throws, the
		// packs added before it remain in the list even though the method returns false.
		a.clear();
		
		try {
			JSONArray assets = root.getJSONArray( "assets" );

			for ( int i = 0; i < assets.length(); i++ ) {
				JSONObject asset = assets.getJSONObject( i );

				// read asset info
				String packageId = asset.optString( "packageId" );
				String label = asset.optString( "label" );
				String name = asset.optString( "name" );
				String iconUrl = asset.optString( "iconUrl" );
				String releaseDate = asset.optString( "releaseDate" );
				int assetType = asset.optInt( "assetType", 0 );
				int minMoaVersion = asset.optInt( "minMoaVersion", 1 );
				int maxMoaVersion = asset.optInt( "maxMoaVersion", -1 );
				boolean needsPurchase = asset.optBoolean( "needsPurchase", true );
				int numFilters = asset.optInt( "numFilters", -1 );
				int numStickers = asset.optInt( "numStickers", -1 );
				int numTools = asset.optInt( "numTools", -1 );
				String displayColor = asset.optString( "displayColor", "FFFFFF" );
				String shortName = asset.optString( "shortName", null );

				// A pack needs a non-empty packageId, a positive assetType and a non-empty label.
				// Because assetType defaults to 0, entries without it are dropped.
				if ( packageId.length() > 0 && assetType > 0 && label.length() > 0 ) {
					Date parsedDate;

					try {
						// Dates are read as "yyyy-MM-dd". A missing or unparsable date falls back
						// to the current time instead of skipping the pack.
						parsedDate = b.parse( releaseDate );
					} catch ( ParseException e ) {
						e.printStackTrace();
						parsedDate = new Date();
					}

					a_3 pack = new a_3( packageId, label, name, iconUrl, parsedDate.getTime(), assetType, minMoaVersion, maxMoaVersion, needsPurchase );
					pack.j = numFilters;
					pack.k = numStickers;
					pack.l = numTools;
					
					try {
						// The hex string is forced opaque: "FF0000" becomes 0xFFFF0000. Invalid
						// hex, such as "red", leaves m white.
						pack.m = 0xff000000 | Integer.parseInt( displayColor, 16 );
					} catch ( Exception e ) {
					}
					
					// A label "Sepia" without shortName gives "SE". A one-character label leaves
					// "AV".
					if ( null != shortName ) pack.n = shortName;
					else if ( null != label && label.length() > 1 ) {
						pack.n = label.toUpperCase().substring( 0, 2 );
					}
					
					a.add( pack );
				}
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/** store the inputstream to cache */
	public boolean saveToCache( Context context, InputStream is ) {
		File cacheDir = context.getCacheDir();
		FileOutputStream fos = null;
		File cacheFile;

		try {
			cacheFile = new File( cacheDir, "com.aviary.feather.assets.json" );
		} catch ( NullPointerException e ) {
			e.printStackTrace();
			return false;
		}

		try {
			fos = new FileOutputStream( cacheFile );
		} catch ( FileNotFoundException e ) {
			e.printStackTrace();
			return false;
		}

		try {
			b_2.copyFile( is, fos );
			fos.flush();
		} catch ( IOException e ) {
			e.printStackTrace();
			return false;
		} finally {
			b_2.closeSilently( is );
			b_2.closeSilently( fos );
		}

		return true;
	}
}
