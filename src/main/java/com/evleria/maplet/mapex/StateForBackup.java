/*
 * Declares one callback, downloadMapData, which implementing classes must supply.
 */
package com.evleria.maplet.mapex;

public interface StateForBackup{
    public void downloadMapData();
}
