/*
 * One-method callback that lets a hosted fragment close its dialog.
 */
package ru.dallarex.nornikel.custom.dialogs;

public interface CloseableDialog {
    void close();
}
