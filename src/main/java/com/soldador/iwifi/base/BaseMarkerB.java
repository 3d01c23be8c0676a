/*
 * Empty package-private class with no members or behavior.
 */
package com.soldador.iwifi.base;

class BaseMarkerB {

}
