/*
 * Shows the final wizard panel: how to start Tomcat when the Tomcat bean is active, and where
 * docs/GettingStarted.html lies under the install location. initialize builds the content, using
 * LabelComponents for a console wizard and FlowLabel, TextField and Button widgets otherwise.
 * entered later bolds the heading, and in graphical mode the start button opens the page in a
 * browser through actionPerformed. queryExit lets the user leave only after entered has succeeded.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ViewIntroPanel extends ExtendedWizardPanel implements ActionListener {

		/**
		 * Set at the end of a successful entered call and required by queryExit.
		 */
		private boolean entered = false;
		private Component headingLabel = null;
		private Component introLabel = null;
		private Component tomcatInstructLabel = null;
		private Component tomcatCmdLabel = null;
		private Button startButton = new Button();
		private Component locIntroLabel = null;
		private Component locationLabel = null;

		/**
		 * Set in initialize; in console mode it gets a leading tab, but actionPerformed only runs
		 * for the graphical button, where it holds the plain path.
		 */
		private String filePath = null;

		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == startButton) {
				// E.g. /opt/jwsdp/docs/GettingStarted.html becomes
				// file:/opt/jwsdp/docs/GettingStarted.html; a Windows path is appended with its
				// backslashes as they are.
				String url = "file:" + filePath;
				LaunchBrowser.displayURL(url);
			}
		}

		public void build(WizardBuilderSupport builder) {
			super.build(builder);

			try {
				builder.putPackage("com.sun.jwsdp.installer");
				builder.putPackage("com.installshield.wizard.service", true);
				// The Ant packages are bundled too, alongside the installer and wizard service
				// packages.
				builder.putPackage("org.apache.tools.ant", true);
			} catch (IOException e){
				builder.logEvent( this, "err", getClass().getName() + ".build() method failed");
			}
		}

		protected void initialize(){
			super.initialize();

			Container contentPane = getContentPane();
			ColumnLayout columnLayout = new ColumnLayout();
			ColumnConstraints columnConstraints = new ColumnConstraints( 1, 2 );
			contentPane.setLayout( columnLayout );

			// Heading label
			String heading = "";
			Boolean tomcatInstalled;
			try {
				ProductService ps = (ProductService)getService("productService");
				// A failed lookup is logged and treated as no Tomcat, so the panel still builds,
				// with the no-Tomcat heading.
				tomcatInstalled = (Boolean)ps.getProductBeanProperty("/product.xml","tomcatbean","active");
			} catch (ServiceException se){
				logEvent(this, "err", se);
				tomcatInstalled = Boolean.FALSE;
			}
			if (tomcatInstalled.equals(Boolean.TRUE)) {
				heading = resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, heading.tomcat.installed)" ) + "\n";
			} else {
				heading = resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, heading.no_tomcat.installed)" ) + "\n";
			}
			if ( isConsoleInteraction() ){
				headingLabel = new LabelComponent( heading );
			} else {
				headingLabel = new FlowLabel( heading );
			}
			contentPane.add( headingLabel, columnConstraints );

			String osname = System.getProperty("os.name").toLowerCase();

			// If container is tomcat, tell them to start it and how.
			if (tomcatInstalled.equals(Boolean.TRUE)) {
				String tomcatInstructions = "- ";
				if (osname.indexOf("windows") >= 0) {
					tomcatInstructions = tomcatInstructions +
							resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, start.tomcat.windows)" ) + "\n";
				} else {
					tomcatInstructions = tomcatInstructions +
							resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, start.tomcat.unix)" ) + "\n";
				}
				if ( isConsoleInteraction() ){
					tomcatInstructLabel = new LabelComponent( tomcatInstructions );
				} else {
					tomcatInstructLabel = new FlowLabel( tomcatInstructions );
				}
				contentPane.add( tomcatInstructLabel, columnConstraints );

				// add the catalina.sh start text if unix
				if (osname.indexOf("windows") < 0) {
					// CATALINA_HOME comes from the properties kept by SelectContainerPanel; if it
					// was never set, the command reads null/bin/catalina.sh start.
					Properties props = SelectContainerPanel.getProperties();
					String catalina_home = props.getProperty("CATALINA_HOME");
					String tomcatCmd = catalina_home + File.separator + "bin" + File.separator + "catalina.sh start";
					if ( isConsoleInteraction() ){
						tomcatCmdLabel = new LabelComponent( "\t" + tomcatCmd );
					} else {
						// A read-only TextField lets the user select and copy the command without
						// editing it.
						tomcatCmdLabel = new TextField( tomcatCmd );
						((TextField)tomcatCmdLabel).setEditable(false);
						tomcatCmdLabel.setVisible(true);
					}
					contentPane.add( tomcatCmdLabel, columnConstraints );
				}
			}
			String introString = " ";

			// With Tomcat on Unix, two line breaks separate the intro from the command field; with
			// Tomcat on Windows only the dash bullet is added; without Tomcat the text starts with
			// a single space.
			if (tomcatInstalled.equals(Boolean.TRUE)) {
				if (osname.indexOf("windows") < 0)
					introString = "\n\n";
				introString = introString + "- ";
			}
			introString = introString +
					resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, intro)" ) + "\n";
			// Console mode shows neither the intro text nor the start button.
			if ( !isConsoleInteraction() ){
				introLabel = new FlowLabel( introString );
				((FlowLabel) introLabel).setText(introString);
				contentPane.add( introLabel, columnConstraints );
			}

			if ( !isConsoleInteraction() ){
				startButton.setLabel( "    " + resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, start.button)" ) + "    ");
				startButton.addActionListener(this);
				ColumnConstraints buttonConstraints = new ColumnConstraints( 3, 1 );
				contentPane.add( startButton, buttonConstraints );
			}
			String locIntroString = "\n\n" +
					resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, intro.location)" ) + "\n";
			String locIntroStringConsole = "\n\n- " +
					resolveString( "$L(com.sun.jwsdp.installer.ViewIntroPanel, intro.location.console)" ) + "\n";

			if ( isConsoleInteraction() ){
				locIntroLabel = new LabelComponent( locIntroStringConsole );
				((LabelComponent)locIntroLabel).setText(locIntroStringConsole);
			} else {
				locIntroLabel = new FlowLabel( locIntroString );
				((FlowLabel) locIntroLabel).setText(locIntroString);
			}
			contentPane.add( locIntroLabel, columnConstraints );
			String installDir = resolveString( "$P(absoluteInstallLocation)" );

			// Built after the install location resolves, e.g. /opt/jwsdp/docs/GettingStarted.html;
			// the same value feeds the location field and the start button.
			filePath = installDir + File.separator + "docs" + File.separator + "GettingStarted.html";
			if ( isConsoleInteraction() ){
				// The tab indents the console line.
				filePath = "\t" + filePath;
				locationLabel = new LabelComponent( filePath );
				((LabelComponent)locationLabel).setText(filePath);
			} else {
				locationLabel = new TextField( filePath );
				((TextField)locationLabel).setEditable(false);
				locationLabel.setVisible(true);
			}
			contentPane.add (locationLabel, columnConstraints );

			// Fix up height of the LabelComponents if it is a console interaction
			if ( isConsoleInteraction() ) {
				((LabelComponent)headingLabel).createComponentUI();
				((LabelComponent)locIntroLabel).createComponentUI();
			}
		}

		public boolean entered(WizardBeanEvent event) {
			if (!super.entered(event)) {
				return false;
			}

			// Bolding is done on entry, not in initialize; the cast relies on headingLabel being
			// the FlowLabel built in graphical mode, and validate lays the pane out again for the
			// new font size.
			if (!isConsoleInteraction()) {
				// Make the heading bold
				Font oldFont = ((FlowLabel) headingLabel).getFont();
				Font newFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
				((FlowLabel) headingLabel).setFont(newFont);
				getContentPane().validate();
			}
			entered = true;
			return true;
		}

		public boolean queryExit( WizardBeanEvent event ) {
			// Leaving is refused until entered has run successfully, as well as whenever the
			// superclass refuses.
			if (!super.queryExit( event) || !entered) {
				return false;
			}
			return true;
		}
}
