/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of options: type 2 check boxes (several may be checked when multiple selection is on),
 * type 3 radio buttons. Check boxes in a GUI, a numbered menu in the console.
 */
public class ChoiceComponent extends Container {
    private int type = 3;
    private boolean multiple;
    private String[] options = new String[0];
    private boolean[] selected = new boolean[0];
    private final List<ChoiceComponentListener> listeners = new ArrayList<ChoiceComponentListener>();
    private Checkbox[] boxes;

    public void setComponentType(int type) {
        this.type = type;
    }

    public void setMultipleSelection(boolean multiple) {
        this.multiple = multiple;
    }

    private boolean single() {
        return type == 3 || !multiple;
    }

    public void setOptions(String[] options) {
        this.options = options;
        this.selected = new boolean[options.length];
        if (boxes != null) {
            removeAll();
            boxes = null;
            createComponentUI();
        }
    }

    public String[] getOptions() {
        return options;
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = i == index || (!single() && selected[i]);
            if (boxes != null) {
                boxes[i].setState(selected[i]);
            }
        }
    }

    public int getSelectedIndex() {
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                return i;
            }
        }
        return -1;
    }

    public String[] getSelectedItems() {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                items.add(options[i]);
            }
        }
        return items.toArray(new String[items.size()]);
    }

    public void addChoiceComponentListener(ChoiceComponentListener listener) {
        listeners.add(listener);
    }

    private void changed(int index, boolean state) {
        selected[index] = state;
        if (state && single()) {
            setSelectedIndex(index);
        }
        ChoiceComponentEvent event = new ChoiceComponentEvent(this, options[index], index, state);
        for (ChoiceComponentListener listener : listeners) {
            listener.choiceComponentStateChanged(event);
        }
    }

    /** In a GUI: one check box (radio button for an exclusive choice) per option. */
    public void createComponentUI() {
        if (!(com.installshield.wizard.Wizard.current().getUI() instanceof com.installshield.wizard.awt.AWTWizardUI)) {
            return;
        }
        removeAll();
        setLayout(new ColumnLayout());
        CheckboxGroup group = type == 3 ? new CheckboxGroup() : null;
        boxes = new Checkbox[options.length];
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            boxes[i] = new Checkbox(options[i], group, selected[i]);
            boxes[i].addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    changed(index, e.getStateChange() == ItemEvent.SELECTED);
                }
            });
            add(boxes[i], ColumnConstraints.createLeftAlign());
        }
    }

    /** In the console: a numbered menu; with multiple selection each number toggles its option. */
    public void consoleInteraction() {
        TTYDisplay tty = new TTYDisplay();
        if (options.length == 0) {
            return;
        }
        if (single()) {
            TTYPrompt prompt = new TTYPrompt();
            prompt.setPromptForOptionIndex(true);
            prompt.setOptions(options);
            prompt.setText("Choose one");
            prompt.setDefaultValue(Math.max(getSelectedIndex(), 0) + 1);
            int chosen = tty.promptInt(prompt) - 1;
            changed(chosen, true);
            return;
        }
        while (true) {
            for (int i = 0; i < options.length; i++) {
                tty.printLine("  " + (i + 1) + ". [" + (selected[i] ? "x" : " ") + "] " + options[i]);
            }
            String answer = tty.prompt("Enter a number to check or uncheck it, or press Enter when done:");
            if (answer.length() == 0) {
                return;
            }
            try {
                int index = Integer.parseInt(answer) - 1;
                if (index >= 0 && index < options.length) {
                    changed(index, !selected[index]);
                }
            } catch (NumberFormatException e) {
                // asked again
            }
        }
    }
}
