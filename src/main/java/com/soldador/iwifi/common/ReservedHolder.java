/*
 * Declares an empty public class with no fields or methods.
 */
package com.soldador.iwifi.common;

public class ReservedHolder {
}
