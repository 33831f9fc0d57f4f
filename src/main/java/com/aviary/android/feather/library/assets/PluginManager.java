/*
 * Finds installed packages named under the host app's ".plugins." prefix, asks PluginUtils for
 * each one's type flags, and keeps those with a filter, sticker or tool flag in a map keyed by
 * package name that starts with the default plugin. Each call rebuilds this map from scratch,
 * swaps it into the cached pluginMap and returns a copy, plus a "delta" list of PluginEvent
 * objects in the result's extras. Without a bundle every found plugin is reported as added. With a
 * bundle describing one install, replace or removal, only that event goes into the delta, and it
 * may also be posted to the handler.
 */
package com.aviary.android.feather.library.assets;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.FeatherLog;
import com.aviary.android.feather.library.services.PluginUtils;
import com.aviary.android.feather.library.services.TaskRunner;
import com.aviary.android.feather.library.utils.PluginStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginManager extends TaskRunner.BundleTask<Bundle, PluginManager.PluginResult> {

	/**
	 * Value returned by call: plugins is filled from the cache after the swap, and extras holds
	 * the event list under the key "delta".
	 */
	public final static class PluginResult {
		public final Map<String, PluginInfo> plugins;
		public final Bundle					 extras;

		public PluginResult() {
			plugins = new HashMap<String, PluginInfo>();
			extras = new Bundle();
		}
	}

	public static class PluginInfo implements Serializable {
		/** android package name **/
		public final String				packageName;

		/** plugin type **/
		public final int				type;

		/** filters count, -1 means unknown **/
		public int						filterCount		= -1;

		/** sticker props count -1 means unknown **/
		public int						stickerCount	= -1;

		/** number of tools, -1 means unknown **/
		public int						numTools		= -1;

		/**
		 * Null for removal events and for bundle events whose package was not found in the current
		 * scan.
		 */
		public final ApplicationInfo	applicationInfo;

		public PluginInfo( String packageName, int type, ApplicationInfo ai ) {
			this.packageName = packageName;
			this.type = type;
			applicationInfo = ai;
		}

		/**
		 * Return true if this plugin contains filters
		 *
		 * @return
		 */
		public boolean isFilter() {
			return FeatherIntent.PluginFlags.isFilter( type );
		}

		/**
		 * Return true if this plugin contains stickers
		 *
		 * @return
		 */
		public boolean isSticker() {
			return FeatherIntent.PluginFlags.isSticker( type );
		}

		/**
		 * Return true if this plugin contains tools
		 *
		 * @return
		 */
		public boolean isTool() {
			return FeatherIntent.PluginFlags.isTool( type );
		}
	}

	/**
	 * A PluginInfo tagged with the action string; its type comes either from scanned flags or from
	 * flags rebuilt from the bundle.
	 */
	public final static class PluginEvent extends PluginInfo {
		public final String action;

		public PluginEvent( PluginInfo r, String action ) {
			this( r.packageName, r.type, r.applicationInfo, action );
		}

		public PluginEvent( String packageName, int code, ApplicationInfo ai, String action ) {
			super( packageName, code, ai );
			this.action = action;
		}
	}

	private String							appPackageName;
	private Handler							handler;
	/**
	 * Map from the last completed call; the private lookups read it under its own monitor.
	 */
	private final HashMap<String, PluginInfo>	pluginMap;
	/**
	 * Fetched once on the first call and reused on every later call.
	 */
	private PluginInfo defaultPlugin;

	public PluginManager( final String packageName, final Handler handler ) {
		this.appPackageName = packageName;
		this.handler = handler;
		this.pluginMap = new HashMap<String, PluginInfo>();
	}

	/**
	 * Return the plugin type (0 if not found)
	 *
	 * @param packageName
	 * @return
	 */
	private int getPluginType( String packageName ) {
		// 0 when the package was absent from the previous scan.
		int type = 0;
		synchronized ( pluginMap ) {

			if ( pluginMap.containsKey( packageName ) ) {
				type = pluginMap.get( packageName ).type;
			}
		}
		return type;
	}

	/**
	 * Return the plugin applicationInfo (null if not found)
	 *
	 * @param packageName
	 * @return
	 */
	private ApplicationInfo getApplicationInfo( String packageName ) {
		ApplicationInfo info = null;
		synchronized ( pluginMap ) {
			if ( pluginMap.containsKey( packageName ) ) {
				info = pluginMap.get( packageName ).applicationInfo;
			}
		}
		return info;
	}

	@Override
	public synchronized PluginResult call( Context context, Bundle bundle ) {


		if (null == defaultPlugin) {
			// Must be loaded before newMap is seeded with it below.
			defaultPlugin = PluginUtils.getDefaultType(context);
		}

		PluginResult result = new PluginResult();

		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> applications = packageManager.getInstalledApplications( 0 );
		List<PluginEvent> delta = new ArrayList<PluginEvent>();
		HashMap<String, PluginInfo> newMap = new HashMap<String, PluginInfo>();

		newMap.put( defaultPlugin.packageName, defaultPlugin );


		for ( final ApplicationInfo info : applications ) {
			final String packageName = info.packageName;

			// One-slot out-parameter that PluginUtils.getPackageInfo fills with the type flags; it
			// stays 0 for packages outside the prefix.
			int[] output = new int[1];

			// For example, with appPackageName "com.x" the package "com.x.plugins.foo" passes this
			// check, but "com.xy.plugins.foo" does not.
			boolean isPlugin = packageName.startsWith( appPackageName + ".plugins." );

			if ( isPlugin ) {
				// from the package name I cannot be sure if this package is really
				// a feather plugin so... let's analyze in depth the xml patterns
				// and extract the plugin type

				PluginUtils.getPackageInfo( context, packageName, appPackageName, output );

				boolean isSticker = FeatherIntent.PluginFlags.isSticker( output[0] );
				boolean isFilter = FeatherIntent.PluginFlags.isFilter( output[0] );
				boolean isTool = FeatherIntent.PluginFlags.isTool( output[0] );

				// A prefixed package with none of the three flags is dropped here.
				isPlugin = isSticker | isFilter | isTool;
			}

			if ( isPlugin ) {
				PluginInfo obj = new PluginInfo( packageName, output[0], info );
				PluginStats pluginStats = null;
				// If the package cannot be resolved, the counts keep their -1 "unknown" value.
				try {
					pluginStats = new PluginStats( context, info );
				} catch ( PackageManager.NameNotFoundException e ) {}

				if ( null != pluginStats ) {
					if ( FeatherIntent.PluginFlags.isFilter( output[0] ) ) {
						obj.filterCount = pluginStats.getNumFilters();
					}
					if ( FeatherIntent.PluginFlags.isSticker( output[0] ) ) {
						obj.stickerCount = pluginStats.getNumStickers();
					}
				}

				newMap.put( packageName, obj );

				// Full-scan mode: each plugin found is reported as newly added.
				if ( null == bundle ) {
					delta.add( new PluginEvent( obj, "aviary.android.intent.ACTION_PLUGIN_ADDED" ) );
				}
			}
		}


		// Single-event mode: the delta holds at most one event, built from the bundle fields.
		if ( null != bundle ) {
			if ( null != bundle ) {
				// function to log the content of the bundle
				printBundle( bundle );
			}


			String contextPackage = bundle.getString( "APPLICATION_CONTEXT" );
			int isSticker = bundle.getInt( "IS_STICKER" );
			int isFilter = bundle.getInt( "IS_FILTER" );
			int isTool = bundle.getInt( "IS_TOOL" );
			String packageName = bundle.getString( "PACKAGE_NAME" );
			String action = bundle.getString( "ACTION" );

			// Only events for this context's own package are handled, and events about the host
			// package itself are ignored.
			if ( context.getPackageName().equals( contextPackage ) ) {
				if ( !context.getPackageName().equals( packageName ) ) {

					PluginEvent e = null;
					int output = 0;

					// Rebuilds the type from 1/0 ints; IS_FILTER=1, IS_STICKER=1, IS_TOOL=0 gives
					// FILTER|STICKER. Keys missing from the bundle read as 0.
					output = output | ( isFilter == 1 ? FeatherIntent.PluginFlags.FILTER : 0 );
					output = output | ( isSticker == 1 ? FeatherIntent.PluginFlags.STICKER : 0 );
					output = output | ( isTool == 1 ? FeatherIntent.PluginFlags.TOOL : 0 );

					if ( "aviary.android.intent.ACTION_PLUGIN_ADDED".equals( action ) ) {
						ApplicationInfo ai = null;
						if ( newMap.containsKey( packageName ) ) {
							ai = newMap.get( packageName ).applicationInfo;
						}
						e = new PluginEvent( packageName, output, ai, "aviary.android.intent.ACTION_PLUGIN_ADDED" );

						// Added and replaced events reach the handler (what 1 and 3) only for
						// filter plugins.
						if ( isFilter == 1 ) {
							if ( null != handler ) {
								Message msg = handler.obtainMessage( 1, e );
								handler.sendMessage( msg );
							}
						}

					} else if ( "aviary.android.intent.ACTION_PLUGIN_REPLACED".equals( action ) ) {

						ApplicationInfo ai = null;
						if ( newMap.containsKey( packageName ) ) {
							ai = newMap.get( packageName ).applicationInfo;
						}
						e = new PluginEvent( packageName, output, ai, "aviary.android.intent.ACTION_PLUGIN_REPLACED" );

						if ( isFilter == 1 ) {
							if ( null != handler ) {
								Message msg = handler.obtainMessage( 3, e );
								handler.sendMessage( msg );
							}
						}
					} else if ( "aviary.android.intent.ACTION_PLUGIN_REMOVED".equals( action ) ) {

						// The swap has not happened yet, so these lookups read the previous scan,
						// which still lists the package being removed; newMap no longer has it.
						int type = getPluginType( packageName );
						ApplicationInfo ai = getApplicationInfo( packageName );
						e = new PluginEvent( packageName, type, null, "aviary.android.intent.ACTION_PLUGIN_REMOVED" );

						// Removal events are posted with what 2 whatever the plugin type.
						if ( null != handler ) {
							Message msg = handler.obtainMessage( 2, e );
							handler.sendMessage( msg );
						}
					}

					if ( null != e ) {
						delta.add( e );
					}
				}
			}
		}

		// cache the map
		synchronized ( pluginMap ) {
			// Clear and refill under the lock, so the private lookups never see a half-filled map.
			pluginMap.clear();
			pluginMap.putAll( newMap );
		}

		result.plugins.putAll( pluginMap );
		// The list is an ArrayList, which is Serializable, so the cast succeeds.
		result.extras.putSerializable( "delta", (Serializable) delta );

		return result;
	}

	/**
	 * Writes the bundle's context, package, action and sticker and filter flags to a console
	 * logger tagged "PluginManager".
	 */
	private void printBundle( Bundle bundle ) {

		String context_package = bundle.getString( "APPLICATION_CONTEXT" );
		int is_sticker = bundle.getInt( "IS_STICKER" );
		int is_filter = bundle.getInt( "IS_FILTER" );
		String packageName = bundle.getString( "PACKAGE_NAME" );
		String action = bundle.getString( "ACTION" );

		FeatherLog.Logger2 log = FeatherLog.getLogger( "PluginManager", FeatherLog.LoggerType.ConsoleLoggerType );
		log.info( "printBundle ===============" );
		log.log( "context:    " + context_package );
		log.log( "package:    " + packageName );
		log.log( "action:     " + action );
		log.log( "is_sticker: " + is_sticker );
		log.log( "is_filter:  " + is_filter );
		log.log( "===========================" );
	}

}
