/*
 * Stands in for Crashlytics (com.crashlytics.android), the crash-report kit of Fabric, which is
 * not served here. It reports nothing.
 */
package com.crashlytics.android;

/**
 * Has no members, unlike the real Crashlytics kit.
 */
public class Crashlytics {
}
