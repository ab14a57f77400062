/*
 * Reuses WebViewAct unchanged under its own activity class name.
 */
package com.evleria.enavi.Act;

public class WebViewForThirdParty extends WebViewAct {}
