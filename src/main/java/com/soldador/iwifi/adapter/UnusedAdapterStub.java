/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldador.iwifi.adapter;

class UnusedAdapterStub {
}
