/*
 * Single-callback interface that ApiJobHandler calls once its loading job completes.
 */
package com.lanlatia.app.api;

public interface APIJobListener {
    public void OnJobDone();
}
