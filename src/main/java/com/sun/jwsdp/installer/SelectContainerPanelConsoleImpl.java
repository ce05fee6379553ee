/*
 * Runs the console form of the container-selection step: it prints the heading, instructions, an
 * optional note and download details, then loops until the user picks a container. Detected
 * containers come from the SelectContainerPanel returned by getPanel(). The user either picks one
 * by option number or enters a directory, which is passed to addContainer; an IOException from
 * that call is shown and the directory is asked for again. A valid pick stores the container and
 * its type on the panel and then calls activateContainers.
 */
package com.sun.jwsdp.installer;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;

import java.io.IOException;

public class SelectContainerPanelConsoleImpl extends DefaultConsoleWizardPanelImpl{

    protected void displayDownloadInfo(TTYDisplay tty) {
        String dwnloadInfo ="\n" +
	   resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, download.instructions)") + 
           "\n\t" + SelectContainerPanel.CONTAINERS_URL + "\n";

        tty.printLine(dwnloadInfo);
        tty.printLine();
        tty.printLine();
    }

    protected void consoleInteraction(TTYDisplay tty) {
        super.consoleInteraction(tty);


        String heading = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container.heading)") + "\n";
        tty.printLine(heading);
        tty.printLine();
 
        ((SelectContainerPanel)getPanel()).createContainerList();
        String[] containers = ((SelectContainerPanel)getPanel()).getContainerList();
        String instructions = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, instructions)");
 
        instructions +=
	  "  " + resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, suitable.containers)") +
	  " " +((SelectContainerPanel)getPanel()).getSupportedContainerTitles() + "\n";   

        tty.printLine(instructions);
        tty.printLine();

        if (((SelectContainerPanel)getPanel()).isContainerNeeded()) {
	    String note = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, note)") +  "\n";
 
            tty.printLine(note);
        }

	displayDownloadInfo(tty);

        // The options array has one more slot than there are containers, and that last slot is the
        // add-container choice; with 2 containers it has length 3, and answering 3 means "add".
        String [] options = new String[containers.length+1];
        for (int i=0; i<containers.length; i++) {
            options[i] = containers[i];
	}
        options[containers.length]=
          resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, add.container.choice)");
 
        String availContainersString =
	   resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, containers.intro)");
        TTYPrompt prompt = new TTYPrompt();
        prompt.setDescription(availContainersString);

        prompt.setText(resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, console.select.container)"));
        prompt.setPromptForOptionIndex(true);


        // The prompt works with 1-based option numbers, so the starting default of 1 preselects
        // the first container.
        int selIndex=1;
        boolean containerFound = false;
        while (!containerFound) {
            // With no containers the menu is skipped and control falls through to asking for a
            // directory.
            if (containers.length>0) {
                prompt.setOptions(options);
                prompt.setDefaultValue(selIndex);
                selIndex = tty.promptInt(prompt);
            }
            else {
                tty.printLine(availContainersString);
                tty.printLine();
                String noContainerString= resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.containers.found)");
                tty.printLine(noContainerString);
                tty.printLine();
            }

            // An answer equal to options.length is the add-container choice, since that choice is
            // last and numbering starts at 1.
            if (selIndex == options.length || containers.length ==0) {
                while (true) {
                    String containerSelectString = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, enter.container.dir)") + ":";
                    tty.printLine();
       
	            String selectedDirectory = tty.prompt(containerSelectString);
                    // An empty answer gives up adding; the continue below then shows the menu
                    // again, or asks for a directory again while the list is still empty.
                    if ("".equals(selectedDirectory)) {
                        tty.printLine();
                        break;
		    }
       
                    try {
                        ((SelectContainerPanel)getPanel()).setUserInitiated(true);
                        ((SelectContainerPanel)getPanel()).addContainer(selectedDirectory);

                        // The list is read again because the add may have grown it, and the
                        // options are rebuilt around it.
                        containers = ((SelectContainerPanel)getPanel()).getContainerList();
                        options = new String[containers.length+1];
                        for (int i=0; i<containers.length; i++) {
                            options[i] = containers[i];
  	                }

                        options[containers.length]=
                            resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, add.container.choice)");
                        // The default becomes the number of the last container; with 3 containers,
                        // options has length 4 and the default is 3.
                        selIndex = options.length-1; 
		        tty.printLine();
                        break;
	            } 
	            catch(IOException ioe) {
		        tty.printLine();
		        // The error text is shown and the inner loop asks for a directory again.
		        tty.printLine(ioe.getMessage());
		    }
                }
                // Restarts the outer loop so the refreshed menu is shown before anything is
                // selected.
                continue;  
            }	
           
            // Converts the 1-based answer to an array index.
            if (selIndex > 0 && options.length > 0) {
                int index = selIndex-1;
                ((SelectContainerPanel) getPanel()).setSelectedContainer(options[index]);
                ((SelectContainerPanel) getPanel()).setSelectedContainerType(((SelectContainerPanel) getPanel()).getContainerType(options[index]));
                ((SelectContainerPanel) getPanel()).activateContainers();
                containerFound=true;
            }
        }
    }

}
