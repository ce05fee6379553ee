/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.WizardUI;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/** The wizard as text over standard input and output: a panel is entered, then talks to the user. */
public class ConsoleWizardUI implements WizardUI {
    private final TTYDisplay tty = new TTYDisplay();
    private String lastProgress = "";

    public int showPanel(WizardPanel panel, WizardBeanEvent event) {
        WizardPanelImpl impl = panel.initializeForm(p -> WizardPanelImpl.find(p, "Console"), event);
        tty.printLine();
        if (impl != null) {
            impl.entering(event);
        }
        panel.entered(event);
        return showPanelAgain(panel, event);
    }

    /** Asks the panel's questions; asked again, the answers given stand as the defaults. */
    public int showPanelAgain(WizardPanel panel, WizardBeanEvent event) {
        WizardPanelImpl impl = panel.getWizardPanelImpl();
        if (impl instanceof DefaultConsoleWizardPanelImpl) {
            ((DefaultConsoleWizardPanelImpl) impl).consoleInteraction(tty);
        } else if (panel instanceof ExtendedWizardPanel) {
            for (Component c : ((ExtendedWizardPanel) panel).getContentPane().getComponents()) {
                if (c instanceof LabelComponent) {
                    ((LabelComponent) c).consoleInteraction();
                } else if (c instanceof ChoiceComponent) {
                    ((ChoiceComponent) c).consoleInteraction();
                } else if (c instanceof TextInputComponent) {
                    ((TextInputComponent) c).consoleInteraction();
                }
            }
        }
        return navigate(Wizard.current().getNavigationOptions(panel));
    }

    private int navigate(int allowed) {
        List<String> names = new ArrayList<String>();
        List<Integer> moves = new ArrayList<Integer>();
        if ((allowed & 2) != 0) {
            names.add("Next");
            moves.add(NEXT);
        }
        if ((allowed & 1) != 0) {
            names.add("Back");
            moves.add(BACK);
        }
        if ((allowed & 4) != 0) {
            names.add("Cancel");
            moves.add(CANCEL);
        }
        TTYPrompt prompt = new TTYPrompt();
        prompt.setOptions(names.toArray(new String[names.size()]));
        prompt.setPromptForOptionIndex(true);
        prompt.setText("Enter a number to go on");
        tty.printLine();
        return moves.get(tty.promptInt(prompt) - 1).intValue();
    }

    public void displayUserMessage(String title, String message, int type) {
        tty.printLine();
        tty.printLine((type == 4 ? "ERROR: " : "") + title);
        tty.printLine(message);
        tty.printLine();
    }

    public void showProgress(String description, String detail, int percent) {
        String line = description + (detail.length() > 0 ? " - " + detail : "") + " (" + percent + "%)";
        if (!line.equals(lastProgress)) {
            tty.printLine(line);
            lastProgress = line;
        }
    }

    public void close() {
    }
}
