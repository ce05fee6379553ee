/*
 * A wizard panel that offers to open a product registration page when the user leaves it.
 * initialize() builds different content for console and GUI modes. Console mode shows the heading,
 * an overview and the URL as plain text. GUI mode shows the heading, the overview, a single
 * preselected option and an indented note. In GUI mode the choice listener keeps
 * launchRegistration in step with that option. entered() styles the labels and marks the panel as
 * entered, so it must run after initialize(). queryExit() then opens the page through
 * LaunchBrowser only if the panel was entered and the flag is set.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.IOException;

public class RegisterOptionsPanel extends ExtendedWizardPanel implements ChoiceComponentListener {

    /**
     * The registration page: printed in console mode, opened in the browser when the GUI option is
     * left checked. It is public and has a setter so the wizard can override it.
     */
    public String registrationURL = "https://registration.example/software/product_registration/registerproduct?pro=1&rp=PRODUCT_REGISTRATION_ID";

    /**
     * Set only by entered() after the superclass accepts the entry. queryExit() refuses to leave
     * while it is false.
     */
    private boolean entered = false;
    /**
     * Starts false. initialize() sets it true in GUI mode to match the preselected option. In
     * console mode only setLaunchRegistration() can make it true.
     */
    private boolean launchRegistration = false;

    /**
     * Created only in GUI mode. entered() dereferences it only in GUI mode, so it is never read
     * while null.
     */
    private Component registerInfoLabel = null;
    private Component registerURLLabel = null;

    /**
     * Built eagerly, but only configured, listened to and added to the pane in GUI mode.
     */
    private ChoiceComponent choiceComponent = new ChoiceComponent();
    private Component headingLabel = null;
    private Component overviewLabel = null;


    /**
     * Registers the packages the panel needs at run time. An IOException is logged rather than
     * thrown, so the build goes on.
     */
    public void build(WizardBuilderSupport builder) {
        super.build(builder);

        try {
            // required packages
            builder.putPackage("com.sun.jwsdp.installer");
            builder.putPackage("com.installshield.wizard.service", true);
        }
        catch(IOException e) {
            builder.logEvent(this, "err", getClass().getName() + ".build() method failed");
        }        
    }

    public  void choiceComponentStateChanged(ChoiceComponentEvent e)  {
	// Events from any other source are ignored. In console mode the flag keeps whatever value it
	// had.
	if (e.getSource() == choiceComponent) {
            // console means non-gui, aka text based
	    if (!isConsoleInteraction()) {
		// With a single option, true means the option is checked.
		if (e.getState()) {
		    launchRegistration = true;
		} else {
		    launchRegistration = false;
		}
	    }
	}
    }

    protected void initialize() {
        super.initialize();
        Container contentContainer = getContentPane();
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1,2); // col 1, fill horizontally

        contentContainer.setLayout(layout);

        // Used in both GUI and console
        String headingString = resolveString("$L(com.sun.jwsdp.installer.RegisterOptionsPanel, heading)") + "\n";

        // Console mode gets LabelComponent text and GUI mode gets a wrapping FlowLabel. The same
        // check is repeated for each label below.
        if(isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        } else {
            headingLabel = new FlowLabel(headingString);
        }

        contentContainer.add(headingLabel, constraints);

        String overviewString;

        if(isConsoleInteraction()) {
            overviewString = resolveString("$L(com.sun.jwsdp.installer.RegisterOptionsPanel, overview.console)") + "\n";
            overviewLabel = new LabelComponent(overviewString);
        } else {
            overviewString = resolveString("$L(com.sun.jwsdp.installer.RegisterOptionsPanel, overview)") + "\n";
            overviewLabel = new FlowLabel(overviewString);
        }

        contentContainer.add(overviewLabel, constraints);

        // console = text based
        if (isConsoleInteraction()) {
            // The URL is read here once, so setRegistrationURL() must be called before
            // initialize() to change what console users see.
            registerURLLabel=new LabelComponent(registrationURL);
            contentContainer.add(registerURLLabel, constraints);
        } else {
            // Non-console = gui based
            choiceComponent.setComponentType(2);
            choiceComponent.setMultipleSelection(false);

            String[] regArray = new String[1];
            regArray[0]=resolveString("$L(com.sun.jwsdp.installer.RegisterOptionsPanel, register.option)");
            choiceComponent.setOptions(regArray);
            // The listener is added only after this selection, so the flag is set by hand on the
            // next line to match the checked state.
            choiceComponent.setSelectedIndex(0);
            launchRegistration = true;
            choiceComponent.addChoiceComponentListener(this);
            contentContainer.add(choiceComponent, constraints);
        }

        // GUI only
        if (!isConsoleInteraction()) {
            // The leading spaces and the 20 pixel horizontal gap indent the note under the option.
            registerInfoLabel=new FlowLabel("    "+resolveString("$L(com.sun.jwsdp.installer.RegisterOptionsPanel, register.option.details)"));
            ((FlowLabel)registerInfoLabel).setHgap(20);
            contentContainer.add(registerInfoLabel, constraints);
        }

        if (!isConsoleInteraction()) {
            // Called after the options and selection are set, so the UI is built from the final
            // configuration.
            choiceComponent.createComponentUI();
        }
    }

    /**
     * Leaving is refused until entered() has completed at least once. On leaving, the registration
     * page is opened when the option is checked.
     */
    public boolean queryExit(WizardBeanEvent event){
        // Both the superclass veto and the entered flag must pass. Each approved exit with the
        // flag set opens the browser again.
        if (super.queryExit(event) == true && entered) {
            if (launchRegistration) {
                LaunchBrowser.displayURL(registrationURL);
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean entered(WizardBeanEvent event) {
        if (!super.entered(event)) {
            return false;
        }
        // GUI only
        if (!isConsoleInteraction()) {
            Font oldFont = headingLabel.getFont();
            // Keeps the font name and size and changes only the style. For example, a plain
            // 12-point font becomes a bold 12-point font.
            Font newFont = new Font(oldFont.getName(),Font.BOLD,oldFont.getSize());
            headingLabel.setFont(newFont);

            Font oldNoteFont = registerInfoLabel.getFont();
            Font newNoteFont = new Font(oldNoteFont.getName(),Font.ITALIC,oldNoteFont.getSize());
            registerInfoLabel.setFont(newNoteFont);

            // Lays the pane out again so the new fonts are measured.
            getContentPane().validate();
            choiceComponent.requestFocus();
        }
        entered = true;
        return true;
    }

    public boolean getLaunchRegistration() {
	return launchRegistration;
    }
    
    public void setLaunchRegistration(boolean launch) {
	// The only way to turn the launch on in console mode, where no choice component feeds the
	// flag.
	launchRegistration=launch;
    }

    public String getRegistrationURL() {
	return registrationURL;
    }
    
    public void setRegistrationURL(String URL) {
	registrationURL=URL;
    }

}
