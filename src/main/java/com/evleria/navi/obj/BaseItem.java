/*
 * Abstract base holding a public resid field that defaults to -1.
 */
package com.evleria.navi.obj;

public abstract class BaseItem
{
    public int resid = -1;
}
