/*
 * Application class that adds multidex support and no behaviour of its own.
 */
package org.cocos2dx.NautilusCricket2014;

import androidx.multidex.MultiDexApplication;

public class AnalyticsApplication extends MultiDexApplication {

}
