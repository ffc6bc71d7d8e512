/*
 * Declares an empty listener type that has no callback methods.
 */
package com.alvovia.advar.ad.listener;

public interface AdEventListener {
}
