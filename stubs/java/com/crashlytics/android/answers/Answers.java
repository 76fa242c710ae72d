/*
 * Stand-in for Crashlytics Answers (not served by any registry): the analytics kit, which
 * reports nothing here.
 */
package com.crashlytics.android.answers;

/**
 * No members here, unlike Answers, which has getInstance and logCustom.
 */
public class Answers {
}
