package com.evleria.tools;

/**
 * The call receiver NaviManager.getCallReceiver() hands out. Nothing asks for it (the screens
 * listen to calls with CallStateListener), so it has no members of its own.
 */
public class CallReceiver {
}
