package com.tornero.data;

import android.content.Context;

/**
 * Process-wide holder of the application context, initialised by IKanApplication.
 */
public class DataHelper {
	private static DataHelper instance = null;
	private Context context = null;

	/**
	 * Synchronized so that two threads calling first cannot each make an instance.
	 */
	public static synchronized DataHelper getInstance() {
		if (instance == null) {
			instance = new DataHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context rather than the caller's, so holding it for the whole
		// process pins no activity.
		this.context = context.getApplicationContext();
	}
}
