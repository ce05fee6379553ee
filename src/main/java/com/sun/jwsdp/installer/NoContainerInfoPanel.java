/*
 * Shows the paths of the container integration scripts, but only while neither the
 * application-server nor the Tomcat product bean is active. build registers packages and the
 * product service. initialize lays out a heading, an intro, and then a title and a script path for
 * each of three containers, using console LabelComponents or AWT FlowLabel and JTextArea widgets.
 * queryEnter decides whether to show the page and rebuilds it when the install location has
 * changed since initialize ran. entered bolds the heading and marks the panel as entered, and
 * queryExit requires that before the wizard may move on.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.swing.JTextArea;

/**
 * Panel shown when no container was selected; lists the scripts that
 * integrate the installation with a container later on.
 */
public class NoContainerInfoPanel extends ExtendedWizardPanel {

    /**
     * Set by entered(); queryExit refuses to leave until the panel has been entered at least once.
     */
    private boolean entered = false;
    private Component headingLabel = null;
    private Component introLabel = null;
    private Component appServerLabel = null;
    private Component appExecLabel = null;
    private Component appServer9Label = null;
    private Component app9ExecLabel = null;
    private Component webServerLabel = null;
    private Component webExecLabel = null;
    private Component tomcatLabel = null;
    private Component tomcatExecLabel = null;

    /**
     * The install location resolved when the components were last built; queryEnter compares it
     * with the current location to detect a change, and it stays null until initialize has run.
     */
    private String currInstallDir = null;


    /**
     * @param support WizardBuilderSupport
     */
	public void build(WizardBuilderSupport support) {
	    super.build(support);
        try {
            // A package registration failure is logged rather than thrown, so the build carries
            // on.
            support.putPackage("com.sun.jwsdp.installer");
	        support.putPackage("com.installshield.wizard.service", true);
        } catch (IOException e) {
            support.logEvent( this, "err", getClass().getName() + ".build() method failed" );
        }
        // Required because queryEnter reads product bean properties through this service.
        support.putRequiredService("productService");
    }
    
   
    protected void initialize() {
        super.initialize();
	
	    Container contentPane = getContentPane();
        // Every component below is added with the same ColumnConstraints, so they stack in the
        // order they are added.
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1,2);
	    contentPane.setLayout(layout);


        /* Heading */
        String headingString = resolveString( "$L(com.sun.jwsdp.installer.NoContainerInfoPanel, heading)" ) + "\n";
        // Console mode uses LabelComponent and GUI mode uses FlowLabel; entered() casts
        // headingLabel to FlowLabel only in GUI mode, so these branches must stay in step.
        if (isConsoleInteraction()) {
            headingLabel = new LabelComponent(headingString);
        }
        else {
	        headingLabel = new FlowLabel(headingString);
        }
	    contentPane.add(headingLabel, constraints);

        /* Introduction */
        String introString = resolveString( "$L(com.sun.jwsdp.installer.NoContainerInfoPanel, intro)" ) + "\n";
        if (isConsoleInteraction()) {
            introLabel = new LabelComponent(introString);
        }
        else {
	        introLabel = new FlowLabel(introString);
        }
	    contentPane.add(introLabel, constraints);
	
        currInstallDir = resolveString("$P(absoluteInstallLocation)");
        // The scripts live under <install>/jwsdp-shared/bin/; an install location of /opt/jwsdp
        // gives /opt/jwsdp/jwsdp-shared/bin/ on Unix.
        String binDir = currInstallDir +  File.separator + "jwsdp-shared" + File.separator + "bin" + File.separator;

        // Lower-cased so the "windows" test below matches whatever the case; on Windows the script
        // names get no extension, and on other systems they get ".sh".
        String osname = System.getProperty("os.name").toLowerCase();

        /* Application Server Label */
        String appServerString = resolveString("$L(com.sun.jwsdp.installer.NoContainerInfoPanel, appserver)");
        if (isConsoleInteraction()) {
            appServerLabel = new LabelComponent(appServerString);
        }
        else {
	        appServerLabel = new FlowLabel(appServerString);
        }
	    contentPane.add(appServerLabel, constraints);
	
        /* Application Server Exec */
        String appExec = binDir;
        if (osname.indexOf("windows") >= 0) {
            appExec += "jwsdponsjsas";
        }
        else {
            appExec += "jwsdponsjsas.sh";
        }
        // Four leading spaces indent the path under its title, for example "
        // /opt/jwsdp/jwsdp-shared/bin/jwsdponsjsas.sh".
        appExec = "    " + appExec;
        if (isConsoleInteraction()) {
	        appExecLabel = new LabelComponent(appExec);
        }
        else {
            // In GUI mode the path goes in a read-only, word-wrapped JTextArea, so a long path
            // wraps inside the column.
            appExecLabel = new JTextArea(appExec);
            ((JTextArea) appExecLabel).setEditable(false);
            ((JTextArea) appExecLabel).setLineWrap(true);
            ((JTextArea) appExecLabel).setWrapStyleWord(true);
            // Copies the heading's background so the text area blends with the labels; this needs
            // headingLabel to be created first.
            appExecLabel.setBackground( headingLabel.getBackground() );
            appExecLabel.setVisible(true);
        }
	    contentPane.add(appExecLabel, constraints);
	    
        /* Application Server PE 9 Label */
        String appServer9String = "\n" + resolveString("$L(com.sun.jwsdp.installer.NoContainerInfoPanel, appserver9)");
        if (isConsoleInteraction()) {
            appServer9Label = new LabelComponent(appServer9String);
        }
        else {
	        appServer9Label = new FlowLabel(appServer9String);
        }
	    contentPane.add(appServer9Label, constraints);
	
        /* Application Server PE9 Exec */
        String app9Exec = binDir;
        if (osname.indexOf("windows") >= 0) {
            app9Exec += "jwsdponsjsas9";
        }
        else {
            app9Exec += "jwsdponsjsas9.sh";
        }
        app9Exec = "    " + app9Exec;
        if (isConsoleInteraction()) {
	        app9ExecLabel = new LabelComponent(app9Exec);
        }
        else {
            app9ExecLabel = new JTextArea(app9Exec);
            ((JTextArea) app9ExecLabel).setEditable(false);
            ((JTextArea) app9ExecLabel).setLineWrap(true);
            ((JTextArea) app9ExecLabel).setWrapStyleWord(true);
            app9ExecLabel.setBackground( headingLabel.getBackground() );
            app9ExecLabel.setVisible(true);
        }
	    contentPane.add(app9ExecLabel, constraints);

        /* Tomcat Label */
        String tomcatString = "\n" + resolveString("$L(com.sun.jwsdp.installer.NoContainerInfoPanel, tomcat)");
        if (isConsoleInteraction()) {
            tomcatLabel = new LabelComponent(tomcatString);
        }
        else {
	        tomcatLabel = new FlowLabel(tomcatString);
        }
	    contentPane.add(tomcatLabel, constraints);
	
        /* Tomcat Exec */
        String tomcatExec = binDir;
        if (osname.indexOf("windows") >= 0) {
            tomcatExec += "jwsdpontomcat";
        }
        else {
            tomcatExec += "jwsdpontomcat.sh";
        }
        tomcatExec = "    " + tomcatExec;
        if (isConsoleInteraction()) {
	        tomcatExecLabel = new LabelComponent(tomcatExec);
        }
        else {
            tomcatExecLabel = new JTextArea(tomcatExec);
            ((JTextArea) tomcatExecLabel).setEditable(false);
            ((JTextArea) tomcatExecLabel).setLineWrap(true);
            ((JTextArea) tomcatExecLabel).setWrapStyleWord(true);
            tomcatExecLabel.setBackground( headingLabel.getBackground() );
            tomcatExecLabel.setVisible(true);
        }
	    contentPane.add(tomcatExecLabel, constraints);


        // In console mode only the heading and intro get createComponentUI called here.
        if (isConsoleInteraction()) {
		        ((LabelComponent) headingLabel).createComponentUI();
		        ((LabelComponent) introLabel).createComponentUI();
        }

	}
	
    
    
    /**
     * Skips the panel when a container is active; rebuilds the UI when the
     * install location has changed.
     *
     * @return boolean
     * @param event WizardBeanEvent
     */
    public boolean queryEnter(WizardBeanEvent event) {
        try {
            ProductService ps = (ProductService)getService("productService");
            // Both flags are read from the "active" property of beans in /product.xml; if either
            // container bean is active, a container was chosen and the page is skipped by
            // returning false.
            Boolean appServerInstalled = (Boolean)ps.getProductBeanProperty("/product.xml", "AppServerbean", "active");
            Boolean tomcatInstalled = (Boolean)ps.getProductBeanProperty("/product.xml", "tomcatbean", "active");
            if (appServerInstalled.equals(Boolean.TRUE) ||
                tomcatInstalled.equals(Boolean.TRUE)) {
                return false;
            }
        }
        catch (ServiceException se) {
            // A service failure is only logged, and the page is then shown as if no container were
            // active.
            logEvent( this, "err", getClass().getName() + ".queryEnter() method failed: " + se.toString() );
        }

        Container contentPane = getContentPane();
        String installDir = resolveString("$P(absoluteInstallLocation)");
        // There is no rebuild before initialize has run, because currInstallDir is still null;
        // after that, a changed location clears the pane and recreates the components so the
        // script paths match the new location.
        if (contentPane != null && currInstallDir != null &&
            !currInstallDir.equals(installDir))
        {
            contentPane.removeAll();
            createUI(null);
            WizardUI ui = event.getUserInterface();
            // Only the AWT frame needs re-validating to lay out the new components; console UIs
            // skip this.
            if (! (ui instanceof ConsoleWizardUI) ) {
                ((AWTWizardUI)getWizard().getUI()).getFrame().validate();
            }
        }
        // The superclass can still veto entry after the rebuild.
        if ( !super.queryEnter(event) ) {
            return false;
        }
        return true;
    }
    
    /**
     * @param event WizardBeanEvent
     */
    public boolean entered(WizardBeanEvent event) {
    
        if (! super.entered(event)) {
            return false;
        }
        
        if (!isConsoleInteraction()) {
            // Builds a bold font with the same name and size; the FlowLabel cast holds only in GUI
            // mode.
            Font oldFont = ((FlowLabel)headingLabel).getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
            ((FlowLabel)headingLabel).setFont(newFont);
            getContentPane().validate();
        }
        
        entered = true;
        return true;
    }
    
    /**
     * @return boolean
     * @param event WizardBeanEvent
     */
    public boolean queryExit(WizardBeanEvent event) {
        // Leaving needs both the superclass's approval and an earlier entered() call.
        if ( super.queryExit(event) && entered ) {
            return true;
        }
        return false;
    }

}
