/*
 * Callbacks an activity implements to refresh and scroll the dialog.
 */
package com.ralvalor.hotsand;

public interface AppDelegate {

    void restartDialog();

    void updateDialog();

    void scrollDialog();
}
