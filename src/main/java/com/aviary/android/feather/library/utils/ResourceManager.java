package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The Class ResourceManager.
 */
public class ResourceManager {
	
	/** The m resources. */
	private Resources mResources;
	
	/** The m is external. */
	private boolean mIsExternal;
	
	/** The m context. */
	private Context mContext;
	
	/** The m package manager. */
	private PackageManager mPackageManager;
	
	/** The m package name. */
	private String mPackageName;

	/**
	 * Instantiates a new resource manager.
	 *
	 * @param context the context
	 * @param applicationInfo the application info
	 * @throws NameNotFoundException the name not found exception
	 */
	public ResourceManager( Context context, ApplicationInfo applicationInfo ) throws NameNotFoundException {
		mContext = context;
		// mContext must be assigned first because setPackageName reads it.
		setPackageName( applicationInfo.packageName );
	}

	/**
	 * Instantiates a new resource manager.
	 *
	 * @param context the context
	 * @param packageName the package name
	 * @throws NameNotFoundException the name not found exception
	 */
	public ResourceManager( Context context, String packageName ) throws NameNotFoundException {
		mContext = context;
		setPackageName( packageName );
	}

	/**
	 * Sets the package name.
	 *
	 * @param packageName the new package name
	 * @throws NameNotFoundException the name not found exception
	 */
	private void setPackageName( String packageName ) throws NameNotFoundException {
		// Resources come from the named package, which may be another installed application.
		// getResourcesForApplication throws NameNotFoundException when that package is absent, so
		// construction fails instead of leaving a manager without resources.
		mPackageManager = mContext.getPackageManager();
		mPackageName = packageName;
		mResources = mPackageManager.getResourcesForApplication( mPackageName );
		// External means the package differs from the one owning the given context.
		mIsExternal = !mPackageName.equals( mContext.getPackageName() );
	}

	/**
	 * Gets the package name.
	 *
	 * @return the package name
	 */
	public String getPackageName(){
		return mPackageName;
	}

	/**
	 * Gets the resources.
	 *
	 * @return the resources
	 */
	public Resources getResources() {
		return mResources;
	}

	/**
	 * Checks if is external.
	 *
	 * @return true, if is external
	 */
	public boolean isExternal(){
		return mIsExternal;
	}

	/**
	 * List assets.
	 *
	 * @param path the path
	 * @return the string[]
	 */
	public String[] listAssets( String path ) {

		final AssetManager am = mResources.getAssets();
		String[] files = null;

		try {
			// This returns null when listing throws, so callers must check for null.
			files = am.list( path );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * List filters.
	 *
	 * @return the string[]
	 */
	public String[] listFilters() {
		// Every lookup here is by name at runtime, scoped to mPackageName. getIdentifier returns 0
		// when no such resource exists.
		int resId = mResources.getIdentifier( "filters_list", "array", mPackageName );
		if ( resId != 0 ) { return mResources.getStringArray( resId ); }
		return null;
	}

	/**
	 * Gets the num filters.
	 *
	 * @return the num filters
	 */
	public int getNumFilters() {
		String[] result = listFilters();
		// One entry of the list is not counted, so 5 entries give 4. A missing array, or one with
		// a single entry, gives -1.
		if ( null != result && result.length > 1 ) return result.length - 1;
		return -1;
	}

	public int getNumStickers() {
		String[] result = listAssets( "stickers" );
		// -1 covers both a failed listing and an empty stickers folder. Each listed entry counts
		// as one sticker.
		if ( null != result && result.length > 0 ) return result.length;
		return -1;
	}

	/**
	 * Gets the filter label.
	 *
	 * @param filterShortName the filter short name
	 * @return the filter label
	 */
	public CharSequence getFilterLabel( CharSequence filterShortName ) {
			// The name is built from the short name, so "sepia" looks up
			// feather_plugin_filter_sepia_name. Without that string, the short name itself is the
			// label.
			int res = mResources.getIdentifier( "feather_plugin_filter_" + filterShortName + "_name", "string", mPackageName );
		return ( res != 0 ) ? mResources.getString( res ) : filterShortName;
	}

	/**
	 * Gets the filter drawable.
	 *
	 * @param filterShortName the filter short name
	 * @return the filter drawable
	 */
	public Drawable getFilterDrawable( CharSequence filterShortName ) {
		// "sepia" maps to the drawable feather_plugin_filter_sepia_thumb, or null when it is
		// absent.
		return getDrawable( "feather_plugin_filter_" + filterShortName + "_thumb" );
	}

	/**
	 * Open asset.
	 *
	 * @param fileName the file name
	 * @return the input stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public InputStream openAsset( String fileName ) throws IOException {
		final AssetManager am = mResources.getAssets();
		return am.open( fileName );
	}

	/**
	 * Gets the drawable.
	 *
	 * @param name the name
	 * @return the drawable
	 */
	public Drawable getDrawable( String name ) {
		int res = mResources.getIdentifier( name, "drawable", mPackageName );
		// An unknown name gives null instead of throwing.
		return ( res == 0 ) ? null : mResources.getDrawable( res );
	}
	

	public Drawable getDrawable( int resId ) {
		return mResources.getDrawable( resId );
	}
	

	/**
	 * Gets the color state list.
	 *
	 * @param name the name
	 * @return the color state list
	 */
	public ColorStateList getColorStateList( String name ) {
		int res = mResources.getIdentifier( name, "color", mPackageName );
		return ( res == 0 ) ? null : mResources.getColorStateList( res );
	}

	/**
	 * Gets the color.
	 *
	 * @param name the name
	 * @param defaultValue the default value
	 * @return the color
	 */
	public int getColor( String name, int defaultValue ) {
		int res = mResources.getIdentifier( name, "color", mPackageName );
		return ( res != 0 ) ? mResources.getColor( res ) : defaultValue;
	}

	/**
	 * Gets the dimension.
	 *
	 * @param name the name
	 * @return the dimension
	 */
	public float getDimension( String name ) {
		int res = mResources.getIdentifier( name, "dimen", mPackageName );
		return ( res != 0 ) ? mResources.getDimension( res ) : 0;
	}

	/**
	 * Gets the integer.
	 *
	 * @param name the name
	 * @param defaultValue the default value
	 * @return the integer
	 */
	public int getInteger( String name, int defaultValue ) {
		int res = mResources.getIdentifier( name, "integer", mPackageName );
		return ( res != 0 ) ? mResources.getInteger( res ) : defaultValue;
	}

	/**
	 * Gets the string.
	 *
	 * @param name the name
	 * @param defaultValue the default value
	 * @return the string
	 */
	public CharSequence getString( String name, CharSequence defaultValue ) {
		int res = getIdentifier( name, "string" );
		return ( res != 0 ) ? mResources.getString( res ) : defaultValue;
	}

	/**
	 * Gets the padding.
	 *
	 * @param formatName the format name
	 * @return the padding
	 */
	public int[] getPadding( String formatName ) {

		// This reads four integer resources named by suffix, so "pad" reads padLeft, padTop,
		// padRight and padBottom. Any missing one is 0, and the order is left, top, right, bottom.
		int padding[] = new int[] {
				getInteger( formatName + "Left", 0 ),
				getInteger( formatName + "Top", 0 ),
				getInteger( formatName + "Right", 0 ),
				getInteger( formatName + "Bottom", 0 ), };

		return padding;
	}

	/**
	 * Gets the layout.
	 *
	 * @param name the name
	 * @return the layout
	 */
	public XmlResourceParser getLayout( String name ) {
		int res = mResources.getIdentifier( name, "layout", mPackageName );
		return ( res == 0 ) ? null : mResources.getLayout( res );
	}

	/**
	 * Gets the identifier.
	 *
	 * @param name the name
	 * @param type the type
	 * @return the identifier
	 */
	public int getIdentifier( String name, String type ) {
		return mResources.getIdentifier( name, type, mPackageName );
	}

	/**
	 * Gets the identifier.
	 *
	 * @param name the name
	 * @return the identifier
	 */
	public int getIdentifier( String name ) {
		// This looks up view ids of the "id" type in the stored package.
		return mResources.getIdentifier( name, "id", mPackageName );
	}
}
