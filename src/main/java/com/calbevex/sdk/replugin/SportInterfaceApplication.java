package com.calbevex.sdk.replugin;

import android.app.Application;

/**
 * The application base of a host of the sport plugin.
 */
public class SportInterfaceApplication extends Application {
}
