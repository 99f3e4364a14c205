package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves. It holds
 * nothing and reports nothing; it only lets MainActivity hand a kit to Fabric.with.
 */
public class Crashlytics {
}
