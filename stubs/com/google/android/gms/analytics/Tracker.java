/* Stand-in for Google Analytics' Tracker: returned by GoogleAnalytics.newTracker; the app does not
 * use it, so it holds nothing. */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
