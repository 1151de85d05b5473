/*
 * Calls WebApi.sendPhoneCode once on an AsyncTask background thread and ignores any result.
 */
package com.tornero.base;

import android.os.AsyncTask;

import com.tornero.net.WebApi;

public class PrefetchTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		WebApi.sendPhoneCode();
		return null;
	}

}
