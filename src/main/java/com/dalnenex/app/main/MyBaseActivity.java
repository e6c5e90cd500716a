package com.dalnenex.app.main;

import android.app.Activity;

/**
 * Base of the full-screen scanner. Unlike BaseActivity it sets up no action bar, so a subclass may still
 * request window features (FEATURE_NO_TITLE) after super.onCreate.
 */
public class MyBaseActivity extends Activity {
}
