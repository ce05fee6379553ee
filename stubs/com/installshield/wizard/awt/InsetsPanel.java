/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import java.awt.Insets;
import java.awt.Panel;

/** A panel with margins. */
public class InsetsPanel extends Panel {
    private final Insets insets;

    public InsetsPanel(int top, int left, int bottom, int right) {
        insets = new Insets(top, left, bottom, right);
    }

    public Insets getInsets() {
        return insets;
    }
}
