/*
 * Stand-in for Crashlytics (not served by any registry): the crash-reporting kit, which reports
 * nothing here.
 */
package com.crashlytics.android;

/**
 * No members here, unlike Crashlytics, which has calls such as logException.
 */
public class Crashlytics {
}
