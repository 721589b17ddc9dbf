/*
 * Minimal show and dismiss contract for the SDK's dialogs.
 */
package com.pritatix.sdk.dialog;

public interface IDialog {
    void show();

    void dismiss();
}
