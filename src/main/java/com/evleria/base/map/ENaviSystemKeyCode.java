/*
 * Listens for system broadcasts, records a home-key press from the "reason" extra, and can speak
 * one TTS prompt when the screen turns off or the home key closes system dialogs. The prompt only
 * plays while the map state has bit 0x10 set and the map controller reports it is calculating. It
 * is armed through setResumeTtsOnScreenOff and disarmed after playing once.
 */
package com.evleria.base.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evleria.NaviManager;
import com.evleria.tts.TtsManager;

public class ENaviSystemKeyCode extends BroadcastReceiver {

    /**
     * Set by any broadcast whose reason is "homekey", whatever its action, and only cleared by
     * clearHomeKeyPressed.
     */
    private boolean homeKeyPressed = false;
    private boolean resumeTtsOnScreenOff = false;

    public void setResumeTtsOnScreenOff(boolean value) {
        this.resumeTtsOnScreenOff = value;
    }

    public boolean isHomeKeyPressed() {
        return this.homeKeyPressed;
    }

    public void clearHomeKeyPressed() {
        this.homeKeyPressed = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (reason != null && reason.equals("homekey")) {
            this.homeKeyPressed = true;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Clearing the flag after playing limits the prompt to once per arming. The home-key
        // branch below uses the same guard but passes 503 rather than 3 as the first playWithDelay
        // argument.
        if (this.resumeTtsOnScreenOff && Intent.ACTION_SCREEN_OFF.equals(action)
                && (MapNaviState.getState() & 16) > 0
                && NaviManager.getInstance().getMapController().isCalculating()) {
            TtsManager.getInstance().playWithDelay(3, "星途将继续味您服务", -1L, true);
            this.resumeTtsOnScreenOff = false;
            return;
        }
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            return;
        }
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && reason != null) {
            if (this.resumeTtsOnScreenOff && reason.equals("homekey")
                    && (MapNaviState.getState() & 16) > 0
                    && NaviManager.getInstance().getMapController().isCalculating()) {
                TtsManager.getInstance().playWithDelay(503, "星途将继续味您服务", -1L, true);
                this.resumeTtsOnScreenOff = false;
                return;
            }
            if (reason.equals("recentapps")) {
                return;
            }
        }
    }
}
