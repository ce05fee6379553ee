/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import java.util.EventObject;

/** One item of a choice was checked or unchecked. */
public class ChoiceComponentEvent extends EventObject {
    private final int index;
    private final boolean state;

    public ChoiceComponentEvent(Object source, String item, int index, boolean state) {
        super(source);
        this.index = index;
        this.state = state;
    }

    public int getSelectedIndex() {
        return state ? index : -1;
    }

    public boolean getState() {
        return state;
    }
}
