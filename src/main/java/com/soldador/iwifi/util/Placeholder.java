/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.soldador.iwifi.util;

class Placeholder {
}
