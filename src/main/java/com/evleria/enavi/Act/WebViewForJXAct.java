package com.evleria.enavi.Act;

/**
 * Identical to WebViewAct, registered under a separate activity class name.
 */
public class WebViewForJXAct extends WebViewAct {
}
