/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizardx.ui;

import com.installshield.util.TTYDisplay;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Console;
import java.util.ArrayList;
import java.util.List;

/** A one-line text entry: a text field in a GUI, a prompt in the console. */
public class TextInputComponent extends Container {
    private final int columns;
    private String text = "";
    private boolean password;
    private TextField field;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();

    public TextInputComponent() {
        this(1, 40, false);
    }

    public TextInputComponent(int rows, int columns, boolean scrollable) {
        this.columns = columns;
    }

    public String getText() {
        return field != null ? field.getText() : text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (field != null) {
            field.setText(this.text);
        }
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    /** In a GUI: the text field, as this container's first component. */
    public void createComponentUI() {
        if (!(com.installshield.wizard.Wizard.current().getUI() instanceof com.installshield.wizard.awt.AWTWizardUI) || field != null) {
            return;
        }
        field = new TextField(text, columns);
        field.setEnabled(isEnabled());
        if (password) {
            field.setEchoChar('*');
        }
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ActionEvent event = new ActionEvent(TextInputComponent.this, e.getID(), e.getActionCommand());
                for (ActionListener listener : listeners) {
                    listener.actionPerformed(event);
                }
            }
        });
        setLayout(new BorderLayout());
        add(field, BorderLayout.CENTER);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (field != null) {
            field.setEnabled(enabled);
        }
    }

    public void requestFocus() {
        if (field != null) {
            field.requestFocus();
        }
    }

    /** Asks for the text; Enter keeps the current one. A password is not echoed where a terminal allows. */
    public void consoleInteraction() {
        String shown = password || text.length() == 0 ? "" : " [" + text + "]";
        Console console = System.console();
        String answer;
        if (password && console != null) {
            char[] typed = console.readPassword(":");
            if (typed == null) {
                throw new TTYDisplay.EndOfInput();
            }
            answer = new String(typed);
        } else {
            answer = new TTYDisplay().prompt(shown + ":");
        }
        if (answer.length() > 0) {
            text = answer;
        }
    }
}
