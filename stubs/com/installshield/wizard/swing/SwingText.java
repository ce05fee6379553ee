/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.swing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/** A wrapping multi-line text in Swing on the panel's background, so a text area given its background reads as a label. */
public class SwingText extends JTextArea {
    public SwingText() {
        this("");
    }

    public SwingText(String text) {
        super(text);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setBackground(UIManager.getColor("Panel.background"));
    }
}
