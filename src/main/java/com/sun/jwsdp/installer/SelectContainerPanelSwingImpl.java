/*
 * Builds the Swing form of the container-selection step: a scrolling column with a heading,
 * instructions, a note, one radio button per detected container and a browse button. The radio
 * buttons share one ButtonGroup, so at most one is selected at a time. The browse button opens a
 * directory browser and passes the chosen folder to the panel's addContainer; on success a new
 * selected radio button is added, and on an IOException a Retry/Cancel dialog can repeat the
 * browse. On exit the selected button's text is stored on the panel with its container type and
 * activateContainers is called, or an error dialog appears if nothing is selected. initialize must
 * run before entering, exiting or a browse click, because it creates the labels, the scroll pane
 * and the button those methods use.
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

public class SelectContainerPanelSwingImpl
    extends DefaultSwingWizardPanelImpl
    implements ActionListener {

    /**
     * This panel is the viewport content of scroll, not the content pane itself.
     */
    private JComponent              view                = new JPanel();
    private JScrollPane		    scroll 		= null;
    /**
     * A GridLayout with zero rows and one column puts each radio button on its own row, however
     * many there are.
     */
    private JPanel 		    radioPanel 		= new JPanel(new GridLayout(0,1));

    private ColumnConstraints       constraints 	= null;
    private SwingText               headingLabel        = null;
    private SwingText               introLabel		= null;
    private SwingText		    noteLabel		= null;
    private SwingText		    availContainersLabel =null;

    /**
     * exiting reads the choice from this group, so every radio button must be added to it.
     */
    private ButtonGroup 	    containerGroup 	= new ButtonGroup();

    private SwingText		    addContainerLabel	= null;
    private JButton		    browseButton	= null;


    /**
     * Only clicks from browseButton are handled; other sources are ignored.
     */
    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == browseButton) {
	    FileService fileService = null;
	    try {
		fileService = (FileService)getPanel().
		  getServices().getService("fileService");
	    }
	    catch(ServiceException se) { 
		// If the file service cannot be obtained, the failure is only logged and no browser opens.
		logEvent(this,"err",se);
		return;
	    }
	    DirectoryBrowser browser = 
		new DirectoryBrowser(new Frame(), 
		  resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, browse.container.title)"),fileService);

	    // A single owner frame serves every retry dialog in the loop and is disposed after each
	    // one is shown.
	    Frame dialogFrame = new Frame();
	    // Repeats only when an add fails and the user picks Retry; every other path returns.
	    while (true) {
		browser.setModal(true);
		browser.run();	
		// Disposes the throwaway Frame that owns the browser, once the modal run has returned.
		browser.getOwner().dispose();
		String selectedDirectory = browser.dirName();
		// A null directory name means the browser was closed without a choice.
		if (selectedDirectory == null) {
		    return;
		}
		try {
		    ((SelectContainerPanel)getPanel()).setUserInitiated(true);
		    String containerHome = 
		       ((SelectContainerPanel)getPanel()).addContainer(selectedDirectory);

		    ((SelectContainerPanel)getPanel()).getContainerList();

		    // A null home adds no button, but the content pane is still revalidated and the method
		    // returns.
		    if (containerHome != null) {
			String availContainersString =
			   resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, containers.intro)");
			availContainersLabel.setText(availContainersString);

		        JRadioButton button = new JRadioButton(containerHome);
			containerGroup.add(button);
			// Selecting the new button clears any earlier selection in the group, so the new
			// container becomes the choice.
			button.setSelected(true);
			radioPanel.add(button);

		    }
		    // Revalidation is needed so the radio button added at run time is laid out and shown.
		    getContentPane().validate();
		    return;
		}
		catch(IOException ioe) {
                    String error = 
		        resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    String retry = 
		        resolveString("$L(com.sun.jwsdp.installer.MessageDialog, retry)");
                    String cancel = 
		        resolveString("$L(com.sun.jwsdp.installer.MessageDialog, cancel)");
                    MessageDialog dialog = 
                        new MessageDialog(dialogFrame,ioe.getMessage(),error,
                          new String[] { "*" + retry, cancel});
                    dialog.setModal(true);
                    dialog.show();
                    dialogFrame.dispose();
                    // A result of 0 is the first button, Retry, which loops back to the browser;
                    // Cancel or closing the dialog ends the action.
                    if (dialog.getResult() != 0) {
                        return;
		    }
		}
	    }
	}

    }

    public void initialize(WizardBeanEvent event) {
	super.initialize(event);
	JComponent contentPane = getContentPane();


	contentPane.setLayout(new BorderLayout());
	ColumnLayout layout = new ColumnLayout();       
	constraints = new ColumnConstraints(1,2);


	scroll = new JScrollPane();
	contentPane.add(scroll);
	scroll.setViewportView(view);
        // Makes each scroll-arrow step move 20 pixels instead of the small default.
        scroll.getVerticalScrollBar().setUnitIncrement(20);

	view.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
	view.setLayout(layout);

        String heading = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container.heading)") + "\n";
 
        headingLabel = new SwingText(heading);
        view.add(headingLabel,constraints);

	String instructions = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, instructions)");
        introLabel = new SwingText(instructions);
        view.add(introLabel,constraints);

        if (((SelectContainerPanel)getPanel()).isContainerNeeded()) {

	    String note = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, note)") + "\n";
 
	     noteLabel = new SwingText(note);
        }
        else {
	     // to be blank so keep the spacing between intro and list
	     noteLabel = new SwingText(" ");
        }
        view.add(noteLabel,constraints);

        ((SelectContainerPanel)getPanel()).createContainerList();
        String[] containers = ((SelectContainerPanel)getPanel()).getContainerList();
        String availContainersString =
	   resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, containers.intro)");

	// With no detected containers, the not-found message is added below the intro text in the same
	// label.
	if (containers.length <= 0) {
	    availContainersString = availContainersString + 
	      "\n\n"+
	      resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.containers.found)") + "\n";
	}

        availContainersLabel = new SwingText();
	availContainersLabel.setText(availContainersString);

        view.add(availContainersLabel,constraints);

	for (int i=0; i<containers.length; i++) {
	    JRadioButton button = new JRadioButton(containers[i]);
	    // Preselecting the first container means exiting always finds a choice when at least one
	    // container exists.
	    if (i==0) {
		button.setSelected(true);
	    }
	    containerGroup.add(button);
	    radioPanel.add(button);
	}
        view.add(radioPanel,constraints); 

	String preMsg = resolveString("\n$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container)");
        // The panel converts the resolved message before it is shown.
        String converted = ((SelectContainerPanel)getPanel()).convertSupportedContainerMsg(preMsg);

	addContainerLabel = new SwingText(converted);
        view.add(addContainerLabel,constraints);


	browseButton = new JButton();
	browseButton.setText("    "+
	  resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container.button)")+ "    ");
	String mnemonic = 
	  resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, select.container.button.mnemonic)");
	// Only the first character of the resolved mnemonic is used, so that string must not be empty.
	browseButton.setMnemonic(mnemonic.charAt(0));
	browseButton.addActionListener(this);
	ColumnConstraints browseButtonConstraints = 
	    new ColumnConstraints(3,1);

	view.add(browseButton,browseButtonConstraints);
    }

    /**
     * On each entry the heading is made bold and the view scrolls back to the top-left corner.
     */
    public void entering(WizardBeanEvent event) {
	Font oldFont = headingLabel.getFont();
	Font newFont = new Font(oldFont.getName(),Font.BOLD,oldFont.getSize());

	headingLabel.setFont(newFont);
	scroll.getHorizontalScrollBar().setValue(0);
	scroll.getVerticalScrollBar().setValue(0);
	getContentPane().validate();
    }

    public void exiting(WizardBeanEvent event) {
	String selContainer = null; 
	for (Enumeration elements = containerGroup.getElements();
	  elements.hasMoreElements() && selContainer == null; ) {
	     JRadioButton button = (JRadioButton)elements.nextElement();
	     if (button.isSelected()) {
	         selContainer = button.getText();
	     }
	}

	// With no selection only an error dialog is shown; the panel state is left unchanged.
	if (selContainer == null) {
	    String error = 
		resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
	    String ok = 
		resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
	    String message = 
		resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.container.selected)");
	    MessageDialog dialog = 
		new MessageDialog(new Frame(), message, error,
		  new String[] { "*" + ok });
	    dialog.setModal(true);
	    dialog.show();
	    // Disposes the throwaway Frame that owns the modal dialog after it closes.
	    dialog.getOwner().dispose();
	}
        else {
	    ((SelectContainerPanel)getPanel()).setSelectedContainer(selContainer);
	    ((SelectContainerPanel)getPanel()).setSelectedContainerType(((SelectContainerPanel) getPanel()).getContainerType(selContainer));

            ((SelectContainerPanel) getPanel()).activateContainers();
	}
    }
  

}
