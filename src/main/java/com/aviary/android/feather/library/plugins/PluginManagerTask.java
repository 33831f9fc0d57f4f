/*
 * Scans the installed applications for plugin packages whose names start with the base name plus
 * ".plugins.". For each one it records the plugin type and its filter and sticker counts, then
 * optionally folds in one add, replace or remove event described by the input Bundle. Each call
 * builds a fresh map, swaps it into the shared mInstalled map under that map's lock, and returns a
 * Result holding a copy of the map and a serialized list of change entries. Without an input
 * Bundle every plugin found is reported as added; with one, only the event's entry goes into the
 * delta, and a Message is posted when a Handler was given.
 */
package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.services.ThreadPoolService;
import com.aviary.android.feather.library.utils.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManagerTask extends ThreadPoolService.BGCallable<Bundle, PluginManagerTask.Result> {

	/**
	 * Snapshot of the last scan keyed by package name; it is replaced as a whole at the end of
	 * each call and read by the lookup helpers under its own lock.
	 */
	private final HashMap<String, ApplicationType> mInstalled;
	private String mBaseName;
	/**
	 * Entry for the host application, resolved lazily on the first call; every scan puts it in the
	 * map whether or not its name matches the plugin prefix.
	 */
	private ApplicationType mThisType;

	public static final int MSG_PLUING_ADD = 1;
	public static final int MSG_PLUING_REMOVE = 2;
	public static final int MSG_PLUING_REPLACE = 3;
	private Handler mHandler;

	public PluginManagerTask( String baseName, Handler handler ) {
		mBaseName = baseName;
		mHandler = handler;
		mInstalled = new HashMap<String, ApplicationType>();
	}

	private void init( Context context ) {
		if ( null == mThisType ) {
			mThisType = PluginService.getDefaultType( context );
		}
	}

	/**
	 * Synchronized on the task, so two calls never build and swap their maps at the same time.
	 */
	@Override
	public synchronized Result call( Context context, Bundle in ) {

		init( context );

		Result result = new Result();
		List<ApplicationInfo> list = context.getPackageManager().getInstalledApplications( 0 );
		List<UpdateType> mDelta = new ArrayList<PluginManagerTask.UpdateType>();
		Map<String, ApplicationType> currentInstalled = new HashMap<String, ApplicationType>();
		currentInstalled.put( mThisType.packageName, mThisType );

		for ( ApplicationInfo info : list ) {
			String packageName = info.packageName;
			// One-element out parameter that validPackage fills with the plugin type bits.
			int[] outType = new int[1];

			if ( validPackage( context, packageName, mBaseName, outType ) ) {
				ApplicationType pt = new ApplicationType( packageName, outType[0], info );
				ResourceManager mManager = null;

				// If the package's resources cannot be opened, the counts keep the -1 set by
				// ApplicationType.
				try {
					mManager = new ResourceManager( context, info );
				} catch ( PackageManager.NameNotFoundException e ) {}

				if ( null != mManager ) {
					if ( FeatherIntent.PluginType.isFilter( outType[0] ) ) {
						pt.numFilters = mManager.getNumFilters();
					}

					if ( FeatherIntent.PluginType.isSticker( outType[0] ) ) {
						pt.numStickers = mManager.getNumStickers();
					}
				}

				currentInstalled.put( packageName, pt );

				// A missing event Bundle means a full listing, so every plugin found becomes an
				// added delta entry.
				if ( null == in ) {
					mDelta.add( new UpdateType( pt, "aviary.android.intent.ACTION_PLUGIN_ADDED" ) );
				}
			}
		}

		if ( null != in ) {
			printBundle( in );

			String context_ = in.getString( "APPLICATION_CONTEXT" );
			int isSticker = in.getInt( "IS_STICKER" );
			int isFilter = in.getInt( "IS_FILTER" );
			int isTool = in.getInt( "IS_TOOL" );
			String packageName = in.getString( "PACKAGE_NAME" );
			String action = in.getString( "ACTION" );

			// only handle events sent to this application and not about itself
			if ( context.getPackageName().equals( context_ ) && !context.getPackageName().equals( packageName ) ) {

				// The type is rebuilt from 1/0 flags, and missing keys read as 0. For example
				// IS_FILTER=1, IS_STICKER=0 and IS_TOOL=1 give TYPE_FILTER | TYPE_TOOL.
				UpdateType updateType = null;
				int type = 0;
				type |= isFilter == 1 ? FeatherIntent.PluginType.TYPE_FILTER : 0;
				type |= isSticker == 1 ? FeatherIntent.PluginType.TYPE_STICKER : 0;
				type |= isTool == 1 ? FeatherIntent.PluginType.TYPE_TOOL : 0;

				if ( "aviary.android.intent.ACTION_PLUGIN_ADDED".equals( action ) ) {

					// add the new package
					ApplicationInfo info = null;

					// info comes from the fresh scan; a package that did not pass validPackage
					// leaves it null.
					if ( currentInstalled.containsKey( packageName ) ) {
						ApplicationType aType = currentInstalled.get( packageName );
						info = aType.info;
					}

					updateType = new UpdateType( packageName, type, info, "aviary.android.intent.ACTION_PLUGIN_ADDED" );

					// Only filter plugins post an add or replace message, while a removal is
					// posted whatever its type.
					if ( isFilter == 1 && null != mHandler ) {
						Message msg = mHandler.obtainMessage( MSG_PLUING_ADD, updateType );
						mHandler.sendMessage( msg );
					}

				} else if ( "aviary.android.intent.ACTION_PLUGIN_REPLACED".equals( action ) ) {

					// replace the existing package
					ApplicationInfo info = null;

					if ( currentInstalled.containsKey( packageName ) ) {
						ApplicationType aType = currentInstalled.get( packageName );
						info = aType.info;
					}

					updateType = new UpdateType( packageName, type, info, "aviary.android.intent.ACTION_PLUGIN_REPLACED" );

					if ( isFilter == 1 && null != mHandler ) {
						Message msg = mHandler.obtainMessage( MSG_PLUING_REPLACE, updateType );
						mHandler.sendMessage( msg );
					}

				} else if ( "aviary.android.intent.ACTION_PLUGIN_REMOVED".equals( action ) ) {

					// remove the existing one
					type = getApplicationType( packageName );
					getApplicationInfo( packageName );
					// The type here was read from mInstalled before this call replaces it, so it
					// reflects the previous scan in which the removed package was still listed; a
					// package never seen before gets 0.
					updateType = new UpdateType( packageName, type, null, "aviary.android.intent.ACTION_PLUGIN_REMOVED" );

					if ( null != mHandler ) {
						Message msg = mHandler.obtainMessage( MSG_PLUING_REMOVE, updateType );
						mHandler.sendMessage( msg );
					}
				}

				if ( null != updateType ) {
					mDelta.add( updateType );
				}
			}
		}

		// The swap happens under the lock so the lookup helpers never see a half-filled map.
		synchronized ( mInstalled ) {
			mInstalled.clear();
			mInstalled.putAll( currentInstalled );
		}

		// Result gets its own map, but the ApplicationType values are the same objects held in
		// mInstalled.
		result.installed.putAll( mInstalled );
		// The delta list is an ArrayList, so it can be stored as a Serializable under the key
		// "delta".
		result.delta.putSerializable( "delta", (Serializable) mDelta );
		return result;
	}

	/**
	 * Returns the type from the last completed scan, or 0 when the package is not listed.
	 */
	private int getApplicationType( String packageName ) {
		synchronized ( mInstalled ) {
			if ( mInstalled.containsKey( packageName ) ) {
				ApplicationType pt = mInstalled.get( packageName );
				return pt.type;
			}
			return 0;
		}
	}

	/**
	 * Returns the ApplicationInfo from the last completed scan, or null when the package is not
	 * listed.
	 */
	private ApplicationInfo getApplicationInfo( String packageName ) {
		synchronized ( mInstalled ) {
			if ( mInstalled.containsKey( packageName ) ) {
				ApplicationType pt = mInstalled.get( packageName );
				return pt.info;
			}
			return null;
		}
	}

	private void printBundle( Bundle in ) {

		if ( in == null ) return;

		String context = in.getString( "APPLICATION_CONTEXT" );
		int isSticker = in.getInt( "IS_STICKER" );
		int isFilter = in.getInt( "IS_FILTER" );
		String packageName = in.getString( "PACKAGE_NAME" );
		String action = in.getString( "ACTION" );

		LoggerFactory.Logger l = LoggerFactory.getLogger( "PluginManager", LoggerFactory.LoggerType.ConsoleLoggerType );

		l.info( "printBundle ===============" );
		l.log( "context:    " + context );
		l.log( "package:    " + packageName );
		l.log( "action:     " + action );
		l.log( "is_sticker: " + isSticker );
		l.log( "is_filter:  " + isFilter );
		l.log( "===========================" );
	}

	/**
	 * The name must match the prefix before PluginService.getPackageInfo fills outType; the
	 * package is valid only if at least one of the sticker, filter or tool bits is set.
	 */
	static boolean validPackage( Context context, String packageName, String baseName, int[] outType ) {
		if ( validPackageName( packageName, baseName ) ) {

			PluginService.getPackageInfo( context, packageName, baseName, outType );
			boolean isSticker = FeatherIntent.PluginType.isSticker( outType[0] );
			boolean isFilter = FeatherIntent.PluginType.isFilter( outType[0] );
			boolean isTool = FeatherIntent.PluginType.isTool( outType[0] );
			if ( isSticker || isFilter || isTool ) return true;
		}
		return false;
	}

	/**
	 * With baseName "a.b", "a.b.plugins.x" matches while "a.b.pluginsx" does not.
	 */
	static boolean validPackageName( String packageName, String baseName ) {
		return packageName.startsWith( baseName + ".plugins." );
	}

	/**
	 * Reads the integer resource "is_filter" (default 0) from the package and needs it to be
	 * exactly 1 as well as a matching name; a package that cannot be found gives false.
	 */
	static boolean isFilter( Context context, String packageName, String baseName ) {

		ResourceManager mManager;
		try {
			mManager = new ResourceManager( context, packageName );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return false;
		}

		final int mIsFilter = mManager.getInteger( "is_filter", 0 );

		if ( validPackageName( packageName, baseName ) && mIsFilter == 1 ) {
			return true;
		}
		return false;
	}

	/**
	 * Counts start at -1 to mean not read; the scan sets only the filter and sticker counts, and
	 * only when the type has that bit.
	 */
	public static class ApplicationType implements Serializable {
		private static final long serialVersionUID = 7868051622364110551L;
		public final String packageName;
		public final int type;
		public int numFilters;
		public int numStickers;
		public int numTools;
		public final ApplicationInfo info;

		public ApplicationType( String packageName, int type, ApplicationInfo info ) {
			this.packageName = packageName;
			this.type = type;
			this.numFilters = -1;
			this.numStickers = -1;
			this.numTools = -1;

			this.info = info;
		}

		public boolean isSticker() {
			return FeatherIntent.PluginType.isSticker( type );
		}

		public boolean isFilter() {
			return FeatherIntent.PluginType.isFilter( type );
		}

		public boolean isTool() {
			return FeatherIntent.PluginType.isTool( type );
		}
	}

	/**
	 * Adds the event action string; the copying constructor carries over the counts that the plain
	 * constructor leaves at -1.
	 */
	public static final class UpdateType extends ApplicationType {

		private static final long serialVersionUID = 1192934138600886996L;
		public final String action;

		public UpdateType( String packageName, int type, ApplicationInfo info, String action ) {
			super( packageName, type, info );
			this.action = action;
		}

		public UpdateType( ApplicationType type, String action ) {
			this( type.packageName, type.type, type.info, action );
			this.numFilters = type.numFilters;
			this.numStickers = type.numStickers;
			this.numTools = type.numTools;
		}
	}

	/**
	 * Holds the installed map and a Bundle with the serialized delta list, both created empty.
	 */
	public static final class Result {

		public final Map<String, ApplicationType> installed;
		public final Bundle delta;

		public Result() {
			installed = new HashMap<String, ApplicationType>();
			delta = new Bundle();
		}
	}
}
