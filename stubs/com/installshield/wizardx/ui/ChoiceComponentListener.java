/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import java.util.EventListener;

/** Told when the user changes a choice. */
public interface ChoiceComponentListener extends EventListener {
    void choiceComponentStateChanged(ChoiceComponentEvent event);
}
