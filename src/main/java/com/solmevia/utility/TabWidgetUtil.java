/*
 * Makes a TabHost's tab strip drawables transparent by writing to TabWidget's private fields
 * through reflection. The field names are chosen from the platform release string. The application
 * context is kept in a static field.
 */
package com.solmevia.utility;

import android.content.Context;
import android.os.Build;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.lang.reflect.Field;

public class TabWidgetUtil {

	static Context context;
	
	public static void hideTabStrips(TabHost tabHost, Context context)  
	{  
		TabWidgetUtil.context = context.getApplicationContext();

		TabWidget tabWidget = tabHost.getTabWidget();  
		try{  
			// A release such as "15" is shorter than three characters.
			String release = Build.VERSION.RELEASE;
			// The first three characters of the release are parsed as a float, so "4.4.2" becomes
			// 4.4. A release that does not parse goes to the outer catch and nothing changes.
			float version = Float.valueOf(release.length() > 3 ? release.substring(0,3) : release);  
			// Releases up to 2.1 use the mBottomLeftStrip and mBottomRightStrip names; later ones
			// use mLeftStrip and mRightStrip.
			if(version <=2.1){  
				try {  
					Field leftStripfield = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");  
					Field rightStripfield = tabWidget.getClass().getDeclaredField("mBottomRightStrip");  
					if(!leftStripfield.isAccessible()){  
						leftStripfield.setAccessible(true);  
					}  
					if(!rightStripfield.isAccessible()){  
						rightStripfield.setAccessible(true);  
					}  
					// If a field is missing, getDeclaredField throws before any set, the exception
					// is logged, and both strips stay as they were.
					leftStripfield.set(tabWidget, context.getResources().getDrawable(android.R.color.transparent));  
					rightStripfield.set(tabWidget, context.getResources().getDrawable(android.R.color.transparent));  
				} catch (Exception e) {  
					e.printStackTrace();  
				} 
			}else{  
				try {  
					Field leftStripfield = tabWidget.getClass().getDeclaredField("mLeftStrip");  
					Field rightStripfield = tabWidget.getClass().getDeclaredField("mRightStrip");  
					if(!leftStripfield.isAccessible()){  
						leftStripfield.setAccessible(true);  
					}  
					if(!rightStripfield.isAccessible()){  
						rightStripfield.setAccessible(true);  
					}  
					leftStripfield.set(tabWidget, context.getResources().getDrawable(android.R.color.transparent));  
					rightStripfield.set(tabWidget, context.getResources().getDrawable(android.R.color.transparent));  
				} catch (Exception e) {  
					e.printStackTrace();  
				}  
			}  
		}catch(Exception e){  
			e.printStackTrace();  
		}  
	}  

}
