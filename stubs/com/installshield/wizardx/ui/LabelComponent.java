/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import java.awt.Component;

/** A text: printed in the console. */
public class LabelComponent extends Component {
    private String text;

    public LabelComponent(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() { return text; }

    public void createComponentUI() {
    }

    public void consoleInteraction() {
        System.out.println(text);
    }
}
