/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import java.awt.Dialog;
import java.awt.Frame;

/** A modal message with buttons; a "*" before a label marks the default button. */
public class MessageDialog extends Dialog {
    private int result = -1;

    public MessageDialog(Frame owner, String message, String title, String[] buttons) {
        super(owner, title, true);
    }

    /** The index of the button pressed, -1 when the dialog was closed. */
    public int getResult() {
        return result;
    }
}
