/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.realgeography.topocache;

public class _save {}
