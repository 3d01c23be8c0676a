/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldador.iwifi.service;

class Reserved {
}
