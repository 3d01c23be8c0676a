/*
 * Declares an empty package-private class with no members.
 */
package com.soldador.iwifi.service.network;

class NetworkMarker {
}
