// Stand-in for the Crashlytics crash-reporting kit: a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
