/*
 * Logging helper that hands out logger objects writing to Android's Log under the fixed "feather"
 * tag, with the logger's own tag placed inside each message. getLogger picks the verbose console
 * logger b_2 only when the static flag a is set, and otherwise the quieter e. The static log
 * method forwards to the shared logger b.
 */
package com.aviary.android.feather.library.c;

import android.util.Log;

/**
 * Generic Logger, allowing to set different type of loggers
 * 
 */
public final class a_2 {
	
	public enum d {
		ConsoleLoggerType,
	};

	/**
	 * Also read by other classes to decide whether to print extra debug output.
	 */
	public static boolean a = false;
	/**
	 * Static initialisers run in order, so a is still false here and b is always an e, whose log
	 * method discards its arguments.
	 */
	static c b = getLogger( "feather", d.ConsoleLoggerType );

	/** Create a new logger object for the specified tag */
	public static c getLogger( String tag, d loggerType ) {
	
		// ConsoleLoggerType is the only constant, so in practice the flag alone decides between
		// b_2 and e.
		if ( a ) {
			if ( loggerType == d.ConsoleLoggerType ) {
				return new b_2( tag );
			}
		}
		return new e( tag );
	}

	/** add a generic log message */
	public static void log( Object... objects ) {
		b.log( objects );
	}

	/** common Logger interface */
	public interface c {
		public void info( Object... objects );

		public void debug( Object... objects );

		public void error( Object... objects );
		
		public void warning( Object... objects );		

		public void log( Object... object );
	};

	/** base class */
	static abstract class a_3 implements c {
		
		public a_3( String tag ) {
			this.a = tag;
		}

		String a;
		/**
		 * Every element gets a ", " prefix, including the first, so tag "t" with arguments "x", 5
		 * gives "[t] , x, 5". An empty array gives just "[t] ", and null elements print as "null".
		 */
		protected final StringBuilder a( Object... objects ) {
			StringBuilder builder = new StringBuilder();
			builder.append( "[" + a + "] " );
			for ( int i = 0, l = objects.length; i < l; i++ ) {
				builder.append( ", " + objects[i] );
			}
			return builder;
		}
	}

	/** Console Logger implementation */
	static final class b_2 extends a_3 {

		public b_2( String tag ) {
			super( tag );
		}

		@Override
		public final void info( Object... objects ) {
			// Each level maps to the matching Log method, and log() maps to verbose.
			Log.i( "feather", a( objects ).toString() );
		}

		@Override
		public final void debug( Object... objects ) {
			Log.d( "feather", a( objects ).toString() );
		}

		@Override
		public final void error( Object... objects ) {
			Log.e( "feather", a( objects ).toString() );
		}
		
		@Override
		public final void warning( Object... objects ) {
			Log.w( "feather", a( objects ).toString() );
		}
		
		@Override
		public final void log( Object... objects ) {
			Log.v( "feather", a( objects ).toString() );
		}
	};

	/** logs only errors and warnings */
	static final class e extends a_3 {

		public e( String tag ) {
			super( tag );
		}

		/**
		 * info, debug and log are empty, so only warning and error reach Logcat.
		 */
		@Override
		public final void info( Object... objects ) {}

		@Override
		public final void debug( Object... objects ) {}
		
		@Override
		public final void warning( Object... objects ) {
			Log.w( "feather", a( objects ).toString() );
		}
		
		@Override
		public final void log( Object... objects ) {}
		

		@Override
		public final void error( Object... objects ) {
			Log.e( "feather", a( objects ).toString() );
		}
	};
}
