package com.aviary.android.feather.library.services;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.aviary.android.feather.library.log.FeatherLog;
import com.aviary.android.feather.library.moa.Moa;
import com.aviary.android.feather.library.services.PluginService.PluginInfo;
import com.aviary.android.feather.library.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EffectsService extends ServiceBase {

	public enum ServiceError {
		NoError,
		MethodNotFoundError,
		PluginTooOldError,
		PluginTooNewError,
		PluginNotLoadedError,
		PluginLoadError,
		UnknownError
	}

	static final Object lock = new Object(); // general lock object

	public EffectsService( ServiceConfig config ) {
		super( config );
	}

	/**
	 * Install library from stream
	 * 
	 * @param context Android context
	 * @param pkgName Package name
	 * @param stream Input stream
	 * @param fileName Effects filename
	 * @param error result code in case of failure
	 * @return registry address
	 */
	private long installFromStream( Context context, String pkgName, InputStream stream, String fileName, final int[] error ) {

		File filesDir = context.getFilesDir();
		File destfile = new File( filesDir, fileName );
		long registry = 0;

		if ( FeatherLog.enabled ) Logger2.log( "destfile: " + destfile + ", " + destfile.exists() );

		if ( !isInsideFolder( filesDir, destfile ) ) {
			Logger2.error( "invalid library filename: " + fileName );
			IoUtils.closeSilently( stream );
			return registry;
		}

		if ( !isFileLoaded( destfile.getAbsolutePath() ) ) {
			OutputStream output = null;
			try {
				output = new FileOutputStream( destfile );
				IoUtils.copyFile( stream, output );
				output.flush();
				IoUtils.closeSilently( stream );
				IoUtils.closeSilently( output );
				registry = loadLibrary( pkgName, destfile.getAbsolutePath(), error );
			} catch ( Exception e ) {
				Logger2.error( e.getMessage() );
				if ( null != output ) IoUtils.closeSilently( output );
			}
		}

		IoUtils.closeSilently( stream );
		return registry;
	}

	/**
	 * Returns true if the file resolves to a location inside the given folder
	 * 
	 * @param folder base folder
	 * @param file file to check
	 * @return true if the file is inside the folder
	 */
	private static boolean isInsideFolder( File folder, File file ) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			if ( !base.endsWith( File.separator ) ) {
				base = base + File.separator;
			}
			return target.startsWith( base ) && target.length() > base.length();
		} catch ( IOException e ) {
			return false;
		}
	}

	/**
	 * Load the library by absolute path
	 * 
	 * @param pkgname package name
	 * @param path library absolute path
	 * @param errorCode passed by reference error code in case of failure
	 * @return registry address
	 */
	private long loadLibrary( String pkgname, String path, final int[] errorCode ) {
		synchronized ( Moa.lock ) {
			final long registry = n_load( pkgname, path, errorCode );
			return registry;
		}
	}

	/**
	 * Error code returned by native method as number. we need to convert that number into the
	 * correct com.aviary.android.feather.library.services.EffectsService.ServiceError
	 * 
	 * @param code native error code
	 * @return the matching error, or UnknownError if the code is out of range
	 */
	private static ServiceError errorFromCode( final int code ) {
		ServiceError[] values = ServiceError.class.getEnumConstants();
		if ( code >= 0 && code < values.length ) {
			return values[code];
		}
		return ServiceError.UnknownError;
	}

	/**
	 * Returns true if the library full path has already been loaded
	 * 
	 * @param path library full path
	 * @return true if the file is already loaded
	 */
	private boolean isFileLoaded( String path ) {
		synchronized ( Moa.lock ) {
			final boolean result = n_fileIsLoaded( path );
			return result;
		}
	}

	/**
	 * Unload library by package name
	 * 
	 * @param pkgName package name
	 * @return true if the library was unloaded
	 */
	private boolean unloadLibrary( String pkgName ) {
		synchronized ( Moa.lock ) {
			return n_unload( pkgName );
		}
	}

	@Override
	public void dispose() {}

	/**
	 * Add a shared library to the moa registry. 1st we get the package name from the
	 * plugininfo object and try to connect to his provider in order to detect
	 * the library name. After that we call our library loader.
	 */
	public ServiceError addSharedLibrary( final Context context, PluginInfo info ) {

		String pkgName = info.getPackageName();
		ServiceError error = ServiceError.UnknownError;

		if ( !info.getType().isFilter() ) {
			return error;
		}
		if ( FeatherLog.enabled ) Logger2.info( "addSharedLibrary: " + pkgName );

		final Uri queryUri = Uri.parse( "content://" + pkgName + ".EffectsProvider" );
		final Uri libraryFilenameUri = Uri.parse( "content://" + pkgName + ".EffectsProvider/filename/new" );
		final Uri librarySourceUri = Uri.parse( "content://" + pkgName + ".EffectsProvider/filepath/new" );

		// lock operation
		synchronized ( lock ) {

			// is not installed yet?
			if ( !installed( info ) ) {
				final String contentType = context.getContentResolver().getType( queryUri );

				if ( FeatherLog.enabled ) Logger2.log( "type: " + contentType );

				if ( null != contentType ) {

					// get the filename
					String filename_cursor = null;
					Cursor cursor = new CursorLoader( context, libraryFilenameUri, null, null, null, null ).loadInBackground();

					if ( null != cursor ) {
						if ( cursor.moveToFirst() ) {
							filename_cursor = cursor.getString( 0 );
						}
						cursor.close();
					}

					if ( FeatherLog.enabled ) Logger2.log( "filename: " + filename_cursor );

					// if filename is null, maybe the current effects provider does not support
					// library filename, which means the library is too old
					if ( null == filename_cursor ) return ServiceError.PluginTooOldError;

					try {
						AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor( librarySourceUri, "r" );
						Logger2.log( "fd: " + fd );

						if ( null != fd ) {

							FileInputStream stream = null;

							try {
								stream = fd.createInputStream();
							} catch ( IOException e ) {
								e.printStackTrace();
								return ServiceError.PluginLoadError;
							}

							final int[] error_reason = new int[1];

							long ptr = installFromStream( context, pkgName, stream, filename_cursor, error_reason );
							if ( FeatherLog.enabled )
								Logger2.log( "installed: " + ( ptr != 0 ) + ", error: " + error_reason[0] );

							if ( ptr != 0 ) {
								error = errorFromCode( error_reason[0] );
							} else {
								if ( error_reason[0] != 0 ) {
									error = errorFromCode( error_reason[0] );
								} else {
									error = ServiceError.PluginLoadError;
								}
							}
						}
					} catch ( FileNotFoundException e ) {
						e.printStackTrace();
					}
				}
			}
		}

		return error;
	}

	/**
	 * Remove the library from the moa registry by package name
	 */
	public boolean removeSharedLibrary( final Context context, PluginInfo info ) {
		String pkgName = info.getPackageName();
		boolean result = false;

		if ( FeatherLog.enabled ) Logger2.info( "removeSharedLibrary: " + pkgName );

		synchronized ( lock ) {
			if ( installed( info ) ) {
				result = unloadLibrary( pkgName );
			}
		}

		return result;
	}

	/**
	 * The Moa shared registry.
	 * 
	 * @return The Moa shared registry.
	 */
	public long getRegistry() {
		synchronized ( lock ) {
			long registry = n_getRegistry();
			return registry;
		}
	}

	/**
	 * Returns true if the package name has been already installed
	 * 
	 * @param info The PluginInfo object
	 * @return true if the library is installed
	 */
	public boolean installed( PluginInfo info ) {
		synchronized ( Moa.lock ) {
			final boolean result = n_installed( info.getPackageName() );
			return result;
		}
	}

	native long n_getRegistry();

	native boolean n_installed( String pkgName );

	native long n_load( String pkgName, String fullpath, int[] error );

	native boolean n_fileIsLoaded( String fullpath );

	native boolean n_unload( String pkgName );

}
