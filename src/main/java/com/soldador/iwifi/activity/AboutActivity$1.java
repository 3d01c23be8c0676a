/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldador.iwifi.activity;

class AboutActivity$1 {
}
