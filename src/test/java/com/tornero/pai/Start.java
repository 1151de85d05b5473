package com.tornero.pai;

import android.app.Activity;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): runs the app until the home list shows, and prints that screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		AppRun app = new AppRun();
		final Activity home = app.launch();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) home.findViewById(R.id.act_list)).getCount() > 1;
			}
		});
		System.out.println(AppRun.describe(home));
		app.stop();
	}
}
