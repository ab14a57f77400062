/*
 * Adds nothing to WebViewAct; it runs the same page under another class.
 */
package com.evleria.enavi.Act;

public class WebViewForJX extends WebViewAct {

}
