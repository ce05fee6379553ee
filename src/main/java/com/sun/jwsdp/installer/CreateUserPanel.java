/*
 * Collects a user name and a password typed twice, and records them with this panel's group in a
 * user table shared by every instance of the class. The first initialization seeds the table from
 * the user lines of conf/tomcat-users.xml under the CATALINA_HOME property from
 * SelectContainerPanel. queryExit checks the input, then adds the user. entered first removes the
 * group the previous exit added and clears the fields, so going back and forth does not pile up
 * entries. Each table value is a Vector whose element 0 is the password and whose later elements
 * are groups; other classes reach the table through getUserDatabase.
 */
package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.LabelComponent;
import com.installshield.wizardx.ui.TextInputComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class CreateUserPanel extends ExtendedWizardPanel {

    /**
     * Set only by entered; until then queryExit returns false, so no user can be added before the
     * input fields were shown.
     */
    private boolean entered = false;

    private String heading = new String();
    private String overview = new String();
    /**
     * Hold the last accepted name and password; entered passes user to removeUser to undo that
     * exit's addition.
     */
    private String user = new String();
    private String password = new String();
    /**
     * Supplied through setGroup and never null; while it is empty, addUser and removeUser do
     * nothing, so no entry is recorded.
     */
    private String group = new String();

    private Component headingLabel = null;
    private Component overviewLabel = null;
    private Component userInputLabel = null;
    /**
     * The three input components live as long as the panel and are reused on each visit; entered
     * blanks them.
     */
    private TextInputComponent userInputComponent =
	new TextInputComponent(1, 40, false);

    private Component passwordInputLabel = null;
    private TextInputComponent passwordInputComponent =
	new TextInputComponent(1, 40, false);
    private Component passwordReinputLabel = null;
    private TextInputComponent passwordReinputComponent =
	new TextInputComponent(1, 40, false);

    /**
     * Static, so every panel of this class reads and writes one table keyed by user name.
     */
    private static Hashtable userDatabase = new Hashtable();
    /**
     * Set before the file is read, so a load that fails with a ServiceException is not retried by
     * later instances.
     */
    private static boolean usersRead = false;

    @Override
    public void build(WizardBuilderSupport support) {
	// Both packages are registered with the builder; an IOException is only logged, so build still
	// returns normally.
	super.build(support);

	try {
	    support.putPackage("com.sun.jwsdp.installer");
	    support.putPackage("com.installshield.wizard.service", true);
	} catch (IOException e) {
	    support.logEvent(this, "err", getClass().getName() +
			     ".build() method failed");
	}
    }

    /** 
     * Called when the panel is initialized.  Creates and lays out the
     * labels and input components.
     */
    @Override
    protected void initialize() {
	super.initialize();

	Container contentPane = getContentPane();

	ColumnLayout layout = new ColumnLayout();
	ColumnConstraints constraints =
	    new ColumnConstraints(1, 2);

	contentPane.setLayout(layout);

	String headingString = resolveString(getHeading()) + "\n";
	// Console mode uses LabelComponent and graphical mode FlowLabel; entered casts headingLabel to
	// FlowLabel, which matches only the graphical case it runs in.
	if (isConsoleInteraction()) {
	    headingLabel = new LabelComponent(headingString);
	} else {
	    headingLabel = new FlowLabel(headingString);
	}
	contentPane.add(headingLabel, constraints);

	String overviewString = resolveString(getOverview()) + "\n";
	if (isConsoleInteraction()) {
	    overviewLabel = new LabelComponent(overviewString);
	} else {
	    overviewLabel = new FlowLabel(overviewString);
	}
	contentPane.add(overviewLabel, constraints);

        // Existing users are loaded before any input is taken, so queryExit can check a re-entered
        // name against its known password. The table is shared, so only the first instance loads.
        if (!usersRead) {
            usersRead = true;
            getCurrentUsers();
        }

	String userInputString = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, user.input.caption)");
	if (isConsoleInteraction()) {
	    userInputLabel = new LabelComponent(userInputString);
	} else {
	    userInputLabel = new FlowLabel(userInputString);
	}
	contentPane.add(userInputLabel, constraints);
	contentPane.add(userInputComponent, constraints);

	String passwordInputString = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, password.input.caption)");
	if (isConsoleInteraction()) {
	    passwordInputLabel = new LabelComponent(passwordInputString);
	} else {
	    passwordInputLabel = new FlowLabel(passwordInputString);
	}
	contentPane.add(passwordInputLabel, constraints);
	// Both password fields are put in password mode before they are added and before their UI is
	// created.
	passwordInputComponent.setPassword(true);
	contentPane.add(passwordInputComponent, constraints);

	String passwordReinputString = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, password.reinput.caption)");
	if (isConsoleInteraction()) {
	    passwordReinputLabel = new LabelComponent(passwordReinputString);
	} else {
	    passwordReinputLabel = new FlowLabel(passwordReinputString);
	}
	contentPane.add(passwordReinputLabel, constraints);
	passwordReinputComponent.setPassword(true);
	contentPane.add(passwordReinputComponent, constraints);

        // In console mode each label needs its UI created here; the three input components get
        // theirs in both modes.
        if (isConsoleInteraction()) {
            ((LabelComponent) headingLabel).createComponentUI();
            ((LabelComponent) overviewLabel).createComponentUI();
	    ((LabelComponent) userInputLabel).createComponentUI();
	    ((LabelComponent) passwordInputLabel).createComponentUI();
	    ((LabelComponent) passwordReinputLabel).createComponentUI();
        }
	userInputComponent.createComponentUI();
	passwordInputComponent.createComponentUI();
	passwordReinputComponent.createComponentUI();
    }

    /** Returns value of the "group" property */
    public String getGroup() {
	return group;
    }

    /** Sets value of the "group" property */
    public void setGroup(String group) {
	// Null becomes an empty string, so later equals checks on group cannot meet null.
	if (group == null) {
	    this.group = new String();
	} else {
	    this.group = group;
	}
    }

    /** Returns value of the "heading" property */
    public String getHeading() {
	return heading;
    }

    /** Sets value of the "heading" property */
    public void setHeading(String heading) {
	if (heading == null) {
	    this.heading = new String();
	} else {
	    this.heading = heading;
	}
    }

    /** Returns value of the "overview" property */
    public String getOverview() {
	return overview;
    }

    /** Sets value of the "overview" property */
    public void setOverview(String overview) {
	if (overview == null) {
	    this.overview = new String();
	} else {
	    this.overview = overview;
	}
    }

    /** Checks to see whether this panel can exit.  The user information is
	is collected and checked for validity */
    @Override
    public boolean queryExit(WizardBeanEvent event) {

	// Both the parent's check and a prior entry are required; otherwise the panel refuses to exit
	// without validating.
	if (super.queryExit(event) && entered) {
	    String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
	    String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
	    String message = null;

	    String userInput = userInputComponent.getText();
	    String passwordInput = passwordInputComponent.getText();
	    String passwordReinput = passwordReinputComponent.getText();

	    // Only the first empty field in the order user, password, re-entered password is reported
	    // and focused; with the user and password fields both empty, only the user.input.empty
	    // message is shown.
	    TextInputComponent nullField = null;

	    if (userInput == null || userInput.equals("")) {
		nullField = userInputComponent;
		message = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, user.input.empty)");
	    } else if (passwordInput == null || passwordInput.equals("")) {
		nullField = passwordInputComponent;
		message = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, password.input.empty)");
	    } else if (passwordReinput == null || passwordReinput.equals("")) {
		nullField = passwordReinputComponent;
		message = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, password.reinput.empty)");
	    }


	    if (nullField != null) {
		if (isConsoleInteraction()) {
		    LabelComponent messageLabel =
			new LabelComponent("   " + message);
		    messageLabel.consoleInteraction();
		} else {
		    // The dialog is owned by a throwaway Frame that is disposed once the modal dialog
		    // closes; focus goes back to the empty field only in graphical mode.
		    MessageDialog dialog = new MessageDialog(new Frame(),
			message, error, new String [] { "*" + ok });
		    dialog.setModal(true);
		    dialog.show();
		    dialog.getOwner().dispose();
		    nullField.requestFocus();
		}
		return false;
	    } else if (!passwordInput.equals(passwordReinput)) {
		message = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, passwords.no.match)");
		if (isConsoleInteraction()) {
		    LabelComponent messageLabel =
			new LabelComponent("   " + message);
		    messageLabel.consoleInteraction();
		} else {
		    MessageDialog dialog = new MessageDialog(new Frame(),
			message, error, new String [] { "*" + ok });
		    dialog.setModal(true);
		    dialog.show();
		    dialog.getOwner().dispose();
		}
		passwordInputComponent.setText("");
		passwordReinputComponent.setText("");
		passwordInputComponent.requestFocus();
		return false;
	    }

	    // A known name keeps one password shared across its groups, so the typed password must
	    // equal the stored one; for a name stored with "pw1", typing "pw2" twice is rejected.
	    Vector attributes = (Vector) userDatabase.get(userInput);
	    if (attributes != null) {
		String oldPassword = (String) attributes.elementAt(0);
		if (!passwordInput.equals(oldPassword)) {
		    message = resolveString("$L(com.sun.jwsdp.installer.CreateUserPanel, user.exists.passwords.no.match)");
		    if (isConsoleInteraction()) {
			LabelComponent messageLabel =
			    new LabelComponent("   " + message);
			messageLabel.consoleInteraction();
		    } else {
			MessageDialog dialog = new MessageDialog(new Frame(),
			    message, error, new String [] { "*" + ok });
			dialog.setModal(true);
			dialog.show();
			dialog.getOwner().dispose();
		    }
		    passwordInputComponent.setText("");
		    passwordReinputComponent.setText("");
		    passwordInputComponent.requestFocus();
		    return false;
		}
	    }

	    // Storing user here lets entered undo this addition if the wizard comes back to the panel.
	    user = userInput;
	    password = passwordInput;
	    addUser(user, password, group);

	    return (true);
	} else {
	    return false;
	}
    }

    /** Notifies the panel that the user has moved forward to this panel. */
    @Override
    public boolean entered(WizardBeanEvent event) {
        if (!super.entered(event)) {
            return false;
        }

	// Undoes the previous exit's group; on the first visit user is empty, so removeUser returns at
	// once.
	removeUser(user, group);

        user = new String();
        password = new String();

	userInputComponent.setText("");
	passwordInputComponent.setText("");
	passwordReinputComponent.setText("");

        // Only the graphical label can take a font; validate lays the content pane out again after
        // the bold heading is set.
        if (!isConsoleInteraction()) {
            Font oldFont = ((FlowLabel) headingLabel).getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD,
                oldFont.getSize());
            ((FlowLabel) headingLabel).setFont(newFont);

            getContentPane().validate();
	    userInputComponent.requestFocus();
        }

	entered = true;
        return (true);
    }

    /**
     * Returns the shared table itself, so changes made by callers are seen by every panel.
     */
    public static Hashtable getUserDatabase() {
	return userDatabase;
    }

    /**
     * Any null or empty argument makes this a no-op. For an existing name the password at index 0
     * is overwritten and the group appended even if already present; a new name gets the Vector
     * [password, group].
     */
    private static void addUser(String user, String password, String group) {
	if (user == null || user.equals("") || password == null ||
		password.equals("") || group == null || group.equals("")) {
	    return;
	}
	Vector attributes = (Vector) userDatabase.get(user);
	if (attributes != null) {
	    attributes.setElementAt(password, 0);
	    attributes.addElement(group);
	} else {
	    attributes = new Vector();
	    attributes.addElement(password);
	    attributes.addElement(group);
	    userDatabase.put(user, attributes);
	}
    }

    /**
     * Groups start at index 1; only the first match is removed. If only the password is left, the
     * name is dropped: ["pw", "g1"] minus "g1" leaves size 1, so the entry goes.
     */
    private static void removeUser(String user, String group) {
	if (user == null || user.equals("") || group == null ||
		group.equals("")) {
	    return;
	}

	Vector attributes = (Vector) userDatabase.get(user);
	if (attributes != null) {
	    for (int i = 1; i < attributes.size(); i++) {
		if (attributes.elementAt(i).equals(group)) {
		    attributes.removeElementAt(i);
		    attributes.trimToSize();
		    break;
		}
	    }

	    if (attributes.size() < 2) {
		userDatabase.remove(user);
	    }
	}
    }

    /**
     * Scans the file line by line; a line counts only if it contains all four markers, and each
     * value runs to the next quote on that same line. For <user name="tomcat" password="pw"
     * roles="a,b"/> it adds name tomcat, password pw and the whole string "a,b" as one group.
     */
    public void getCurrentUsers() {
	String userElement = "<user ";
	String nameAttr = "name=\"";
	String pwdAttr = "password=\"";
	String groupsAttr = "roles=\"";

	FileService fileService = null;
        try {
            fileService = (FileService) getServices().getService("fileService");

	    // get CATALINA_HOME property
	    Properties props = SelectContainerPanel.getProperties();
	    String directory = props.getProperty("CATALINA_HOME");
	    // Without a CATALINA_HOME value, or without the users file below, the table stays as it
	    // was.
	    if (directory != null && !directory.equals("")) {

		String usersFile = directory + File.separator + "conf" +
		    File.separator + "tomcat-users.xml";
		if (fileService.isFile(usersFile)) {

		    String[] fileContents =
			fileService.readAsciiFile(usersFile);

		    for (int ct = 0; ct < fileContents.length; ct++) {
			String line = fileContents[ct];

			if (line.indexOf(userElement) != -1 &&
				line.indexOf(nameAttr) != -1 &&
				line.indexOf(pwdAttr) != -1 &&
				line.indexOf(groupsAttr) != -1) {

			    // found it (userElement plus attributes)

			    int nameIndex = line.indexOf(nameAttr);
			    String nameSubstring =
				line.substring(nameIndex + nameAttr.length());
			    int quoteIndex = nameSubstring.indexOf('"');
			    String name =
				nameSubstring.substring(0, quoteIndex);

			    int pwdIndex = line.indexOf(pwdAttr);
			    String pwdSubstring =
				line.substring(pwdIndex + pwdAttr.length());
			    quoteIndex = pwdSubstring.indexOf('"');
			    String pwd = pwdSubstring.substring(0, quoteIndex);

			    int groupsIndex = line.indexOf(groupsAttr);
			    String groupsSubstring =
				line.substring(groupsIndex + groupsAttr.length());
			    quoteIndex = groupsSubstring.indexOf('"');
			    String groups =
				groupsSubstring.substring(0, quoteIndex);

			    // A line with an empty name, password or roles value is dropped by addUser's
			    // checks.
			    addUser(name, pwd, groups);
			}
		    }
		}
	    }
        } catch (ServiceException se) {
	    // The error is logged and the users read so far stay in the table.
	    logEvent(this, "err", se);
	}
    }
}
