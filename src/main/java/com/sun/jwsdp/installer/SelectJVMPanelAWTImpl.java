/*
 * Builds and runs the AWT view of the JVM selection step. initialize lays out a heading, a caption
 * label, a single-choice list filled from SelectJVMPanel.getJVMList and an add button; entering
 * makes the heading bold; exiting stores the chosen path through the static
 * SelectJVMPanel.setSelectedJVM. Pressing the button opens a directory browser and passes the
 * chosen directory to addJVM. It then reloads the list and selects the returned home, retrying on
 * IOException until the user adds a valid directory or cancels. choiceComponentStateChanged is
 * called by the list and also directly from initialize and actionPerformed, and it swaps the
 * empty-list notice for the plain list caption.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Custom panel for prompting user to select JVM.
 *
 */

public class SelectJVMPanelAWTImpl 
extends DefaultAWTWizardPanelImpl
implements ActionListener,ChoiceComponentListener {
    
    /**
     * Declared as Component but only ever created as a FlowLabel in initialize; entering casts it
     * back to change its font.
     */
    private Component headingLabel = null;
    /**
     * Caption above the list. Its text switches between the plain caption and the caption plus the
     * no-JVMs notice, so it must exist before choiceComponentStateChanged first runs.
     */
    private Component jvmListLabel = null;
    /**
     * Created with the panel; its options are replaced wholesale by setOptions after each
     * successful add.
     */
    private ChoiceComponent choiceComponent= new ChoiceComponent();
    private Component addJVMLabel = null;
    private Button jvmSelectButton = new Button();

    
    /**
     * Called when the user presses the button to add a JVM directory.
     */
    public void actionPerformed(ActionEvent event) {
        // Only the add button is handled; events from any other source are ignored.
        if (event.getSource() == jvmSelectButton) {
            FileService fileService = null;                        
            try {
                // The file service is looked up by name for the directory browser; if the lookup
                // fails, the error is logged and the press does nothing else.
                fileService = (FileService) getPanel().getServices().getService("fileService");
            } catch (ServiceException se){
                logEvent(this,"err",se);
                return;
            }
            
            // One browser is created here and reused for every retry in the loop below.
            DirectoryBrowser browser = new DirectoryBrowser(new Frame(),
                resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, directory.browser.title)"), fileService);
 
            Frame dialogFrame = new Frame();
            // Each pass shows the browser; the loop ends on cancel, on a successful add, or when
            // the user declines to retry.
            while (true) {
                browser.setModal(true);
                browser.run();
                // The browser's owner frame is disposed after the modal run returns.
                browser.getOwner().dispose();
                // A null result means the browser was cancelled.
                String selectedDirectory = browser.dirName();                
                
                //user pushed cancel
                if(selectedDirectory == null) {
                    return;
                }
    
                try {
                    ((SelectJVMPanel)getPanel()).setUserInitiated(true);
                    // addJVM returns the Java home it registered, which is matched against the
                    // refreshed list below; it reports an unusable directory with IOException.
                    String javaHome = ((SelectJVMPanel)getPanel()).addJVM(selectedDirectory);                
                    String[] options = ((SelectJVMPanel)getPanel()).getJVMList();                
                    choiceComponent.setOptions(options); 
                 
                    //automatically select the new JVM
                    for(int i=0; i<options.length; i++) {
                        // The new home is found by string equality. For example, if the refreshed
                        // list is [A, B, C] and addJVM returned B, index 1 is selected and the
                        // label handler runs as if the user had clicked it.
                        if(javaHome.equals(options[i])) {
                            choiceComponent.setSelectedIndex(i);
                            ChoiceComponentEvent choiceEvent = new ChoiceComponentEvent(choiceComponent, 
                            javaHome, i, true);
                            choiceComponentStateChanged(choiceEvent);                    
                            break;
                        }
                    }             
                    // Leaves the retry loop after a successful add, even if the returned home was
                    // not found in the list.
                    break;
                } catch (IOException ioe) {
                    String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    String retry = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, retry)");
                    String cancel = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, cancel)");
      
                    // Shows the exception message with Retry as the first button and Cancel as the
                    // second.
                    MessageDialog dialog = new MessageDialog(dialogFrame, ioe.getMessage(),
                                                           error,
                                                           new String[] {"*"+retry, cancel});
                    dialog.setModal(true);
                    dialog.show();
                    dialogFrame.dispose();
                
                    // Result 0 is the first button, Retry, which loops back to the browser; any
                    // other result abandons the add.
                    if (dialog.getResult() != 0) {
                        return;
                    }
                }
            }
            // Relays out the content pane so the replaced options are shown.
            getContentPane().validate();
        }
    }

    /**
     * Ignores events from other components and deselections (index below zero). Any selection
     * resets the caption to the plain list text, which drops the no-JVMs notice.
     */
    public void choiceComponentStateChanged(ChoiceComponentEvent event) {
        if (event.getSource() == choiceComponent) {
            if (event.getSelectedIndex() >=0 ) {
                String jvmListString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, jvms.list)");
                jvmListString = jvmListString + "\n";
                ((FlowLabel)jvmListLabel).setText(jvmListString);
            }
        }
    }

    /**
     * Initializes the UI components of the panel.  This causes the base class to
     * execute the UI behavior defined for the panel.
     */
    public void initialize(WizardBeanEvent event) {    
        super.initialize(event);
    
        Container contentPane = getContentPane();
        ColumnLayout layout = new ColumnLayout();
        // These constraints are shared by every row except the add button.
        ColumnConstraints constraints = new ColumnConstraints(1, 2);
        contentPane.setLayout(layout);

        String headingString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, heading)");
        headingString = headingString + "\n";
        headingLabel = new FlowLabel(headingString);
        contentPane.add(headingLabel, constraints);
        
        // Add text (instructions)
        jvmListLabel = new FlowLabel();
        contentPane.add(jvmListLabel, constraints);
       
        choiceComponent.setComponentType(3);
        choiceComponent.setMultipleSelection(false);
        String[] jvms = ((SelectJVMPanel)getPanel()).getJVMList();
        choiceComponent.setOptions(jvms);
        // When JVMs exist, the first one is preselected and the handler is called directly, so the
        // caption is set the same way as for a user click.
        if (jvms.length > 0) {
            choiceComponent.setSelectedIndex(0);
            ChoiceComponentEvent choiceEvent = new ChoiceComponentEvent(choiceComponent,
                                       jvms[0], 0, true);
            this.choiceComponentStateChanged(choiceEvent);
        } else {
            // With an empty list the caption carries the no-JVMs notice until a JVM is added.
            String jvmListString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, jvms.list)");
            jvmListString = jvmListString + "\n" +"\n" + resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.jvms.found)");
            jvmListString = jvmListString + "\n";
            ((FlowLabel)jvmListLabel).setText(jvmListString);
        }

        // The listener is attached after the initial selection, so that selection reaches the
        // handler only through the direct call above.
        choiceComponent.addChoiceComponentListener(this);
        contentPane.add(choiceComponent,constraints);

        addJVMLabel = new FlowLabel(resolveString("\n$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm)")+"\n");
        contentPane.add(addJVMLabel, constraints);

        jvmSelectButton.setLabel("    "
       + resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.button)")
       +"    ");

        jvmSelectButton.addActionListener(this);
        // The button uses its own constraints instead of the shared row constraints.
        ColumnConstraints jvmSelectButtonConstraints = new ColumnConstraints(3, 1);
        contentPane.add(jvmSelectButton, jvmSelectButtonConstraints);

        // Builds the list's UI only after its options, selection and listener are in place.
        choiceComponent.createComponentUI();
    }


    /**
     * Executes UI behavior of panel when being brought into view.
     */
    public void entering(WizardBeanEvent event) {
    
        // Make the heading bold
        Font oldFont = ((FlowLabel)headingLabel).getFont();
        // Rebuilds the heading font in bold with the same family and size; this runs every time
        // the panel is entered.
        Font newFont = new Font(oldFont.getName(), 
                                Font.BOLD, 
                                oldFont.getSize());
        ((FlowLabel)headingLabel).setFont(newFont);
        
        getContentPane().validate();
    }

    public void exiting (WizardBeanEvent event) {
        String[] options = choiceComponent.getOptions();
        // An index below zero means nothing is selected, for example when the list is empty.
        int index = choiceComponent.getSelectedIndex();
        // The user is only warned: the exit is not stopped, and null is stored as the selection.
        if (index < 0) {
            String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
            String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
            String message = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.jvm.selected)");
            MessageDialog dialog = new MessageDialog(new Frame(), message, error, new String[] {"*"+ok});
            dialog.setModal(true);
            dialog.show();
        }
        SelectJVMPanel.setSelectedJVM(index >= 0 ? options[index] : null);
    }

}
