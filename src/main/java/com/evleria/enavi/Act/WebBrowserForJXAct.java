/*
 * Declares an empty subclass that inherits all WebBrowserForTravel behaviour.
 */
package com.evleria.enavi.Act;

public class WebBrowserForJXAct extends WebBrowserForTravel
{
}
