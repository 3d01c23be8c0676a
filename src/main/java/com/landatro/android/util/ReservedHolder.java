/*
 * Declares an empty public class with no members or behaviour.
 */
package com.landatro.android.util;

public class ReservedHolder {}
