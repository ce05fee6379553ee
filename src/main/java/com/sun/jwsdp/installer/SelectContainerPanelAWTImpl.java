/*
 * AWT page for choosing a container. initialize asks the panel to build its container list and
 * shows it in a single-selection choice component inside a scrolling column, along with notes and
 * a browse button. The browse button lets the user pick a directory, which the panel validates and
 * adds, and the new entry is then selected. exiting writes the chosen entry and its type back to
 * the panel's static selection and calls activateContainers, or shows an error dialog when nothing
 * is selected.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.InsetsPanel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

public class SelectContainerPanelAWTImpl
	extends DefaultAWTWizardPanelImpl
	implements ActionListener, ChoiceComponentListener
{
    private java.awt.Container view;
    private ScrollPane scroll;

    private Component headingLabel;
    private Component introLabel;
    private Component noteLabel;
    private Component dwnloadLabel;
    private Component spaceLabel;
    private Component availContainersLabel;

    private ChoiceComponent choiceComponent;

    private Component addContainerLabel;
    private Button browseButton;


    public SelectContainerPanelAWTImpl()
    {
        super();

        // All labels and the choice component sit in this inset panel inside the scroll pane; the
        // labels themselves are created in initialize.
        this.view = new InsetsPanel(
	    6, 6, 6, 6);

        this.scroll = new ScrollPane();
        this.headingLabel = null;
        this.introLabel = null;
        this.noteLabel = null;
        this.dwnloadLabel = null;
        this.spaceLabel = null;
        this.availContainersLabel = null;

        this.choiceComponent = new ChoiceComponent();

        this.addContainerLabel = null;
        this.browseButton = new Button();
    }


    /**
     * Loops until the user cancels the directory browser, a chosen directory is accepted, or the
     * user declines to retry after an error.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == browseButton) {
            // Let the user pick a container directory with DirectoryBrowser
            FileService fileService
                = null;

            try {
                fileService = (FileService)
                    getPanel()
                        .getServices().getService("fileService");
            } catch (ServiceException se) {
                logEvent(this, "err", se);

                return;
            }

	    Frame dialogFrame = new Frame();

	    DirectoryBrowser browser = null;

	    browser = new DirectoryBrowser(new Frame(),
		    resolveString(
			    "$L(com.sun.jwsdp.installer.SelectContainerPanel," +
			    " browse.container.title)"),
		    fileService);

	    while(true) {
		browser.setModal(true);
		browser.run();
		// The browser's owner frame is disposed after every run, and a null directory means the
		// browser was cancelled.
		browser.getOwner().dispose();

		String selectedDirectory = browser.dirName();

		if (selectedDirectory == null)
		    return;

		try {
		    ((SelectContainerPanel) getPanel()).setUserInitiated(true);

		    String containerHome =
			((SelectContainerPanel) getPanel()).addContainer(selectedDirectory);

		    String[] options =
			((SelectContainerPanel) getPanel()).getContainerList();

		    // The options are rebuilt from the panel and the entry equal to the string
		    // addContainer returned is selected, which also covers a directory that was already
		    // listed; the handler is then called directly to update the label as a user selection
		    // would.
		    choiceComponent.setOptions(options);

		    for (int i = 0; i < options.length; i++) {
			if (containerHome.equals(options[i])) {
			    choiceComponent.setSelectedIndex(i);

			    ChoiceComponentEvent choiceEvent =
				new ChoiceComponentEvent(choiceComponent,
					containerHome, i, true);

			    choiceComponentStateChanged(choiceEvent);

			    break;
			}
		    }

		    getContentPane().validate();
		    break;
		} catch (IOException ioe) {
		    String error = resolveString(
			"$L(com.sun.jwsdp.installer.MessageDialog, error)");
		    String retry = resolveString(
			"$L(com.sun.jwsdp.installer.MessageDialog, retry)");
		    String cancel = resolveString(
			"$L(com.sun.jwsdp.installer.MessageDialog, cancel)");
		    // Retry is the first button, marked with an asterisk; result 0 loops back to the
		    // browser and any other result ends the loop.
		    MessageDialog dialog = new MessageDialog(
			dialogFrame, ioe.getMessage(),
			error, new String[] {"*" + retry, cancel});

		    dialog.setModal(true);
		    dialog.show();
		    dialogFrame.dispose();

		    if (dialog.getResult() != 0)
			break;
		}
	    }
        }
    }

    /**
     * Once any entry is selected, the label goes back to the plain intro text, dropping the
     * no-containers suffix that initialize adds for an empty list.
     */
    public void choiceComponentStateChanged(ChoiceComponentEvent choiceEvent) {
	if (choiceEvent.getSource() == choiceComponent &&
		choiceEvent.getSelectedIndex() >= 0) {

	    String availContainersString =
		resolveString(
		    "$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		    " containers.intro)");

	    ((FlowLabel) availContainersLabel).setText(
		    availContainersString);
	}
    }

    /**
     * Order matters: createContainerList must run before getContainerList, and createComponentUI
     * runs last, after the options, type and listener are set.
     */
    public void initialize(WizardBeanEvent event)
    {
        super.initialize(event);

	Container contentPane = getContentPane();

	ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1, 2);

	contentPane.setLayout(new BorderLayout());
        contentPane.add(scroll);
        scroll.getVAdjustable().setUnitIncrement(20);
        scroll.add(view);
        view.setLayout(layout);

	String heading = resolveString(
		"$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		" select.container.heading)") + "\n";

        headingLabel = new FlowLabel(heading);
        view.add(headingLabel, constraints);

	String instructions = resolveString(
		"$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		" instructions)");

	this.introLabel = new FlowLabel(instructions);
	view.add(this.introLabel, constraints);

	// The extra note appears only when the install sequence holds a feature that needs a
	// container; otherwise a blank label is added in its place.
	if (((SelectContainerPanel) getPanel()).isContainerNeeded()) {
	    String note = resolveString(
		"$L(com.sun.jwsdp.installer.SelectContainerPanel, note)") +
		"\n";

	    this.noteLabel = new FlowLabel(note);
	} else {
	    this.noteLabel = new FlowLabel(" ");
	}

	view.add(noteLabel, constraints);

	((SelectContainerPanel) getPanel()).createContainerList();
	String[] containers =
	    ((SelectContainerPanel) getPanel()).getContainerList();

	choiceComponent.setOptions(containers);

	String availContainersString =
	    resolveString(
		"$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		" containers.intro)");

	// With no entries, the intro gets the no-containers text appended; otherwise the first entry
	// is preselected, so exiting finds a selection unless the user clears it.
	if (containers.length <= 0) {
	    availContainersString += "\n" +
		resolveString(
		    "$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		    " no.containers.found)") +
		"\n";
	} else {
	    choiceComponent.setSelectedIndex(0);
	}

	this.availContainersLabel = new FlowLabel(availContainersString);

        ((FlowLabel) availContainersLabel).setText(
		availContainersString);
        view.add(availContainersLabel, constraints);

        choiceComponent.setComponentType(3);
        choiceComponent.setMultipleSelection(false);

        choiceComponent.addChoiceComponentListener(this);
        view.add(choiceComponent, constraints);

	// The marker in this message is replaced by the supported container titles built during
	// createContainerList.
	String preMsg = resolveString(
		"\n$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		" select.container)");
	String converted =
	    ((SelectContainerPanel) getPanel()).convertSupportedContainerMsg(
		preMsg);
	this.addContainerLabel = new FlowLabel(converted);
	view.add(addContainerLabel, constraints);

        browseButton.setLabel("    " + resolveString(
    	    "$L(com.sun.jwsdp.installer.SelectContainerPanel," +
    	    " select.container.button)") + "    ");

        browseButton.addActionListener(this);

        ColumnConstraints browseButtonConstraints =
	    new ColumnConstraints(3, 1);

        view.add(browseButton, browseButtonConstraints);

        choiceComponent.createComponentUI();
    }

    /**
     * Each time the panel is entered, the heading is set bold and the view is scrolled back to the
     * top left.
     */
    public void entering(WizardBeanEvent event)
    {
        Font oldFont = ((FlowLabel) headingLabel).getFont();
        Font newFont = new Font(oldFont.getName(), Font.BOLD,
                                oldFont.getSize());
        ((FlowLabel) headingLabel).setFont(newFont);

        scroll.getHAdjustable().setValue(0);
        scroll.getVAdjustable().setValue(0);
        getContentPane().validate();
    }

    /**
     * When the list is empty or nothing is selected, an error dialog is shown instead, and the
     * panel's stored selection is left unchanged.
     */
    public void exiting(WizardBeanEvent event)
    {
	String[] options = choiceComponent.getOptions();
	int index = choiceComponent.getSelectedIndex();

	// Stores the option and its type in the panel's static selection; activateContainers then uses
	// that selection to set the properties and bean activation.
	if (options.length > 0 && index >= 0) {
	    ((SelectContainerPanel) getPanel()).setSelectedContainer(
		options[index]);

	    ((SelectContainerPanel) getPanel()).setSelectedContainerType(
		((SelectContainerPanel) getPanel()).getContainerType(
		    options[index]));

	    ((SelectContainerPanel) getPanel()).activateContainers();
	} else {
	    String error = resolveString(
	    	"$L(com.sun.jwsdp.installer.MessageDialog, error)");
	    String ok = resolveString(
	    	"$L(com.sun.jwsdp.installer.MessageDialog, ok)");
	    String message = resolveString(
		"$L(com.sun.jwsdp.installer.SelectContainerPanel," +
		" no.container.selected)");

	    MessageDialog dialog = new MessageDialog(
		new Frame(), message, error, new String[] {"*" + ok});

	    dialog.setModal(true);
	    dialog.show();
	    dialog.getOwner().dispose();
	}
    }
}
