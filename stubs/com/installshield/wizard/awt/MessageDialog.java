/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** A modal message with buttons; a "*" before a label marks the default button. */
public class MessageDialog extends Dialog {
    private int result = -1;

    public MessageDialog(Frame owner, String message, String title, String[] buttons) {
        super(owner, title, true);
        Panel text = new InsetsPanel(12, 12, 6, 12);
        text.setLayout(new BorderLayout());
        FlowLabel label = new FlowLabel(message == null ? "" : message);
        label.setSize(420, 0);
        text.add(label, BorderLayout.CENTER);
        add(text, BorderLayout.CENTER);
        Panel row = new Panel(new FlowLayout(FlowLayout.CENTER));
        Button preferred = null;
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            boolean isDefault = buttons[i].startsWith("*");
            Button button = new Button(isDefault ? buttons[i].substring(1) : buttons[i]);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    result = index;
                    dispose();
                }
            });
            row.add(button);
            if (isDefault) {
                preferred = button;
            }
        }
        add(row, BorderLayout.SOUTH);
        final Button focused = preferred;
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (focused != null) {
                    focused.requestFocus();
                }
            }

            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
        setLocationRelativeTo(owner);
    }

    /** The index of the button pressed, -1 when the dialog was closed. */
    public int getResult() {
        return result;
    }
}
