package com.aviary.android.feather.library.media;

import android.os.Bundle;
import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Class used to read EXIF data from a JPEG file.
 */
public class ExifInterfaceWrapper {
	private HashMap<String, String>			attributes;
	private boolean							thumbnailPresent;
	private String							filename;
	private static SimpleDateFormat			dateFormat;
	/**
	 * One static lock orders every native call across all instances.
	 */
	private static Object					sLock			= new Object();

	static {
		System.loadLibrary( "stlport_shared" );
		System.loadLibrary( "exif_shared" );

		// EXIF date pattern, parsed and formatted in the device's default time zone.
		dateFormat = new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss" );
		dateFormat.setTimeZone( TimeZone.getDefault() );
	}

	/**
	 * Initializes an ExifInterfaceWrapper object to read EXIF tags from the given file.
	 *
	 * @param filename
	 */
	public ExifInterfaceWrapper( String filename ) {
		this.filename = filename;
		parseAttributes();
	}

	/**
	 * Parses a string containing a GPS-related latitude or longitude, of the form (D or DDD)/1,(M or MM)/1,(S or SS)/1, and returns a decimal number.
	 *
	 * @param coordinate
	 * @param ref
	 * @return
	 */
	private static float parseGpsCoordinate( String coordinate, String ref ) {
		// "40/1,26/1,46/1" with ref "N" gives 40 + 26/60 + 46/3600 = 40.4461. Ref "S" or "W"
		// negates it. A malformed string throws IllegalArgumentException.
		String[] dmsStr;
		String[] numStrs;
		try {
			dmsStr = coordinate.split( "," );
			numStrs = dmsStr[0].split( "/" );
			double d = Double.parseDouble( numStrs[0].trim() ) / Double.parseDouble( numStrs[1].trim() );
			numStrs = dmsStr[1].split( "/" );
			double m = Double.parseDouble( numStrs[0].trim() ) / Double.parseDouble( numStrs[1].trim() );
			numStrs = dmsStr[2].split( "/" );
			double s = Double.parseDouble( numStrs[0].trim() ) / Double.parseDouble( numStrs[1].trim() );
			double result = d + ( m / 60 ) + ( s / 3600 );
			if ( ref.equals( "S" ) || ref.equals( "W" ) )
				return (float) -result;
			return (float) result;
		} catch ( NumberFormatException e ) {
			// the coordinate isn't formatted correctly
			throw new IllegalArgumentException();
		} catch ( ArrayIndexOutOfBoundsException e ) {
			// the coordinate isn't formatted correctly
			throw new IllegalArgumentException();
		}
	}

	private void parseAttributes() {
		attributes = new HashMap<String, String>();
		String allExifAttr;
		synchronized ( sLock ) {
			allExifAttr = getAttributesNative( filename );
		}
		// Native format: "<count> ", then name=<length> <value> per entry, with no separator after
		// a value. "2 Orientation=1 6Flash=1 0" yields Orientation=6 and Flash=0.
		int pos = allExifAttr.indexOf( ' ' );
		int numAttributes = Integer.parseInt( allExifAttr.substring( 0, pos ) );
		++pos;
		for ( int i = 0; i < numAttributes; ++i ) {
			int pos2 = allExifAttr.indexOf( '=', pos );
			String name = allExifAttr.substring( pos, pos2 );
			pos = pos2 + 1;
			pos2 = allExifAttr.indexOf( ' ', pos );
			int nameSize = Integer.parseInt( allExifAttr.substring( pos, pos2 ) );
			pos = pos2 + 1;
			pos2 = pos + nameSize;
			String value = allExifAttr.substring( pos, pos2 );
			pos = pos2;
			// hasThumbnail is kept out of the map as a boolean, and saveAttributes never writes
			// that name.
			if ( name.equals( "hasThumbnail" ) ) {
				thumbnailPresent = value.equalsIgnoreCase( "true" );
			} else {
				attributes.put( name, value );
			}
		}
	}

	public void copyFrom( Bundle bundle ) {
		// Values are read with getString, so a key whose value is not a String is skipped.
		for ( String key : bundle.keySet() ) {
			String value = bundle.getString( key );
			if ( value != null ) setAttribute( key, value );
		}
	}

	/**
	 * Copies the exif attributes to a Bundle object's STRING properties.
	 *
	 * @param bundle
	 */
	public void copyTo( Bundle bundle ) {
		for ( String key : attributes.keySet() ) {
			String value = getAttribute( key );
			// Null values are skipped.
			if ( value != null ) bundle.putString( key, value );
		}
	}

	/**
	 * Copies the exif attributes to another ExifInterfaceWrapper object
	 *
	 * @param wrapper
	 */
	public void copyTo( ExifInterfaceWrapper wrapper ) {
		Log.d( "exif", "ExifInterfaceWrapper >> ExifInterfaceWrapper" );
		// Replaces the target's attributes entirely. The thumbnail flag and the filename are not
		// copied.
		wrapper.attributes.clear();
		wrapper.attributes.putAll( this.attributes );
	}

	public double getAltitude( double defaultValue ) {
		double altitude = getAttributeDouble( "GPSAltitude", -1 );
		int ref = getAttributeInt( "GPSAltitudeRef", -1 );
		// Ref 1 means below sea level. "1500/10" with ref 1 gives -150.0. A missing or unparsable
		// value or ref returns defaultValue.
		if ( altitude >= 0 && ref >= 0 ) {
			return altitude * ( ( ref == 1 ) ? -1 : 1 );
		} else {
			return defaultValue;
		}
	}

	public String getAttribute( String tag ) {
		return attributes.get( tag );
	}

	public double getAttributeDouble( String tag, double defaultValue ) {
		String value = attributes.get( tag );
		if ( value == null ) return defaultValue;
		try {
			// Only "num/denom" is accepted. "72/1" gives 72.0, while a plain "72" or a zero
			// denominator returns defaultValue.
			int pos = value.indexOf( "/" );
			if ( pos == -1 ) return defaultValue;
			double denom = Double.parseDouble( value.substring( pos + 1 ) );
			if ( denom == 0 ) return defaultValue;
			double num = Double.parseDouble( value.substring( 0, pos ) );
			return num / denom;
		} catch ( NumberFormatException e ) {
			return defaultValue;
		}
	}

	public int getAttributeInt( String tag, int defaultValue ) {
		String value = attributes.get( tag );
		if ( value == null ) return defaultValue;
		try {
			return Integer.valueOf( value );
		} catch ( NumberFormatException e ) {
			return defaultValue;
		}
	}

	public static double convertRationalToDouble( String rationalString ) {
		// Malformed or null input yields 0.
		double result = 0;
		try {
			String[] parts = rationalString.split( "/" );
			double r1 = Double.parseDouble( parts[0].trim() );
			double r2 = Double.parseDouble( parts[1].trim() );
			result = r1 / r2;

		} catch ( NumberFormatException e ) {

		} catch ( NullPointerException e ) {

		} catch ( ArrayIndexOutOfBoundsException e ) {

		}
		return result;
	}

	public long getDateTime() {
		String dateTimeString = attributes.get( "DateTime" );
		if ( dateTimeString == null ) return -1;

		// Parsing with a ParsePosition returns null instead of throwing ParseException, and null
		// maps to -1.
		ParsePosition pos = new ParsePosition( 0 );
		try {
			Date datetime;
			synchronized ( dateFormat ) {
				datetime = dateFormat.parse( dateTimeString, pos );
			}
			return datetime == null ? -1 : datetime.getTime();
		} catch ( IllegalArgumentException ex ) {
			return -1;
		}
	}

	public long getGpsDateTime() {
		String date = attributes.get( "GPSDateStamp" );
		String time = attributes.get( "GPSTimeStamp" );
		if ( date == null || time == null ) return -1;
		// The GPS date and time are joined with a space and parsed with the same pattern, so the
		// date must use ':' separators.
		String dateTimeString = date + ' ' + time;
		if ( dateTimeString == null ) return -1;
		ParsePosition pos = new ParsePosition( 0 );
		try {
			SimpleDateFormat gpsFormat = new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss" );
			gpsFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
			Date datetime = gpsFormat.parse( dateTimeString, pos );
			return datetime == null ? -1 : datetime.getTime();
		} catch ( IllegalArgumentException ex ) {
			return -1;
		}
	}

	/**
	 * output needs at least two slots: [0] latitude, [1] longitude. If only the longitude fails,
	 * output[0] is already overwritten.
	 */
	public boolean getLatLong( float output[] ) {
		String latValue = attributes.get( "GPSLatitude" );
		String latRef = attributes.get( "GPSLatitudeRef" );
		String lngValue = attributes.get( "GPSLongitude" );
		String lngRef = attributes.get( "GPSLongitudeRef" );
		if ( latValue != null && latRef != null && lngValue != null && lngRef != null ) {
			try {
				output[0] = parseGpsCoordinate( latValue, latRef );
				output[1] = parseGpsCoordinate( lngValue, lngRef );
				return true;
			} catch ( IllegalArgumentException ex ) {}
		}
		return false;
	}

	/**
	 * Get the orientation of the image described by the EXIF data, in degrees clockwise from normal. Will be 0, 90, 180, or 270.
	 *
	 * @return 0, 90, 180, or 270
	 */
	public int getOrientation() {
		int orientation = getAttributeInt( "Orientation", -1 );
		if ( orientation != -1 ) {
			// Any other value, including a missing tag, gives 0.
			switch ( orientation ) {
				case 3:
					return 180;
				case 6:
					return 90;
				case 8:
					return 270;
			}
		}
		return 0;
	}

	public byte[] getThumbnail() {
		synchronized ( sLock ) {
			return getThumbnailNative( filename );
		}
	}

	public boolean hasAttribute( String tag ) {
		return attributes.containsKey( tag );
	}

	public boolean hasThumbnail() {
		return thumbnailPresent;
	}

	/**
	 * Removes an Exif tag. Returns true if the tag was present.
	 *
	 * @param tag
	 */
	public boolean removeAttribute( String tag ) {
		return attributes.remove( tag ) != null;
	}

	/**
	 * Encodes all the attributes and stores them in the EXIF block of the JPEG file. WARNING: Attribute changes are written to the file, but no backup is made. You should not
	 * save more than once.
	 */
	public void saveAttributes() {
		// These tags are never written back. The count is lowered for each one present, so the
		// header matches the entries written.
		List<String> blackTags = Arrays.asList( new String[] { "ImageWidth", "ImageLength", "DateTimeOriginal", "hasThumbnail" } );

		StringBuilder sb = new StringBuilder();
		int numAttrs = attributes.size();
		for ( String blackTag : blackTags ) {
			if ( attributes.containsKey( blackTag ) ) numAttrs--;
		}
		sb.append( numAttrs + " " );
		for ( Map.Entry<String, String> entry : attributes.entrySet() ) {
			String name = entry.getKey();
			if ( blackTags.contains( name ) ) continue;
			String value = entry.getValue();
			sb.append( name + "=" );
			// The length is in chars, matching the substring read in parseAttributes.
			sb.append( value.length() + " " );
			sb.append( value );
		}
		String allExifAttr = sb.toString();
		// Save and commit run under one lock, so no other native call can fall between them.
		synchronized ( sLock ) {
			saveAttributesNative( filename, allExifAttr );
			commitChangesNative( filename );
		}
	}

	/**
	 * Sets an Exif tag to the supplied String value. You must call saveAttributes() to save the new attribute values to the file.
	 *
	 * @param tag
	 * @param value
	 */
	public void setAttribute( String tag, String value ) {
		attributes.put( tag, value );
	}

	public static String getExifFormattedDate( Date date ) {
		synchronized ( dateFormat ) {
			return dateFormat.format( date );
		}
	}

	private native boolean appendThumbnailNative( String filename, String fileName );

	private native void commitChangesNative( String filename );

	private native String getAttributesNative( String filename );

	private native byte[] getThumbnailNative( String filename );

	private native void saveAttributesNative( String filename, String allExifAttr );

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for ( Iterator<String> iterator = attributes.keySet().iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			sb.append( key + " = " + getAttribute( key ) + "\n" );
		}
		sb.append( "hasThumbnail = " + hasThumbnail() + "\n" );
		return sb.toString();
	}
}
