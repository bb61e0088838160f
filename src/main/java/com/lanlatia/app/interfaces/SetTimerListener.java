/*
 * Callback asking its implementer to set a timer.
 */
package com.lanlatia.app.interfaces;

public interface SetTimerListener {
    void setTimer();
}
