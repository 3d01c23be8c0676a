/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.soldador.iwifi.service.listener;

class AutoUpdateMechanismStub {
}
