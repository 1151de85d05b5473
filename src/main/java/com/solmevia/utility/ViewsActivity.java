/*
 * Abstract Activity base that makes subclasses implement showMessage with a title.
 */
package com.solmevia.utility;

import android.app.Activity;

public abstract class ViewsActivity extends Activity {

    public abstract void showMessage(String title);
    
}
