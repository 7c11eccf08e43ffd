/*
 * Callback that reports a single boolean result when a test-mode dialog finishes.
 */
package com.nt.futurebaby;

interface onTestModeDialogFinished {
    void onDialogFinished(boolean ok);
}
