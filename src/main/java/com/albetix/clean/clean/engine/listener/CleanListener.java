/*
 * Receives each path that ScanManager.clean has passed to file deletion.
 */
package com.albetix.clean.clean.engine.listener;

public interface CleanListener {
    void onPathDeleted(String path);
}
