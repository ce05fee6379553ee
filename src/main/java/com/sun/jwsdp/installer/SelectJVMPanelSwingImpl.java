/*
 * Builds and runs the Swing view of the JVM selection step inside a scroll pane. initialize turns
 * each JVM from SelectJVMPanel.getJVMList into a radio button in one ButtonGroup, preselecting the
 * first, and adds a button that opens a directory browser. Each directory chosen there goes to
 * addJVM; a success adds a new selected radio button, and an IOException lets the user retry or
 * cancel. exiting reads the selected button's text from the group and stores it through the static
 * SelectJVMPanel.setSelectedJVM.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.swing.DefaultSwingWizardPanelImpl;
import com.installshield.wizard.swing.SwingText;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Custom panel for prompting user to select JVM.
 *
 */

public class SelectJVMPanelSwingImpl
        extends DefaultSwingWizardPanelImpl 
        implements ActionListener {

    /**
     * Scrolled view holding every row; the content pane itself holds only the scroll pane.
     */
    private JComponent view = new JPanel();
    private JScrollPane scroll = null;
    /**
     * A single-column grid, so each radio button takes its own row.
     */
    private JPanel radioPanel = new JPanel(new GridLayout(0,1));
    private ColumnConstraints constraints = null;
    private SwingText headingLabel = null;
    private SwingText jvmListLabel = null;
    private JTextArea addJVMLabel = null;
    private JButton jvmSelectButton = null;
    /**
     * Holds both the initial and the added buttons, so selecting one deselects the rest; exiting
     * reads the choice from this group.
     */
    private ButtonGroup jvmGroup = new ButtonGroup();

  
    public void actionPerformed(ActionEvent event) {
        // Only the add button is handled; events from any other source are ignored.
        if (event.getSource() == jvmSelectButton) {
            FileService fileService = null;                        
            try {
                // If the file service lookup fails, the error is logged and the press does nothing
                // else.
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
                browser.getOwner().dispose();
                String selectedDirectory = browser.dirName();                
                
                //user pushed cancel
                if(selectedDirectory == null) {
                    return;
                }
    
                try {
                    ((SelectJVMPanel)getPanel()).setUserInitiated(true);
                    String javaHome = ((SelectJVMPanel)getPanel()).addJVM(selectedDirectory);                
                    String[] options = ((SelectJVMPanel)getPanel()).getJVMList();
                    // A null home adds no button but still ends the loop below.
                    if (javaHome != null) {
                        JRadioButton rb = new JRadioButton(javaHome);
                        jvmGroup.add(rb);
                        // Selecting the new button deselects any earlier one in the group.
                        rb.setSelected(true);
                        radioPanel.add(rb);
                        // All we have to do is fix the message telling the user
                        // that they have to select a JVM.
                        if (options.length == 1) {
                            // A list of exactly one entry means the new JVM is the first, so the
                            // caption carrying the no-JVMs notice is replaced by the plain
                            // caption.
                            String jvmListString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, jvms.list)");
                            jvmListString = jvmListString + "\n";
                            jvmListLabel.setText(jvmListString);
                        }
                    }  
                    break;
                } catch (IOException ioe) {
                    String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    String retry = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, retry)");
                    String cancel = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, cancel)");
      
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
            // Revalidates so the newly added radio button is laid out.
            getContentPane().validate();
        }
    }

    
    /**
     * Initializes the UI components of the panel.  This causes the base class to
     * execute the UI behavior defined for the panel.
     */
    public void initialize(WizardBeanEvent event) {    
        super.initialize(event);
        
        JComponent contentPane = getContentPane();
        // BorderLayout lets the scroll pane fill the content pane, while the view inside it uses
        // the column layout.
        contentPane.setLayout(new BorderLayout());
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1, 2);

        scroll = new JScrollPane();
        contentPane.add(scroll);
        scroll.setViewportView(view);
        // Each arrow step of the vertical scroll bar moves 20 pixels.
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        view.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
        view.setLayout(layout);


        String headingString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, heading)");
        headingString = headingString + "\n";
        headingLabel = new SwingText(headingString);
        view.add(headingLabel, constraints);
        
        // Add text (instructions)
        jvmListLabel = new SwingText();
        view.add(jvmListLabel, constraints);
       
        // Add radio choice component.
        String[] jvms = ((SelectJVMPanel)getPanel()).getJVMList();
        String jvmListString = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, jvms.list)");
        jvmListString = jvmListString + "\n";
        // When JVMs exist, the first one is preselected; otherwise the caption gets the no-JVMs
        // notice.
        if (jvms.length > 0) {
            for(int i=0; i < jvms.length; i++) {
                JRadioButton rb = new JRadioButton(jvms[i]);
                if (i == 0) {
                    rb.setSelected(true);
                }
                jvmGroup.add(rb);
                radioPanel.add(rb);
            }
        } else {
            jvmListString = jvmListString 
                + "\n" 
                + resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.jvms.found)");
            jvmListString = jvmListString + "\n";                
        }             
        jvmListLabel.setText(jvmListString);
        
        view.add(radioPanel, constraints);

        addJVMLabel = new JTextArea(resolveString("\n$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm)")+"\n");
        addJVMLabel.setEditable(false);
        addJVMLabel.setLineWrap(true);
        addJVMLabel.setWrapStyleWord(true);
        // The read-only text area takes the heading's background so that it reads as a label.
        addJVMLabel.setBackground(headingLabel.getBackground());
        view.add(addJVMLabel, constraints);

        jvmSelectButton = new JButton();
        jvmSelectButton.setText("    "
                                  + resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.button)")
                                  + "    ");
        String mnemonic = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, select.jvm.button.mnemonic)");
        // Only the first character of the resolved mnemonic string is used, so that string must
        // not be empty.
        jvmSelectButton.setMnemonic(mnemonic.charAt(0));
        jvmSelectButton.addActionListener(this);

        // The button uses its own constraints instead of the shared row constraints.
        ColumnConstraints jvmSelectButtonConstraints = new ColumnConstraints(3, 1);
        view.add(jvmSelectButton, jvmSelectButtonConstraints);
    }

    
    /**
     * Executes UI behavior of panel when being brought into view.
     */
    public void entering(WizardBeanEvent event) {
    
        // Make the heading bold
        Font oldFont = headingLabel.getFont();
        // Rebuilds the heading font in bold with the same family and size; this runs every time
        // the panel is entered.
        Font newFont = new Font(oldFont.getName(), 
                                Font.BOLD, 
                                oldFont.getSize());
        headingLabel.setFont(newFont);
                
        getContentPane().validate();
    }

    
    public void exiting (WizardBeanEvent event) {
        String selJVM = null;
        Enumeration buttons = jvmGroup.getElements();
        // Stops at the first selected button; the group lets at most one be selected.
        while (buttons.hasMoreElements() && selJVM == null) {
            JRadioButton button = (JRadioButton) buttons.nextElement();
            if (button.isSelected()) {
                selJVM = button.getText();
            }
        }
        // The user is only warned: the exit is not stopped.
        if (selJVM == null) {
            String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
            String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
            String message = resolveString("$L(com.sun.jwsdp.installer.SelectJVMPanel, no.jvm.selected)");
            MessageDialog dialog = new MessageDialog(new Frame(), message, error, new String[] {"*"+ok});
            dialog.setModal(true);
            dialog.show();
        }
        // Stores null when no button was selected.
        SelectJVMPanel.setSelectedJVM(selJVM);
    }

}
