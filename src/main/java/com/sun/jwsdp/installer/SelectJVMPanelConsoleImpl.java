/*
 * Runs the JVM selection step on a text console. It prints the heading and then loops. When JVMs
 * are known it offers a numbered menu of them plus a final entry for typing a directory; when none
 * are known it prints a notice and goes straight to directory entry. Typed directories go through
 * SelectJVMPanel.addJVM, and the menu is rebuilt after each success. The loop ends only when a
 * listed JVM is chosen, which is stored through the static SelectJVMPanel.setSelectedJVM.
 */
package com.sun.jwsdp.installer;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;

import java.io.IOException;

/**
 * Custom console panel for prompting user to select JVM.
 *
 */

public class SelectJVMPanelConsoleImpl extends DefaultConsoleWizardPanelImpl {
/**
 * Gathers panel information from the user via the console.
 *
 * @param tty The console interface.
 */
    protected void consoleInteraction(TTYDisplay tty) {

        super.consoleInteraction(tty);

        String headingString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, heading)");
        headingString = headingString + "\n";
        tty.printLine(headingString);
        tty.printLine();

        String[] jvms = ((SelectJVMPanel)getPanel()).getJVMList();
        // The menu has one extra slot after the JVMs for the directory-entry choice; for example,
        // two JVMs give three options, and the extra one is at index 2.
        String[] options = new String[jvms.length + 1];
        for(int i=0; i < jvms.length; i++) {
            options[i] = jvms[i];
        }

        options[jvms.length] = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.choice)");
        String jvmListString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, jvms.list.console)");
        jvmListString = jvmListString + "\n";

        TTYPrompt prompt = new TTYPrompt();
        prompt.setDescription(jvmListString);
        prompt.setText(resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, console.select.jvm)"));
        // The prompt yields a 1-based option number, so a chosen entry is read at selIndex-1 below
        // and the last option's number equals options.length.
        prompt.setPromptForOptionIndex(true);
        // The default answer is 1, the first JVM; after a successful add it moves to the last JVM
        // in the rebuilt menu.
        int selIndex = 1;
        boolean jvmFound = false;

        // Loop until we find a valid JVM.
        while(!jvmFound) {

            // With no JVMs the menu is skipped and selIndex is left unchanged.
            if (jvms.length > 0) {
                prompt.setOptions(options);
                prompt.setDefaultValue(selIndex);        
                selIndex = tty.promptInt(prompt);
            } else {
                //display the message here, then ask user to add a JVM
                tty.printLine(jvmListString);
                tty.printLine();
                String noJVMString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.jvms.found)");
                tty.printLine(noJVMString);
                tty.printLine();
            }

            // If user selects "enter manually...", prompt for JVM directory and try
            // to add until successful or user enters blank line.
            if ((selIndex == options.length) || (jvms.length == 0)) {
                // Reached when the last option was picked or no JVMs exist. A blank entry leaves
                // this inner loop for the menu; with no JVMs the notice is shown again, so the
                // step cannot finish until one is added.
                while (true) {
                    String jvmSelectString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, enter.jvm.directory)");
                    jvmSelectString = jvmSelectString + ":";

                    tty.printLine();
                    String selectedDirectory = tty.prompt(jvmSelectString);
                    // Blank input means the user gives up entering a directory.
                    if("".equals(selectedDirectory)) {
                        // User entered blank directory name.
                        tty.printLine();
                        break;
                    }
                    try {
                        ((SelectJVMPanel)getPanel()).setUserInitiated(true);
                        ((SelectJVMPanel)getPanel()).addJVM(selectedDirectory);
                        // Rebuilds the menu from the refreshed list so the new JVM and the
                        // trailing entry both appear.
                        jvms = ((SelectJVMPanel)getPanel()).getJVMList();                
                        options = new String[jvms.length + 1];
                        for(int i=0; i < jvms.length; i++) {
                          options[i] = jvms[i];
                        }

                        options[jvms.length] = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.choice)");
                        // Sets the default to the last JVM's number; for example, three JVMs give
                        // four options and a default of 3, the third JVM.
                        selIndex = options.length - 1;
                        tty.printLine();
                        break;
                    } catch (IOException ioe) {
                        // On IOException the message is printed and the user is asked for another
                        // directory.
                        tty.printLine();
                        tty.printLine(ioe.getMessage());
                    }
                }
            } else {
                // A number of zero or below selects nothing, so the outer loop prompts again.
                if ( (selIndex > 0) && (options.length > 0)) {
                    int index = selIndex-1;
                    SelectJVMPanel.setSelectedJVM(options[index]);
                    jvmFound = true;
                }
            }
        }
    }
}
