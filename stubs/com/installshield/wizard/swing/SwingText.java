/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.swing;

import javax.swing.JTextArea;

/** A wrapping multi-line text in Swing. */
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
    }
}
