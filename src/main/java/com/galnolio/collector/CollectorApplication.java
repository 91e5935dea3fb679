/*
 * Android application class that adds nothing to the platform base class.
 */
package com.galnolio.collector;

import android.app.Application;

public final class CollectorApplication extends Application {
	public static final int $stable = 0;
}
