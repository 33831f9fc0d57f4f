/* Stand-in for com.aviary.android.feather.library.services.f, an Aviary SDK internal (not on Maven Central): the task base that d.a_2 extends. */
package com.aviary.android.feather.library.services;

import android.content.Context;

public final class f {

	/** A task that runs on a context with its input and gives its result. */
	public abstract static class a_2<Params, Result> {
		public abstract Result call(Context context, Params params);
	}
}
