package com.fennovel.version.update;

/**
 * Called by UpdateManager when the update check has an answer (or failed), so the caller can close
 * its loading dialog.
 */
public interface ICloseDialoger {
    void closeDialog();
}
