/*
 * Declares a subclass that adds nothing to WebBrowserForTravel.
 */
package com.evleria.enavi.Act;

public class WebBrowserForJX extends WebBrowserForTravel {
}
