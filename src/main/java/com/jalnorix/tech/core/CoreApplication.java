package com.jalnorix.tech.core;

import android.app.Application;

/**
 * Base <code>Application</code> of the apps that use the plugin library;
 * apps extend it and call <code>super.onCreate()</code> first.
 */
public class
CoreApplication extends Application
{
}
