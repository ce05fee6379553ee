/*
 * Builds the list of web container locations the installer can target, keeps the user's choice in
 * static fields, and pushes that choice into the product beans. createContainerList, or
 * setInstallLocation on the command-line path, recreates the container instances. It then asks
 * each one for the installations it finds, or has it validate a given location. Every accepted
 * home goes into containerList, with a "type:version" id stored in containerValues. The UI reads
 * getContainerList and writes the choice through setSelectedContainer and
 * setSelectedContainerType; activateContainers then copies the chosen container's properties into
 * the shared static Properties and marks each container bean active or inactive.
 */
package com.sun.jwsdp.installer;

import com.installshield.product.ProductFeature;
import com.installshield.product.SoftwareObject;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardPanelImpl;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementorDef;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.exitcode.ExitCodeService;
import com.installshield.wizard.service.security.SecurityService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SelectContainerPanel extends WizardPanel {
	public static final String CONTAINERS_URL = "http://java.sun.com/webservices/containers";

	// The array of Package Ids that are neither used nor deployed on the
	// Sun App server
	public static final String[] OMIT_FROM_APPSERVER = { "jsf", "jstl" };
	// The array of Package Ids that are neither used nor deployed on the
	// Web Server
	public static final String[] OMIT_FROM_WEBSERVER = { "jstl", "sjs-registry" };

	/**
	 * Set by entered(); queryExit refuses to leave the panel until it is true, so a wizard that
	 * never showed this panel cannot pass it.
	 */
	private boolean entered = false;

	/**
	 * Recreated by initSupportedContainers on every createContainerList or setInstallLocation
	 * call; the order of its elements decides which container claims a location first in
	 * addContainer.
	 */
	public Vector supportedContainers = null;
	/**
	 * Comma-joined full titles of supportedContainers, built by setSupportedContainerTitles and
	 * put in place of the marker by convertSupportedContainerMsg.
	 */
	public String supportedContainerTitles = null;

	/**
	 * Display strings in insertion order: found installations first, then the download and none
	 * options; created lazily, so getContainerList returns an empty array before anything is
	 * added.
	 */
	private Vector containerList = null;

	/**
	 * Maps each entry of containerList to its "type:version" id, e.g. "Download:0"; the key check
	 * in addValidatedContainer keeps the two collections in step.
	 */
	private Hashtable containerValues = null;

	/**
	 * Static, so the choice, its type, the install mode and props are shared by every instance and
	 * can be read through the static getters without a panel reference.
	 */
	private static String selectedContainer = null;
	private static String selectedContainerType = null;
	/**
	 * Stays true until activateContainers or setIsPkgInstall records the selected container's
	 * mode; getIsPkgInstall reports its inverse.
	 */
	private static boolean selectedFileBasedInstall = true; // default

	public String selectedIntegrationFile = null;

	public String selectedContainerVersion = null;

	// Properties collected for the selected container
	private static Properties props = new Properties();
	// Set when the user supplies a container location
	private boolean userInitiated = false;
	// For Unix, whether user is root
	private boolean isUserAdmin = false;

	public boolean getUserInitiated() {
		return userInitiated;
	}

	public void setUserInitiated(boolean userSpecified) {
		userInitiated = userSpecified;
	}

	/**
	 * Registers what the built installer needs at runtime: packages to bundle, the services this
	 * panel looks up, an extra file service implementation and a string resolver. A failure to put
	 * a package is only logged, so the build goes on.
	 */
	public void build(WizardBuilderSupport builder) {
		super.build(builder);

		// Initialize import packages
		try {
			builder.putPackage("com.sun.jwsdp.installer");
			builder.putPackage("com.installshield.wizard.service", true);
			builder.putPackage("org.apache.tools.ant", true);
		} catch (IOException e) {
			builder.logEvent(this, "err", getClass().getName()
					+ ".build() method failed");
		}

		// Indicate initial service dependency
		builder.putRequiredService("exitCodeService");
		builder.putRequiredService("win32RegistryService");
		builder.putRequiredService("productService");

		// Allow our FileServiceImpl to extend the InstallShield one
		ServiceImplementorDef[] implementors = builder
				.getAvailableServiceImplementors();

		// Only the first implementor named fileService gets the extra implementation; if none has
		// that name, nothing is added.
		for (int i = 0; i < implementors.length; i++) {
			if ("fileService".equals(implementors[i].getName())) {
				implementors[i]
						.addImpl("com.sun.jwsdp.installer.UnixFileServiceImpl");
				break;
			}
		}

		// Add custom $L() resolver for container substitution
		StringResolverMethodDef resolver = new StringResolverMethodDef(
				"com.sun.jwsdp.installer.ExtendedStringResolver",
				3);
		builder.putStringResolverMethod(resolver);
	}

	public static String getSelectedContainer() {
		return selectedContainer;
	}

	public static synchronized void setSelectedContainer(
			String selectedContainer) {
		SelectContainerPanel.selectedContainer = selectedContainer;
	}

	public static String getSelectedContainerType() {
		return selectedContainerType;
	}

	public static synchronized void setSelectedContainerType(
			String selectedContainerType) {
		SelectContainerPanel.selectedContainerType = selectedContainerType;
	}

	/**
	 * Returns the part of the stored id before the first colon, e.g. "None:0" gives "None"; the
	 * container must already be a key of containerValues.
	 */
	public String getContainerType(String container) {
		String id = (String) containerValues.get(container);
		int tokenIndex = id.indexOf(':');
		String type = id.substring(0, tokenIndex);

		return type;
	}

	public String getSelectedIntegrationFile() {
		return selectedIntegrationFile;
	}

	public void setSelectedIntegrationFile(
			String selectedContainerIntegrationFile) {
		this.selectedIntegrationFile = selectedContainerIntegrationFile;
	}

	public String getSelectedContainerVersion() {
		return selectedContainerVersion;
	}

	public void setSelectedContainerVersion(String containerVersion) {
		this.selectedContainerVersion = containerVersion;
	}

	public static synchronized void setSelectedContainerFileBasedInstall(
			boolean isFileBasedInstall) {
		selectedFileBasedInstall = isFileBasedInstall;
	}

	public static boolean getSelectedContainerFileBasedInstall() {
		return selectedFileBasedInstall;
	}

	public boolean entered(WizardBeanEvent event) {
		if (!super.entered(event)) {
			return false;
		}

		// Remember that the panel has been shown
		this.entered = true;

		return true;
	}

	// Activates the bean of the selected container, collects its
	// properties and deactivates the other containers.
	public void activateContainers() {
		String selItem = getSelectedContainer();
		String activate;

		if (getSelectedContainer() == null) {
			return;
		}

		String id = (String) containerValues.get(selItem);

		// Splits the id at its first colon, e.g. "T:2" gives type "T" and version "2"; the type
		// decides activation and the pair decides which container supplies properties.
		int tokenIndex = id.indexOf(':');
		String type = id.substring(0, tokenIndex);
		String version = id.substring(tokenIndex + 1);

		try {
			// Assign properties for the .xml files.
			ProductService ps = (ProductService) getService("productService");

			// Cleared first so that properties from an earlier selection do not carry over into
			// this one.
			props.clear();

			Enumeration elements = supportedContainers.elements();

			// After comparing the installation id, activate or block the
			// container associated with the installation id.
			while (elements.hasMoreElements()) {
				AbstractContainer containerInst = (AbstractContainer) elements
						.nextElement();

				String beanId = containerInst.getBeanID();

				String homePropName = containerInst.getHomePropertyName();

				// Is it the selected container type?
				if (containerInst.getType().equals(type)) {
					// Every container of the selected type is activated, including ones of another
					// version, while only a container matching both type and version contributes
					// properties.
					activate = "true";

					// Is it the selected container version?
					if (containerInst.getVersion().equals(version)) {
						boolean filebased = containerInst
								.isFileBasedInstall(selItem);

						// One of the filebased or pkgbased keys is set, and the same mode is
						// stored in the static flag that getIsPkgInstall reads.
						if (filebased) {
							props.setProperty("filebased", "true");
						} else {
							props.setProperty("pkgbased", "true");
						}

						setSelectedContainerFileBasedInstall(filebased);
						// The selected home is stored under the property name this container
						// reports, followed by the container's own properties, which overwrite any
						// earlier key with the same name.
						props.setProperty(homePropName, selItem);

						// other container properties
						Properties cProps = containerInst
								.getProperties(selItem);
						Enumeration propertyNames = cProps.propertyNames();

						while (propertyNames.hasMoreElements()) {
							String key = (String) propertyNames.nextElement();
							String containerValue = cProps.getProperty(key);

							props.setProperty(key, containerValue);
						}

						// Get container integration file from user selected
						// container
						this.selectedIntegrationFile = containerInst
								.getIntegrationFile();

						this.selectedContainerVersion = version;
					}
				} else {
					activate = "false";
				}

				// Mark the container bean active or inactive
				ps.setRetainedProductBeanProperty("/product.xml", beanId,
						"active", new Boolean(activate));
			}
		} catch (ServiceException se) {
			// A service failure is logged and ends the loop, so later beans keep their previous
			// active state.
			logEvent(this, "err", se);
		}
	}

	// Only return true once the panel was shown and a container
	// has been selected
	public boolean queryExit(WizardBeanEvent event) {
		if (super.queryExit(event) && entered) {
			if (getSelectedContainer() == null) {
				return false;
			}

			return true;
		}

		return false;
	}

	// Creates the supported container instances
	public synchronized void initSupportedContainers() {
		// Builds fresh instances on each call, so settings applied through setAdminInstall or
		// throwExceptions must be applied again afterwards, as createContainerList and
		// setInstallLocation do.
		this.supportedContainers = new Vector();

		AppServerContainer appServerInst = new AppServerContainer();
		supportedContainers.addElement(appServerInst);

		AppServerContainer appServer9Inst = new AppServer9_0Container();
		supportedContainers.addElement(appServer9Inst);

		TomcatContainer tomcatInst = new TomcatContainer();
		supportedContainers.addElement(tomcatInst);
	}

	public String getSupportedContainerTitles() {
		return supportedContainerTitles;
	}

	/**
	 * Joins the titles with ", " and puts the resolved list.separator plus a space before the last
	 * one: three containers A, B, C give "A, B, <separator> C", and a single one gives only "A".
	 */
	public void setSupportedContainerTitles() {
		supportedContainerTitles = "";

		Enumeration containersElems = this.supportedContainers.elements();

		while (containersElems.hasMoreElements()) {
			AbstractContainer containerInst = (AbstractContainer) containersElems
					.nextElement();

			if (!supportedContainerTitles.equals("")) {
				supportedContainerTitles = supportedContainerTitles + ", ";
			}

			// hasMoreElements is false here only for the last element, and the non-empty check
			// skips the separator when there is a single container.
			if (!containersElems.hasMoreElements()
					&& !supportedContainerTitles.equals("")) {
				supportedContainerTitles = supportedContainerTitles
						+ resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, list.separator) ");
			}

			supportedContainerTitles = supportedContainerTitles
					+ containerInst.getFullTitle();
		}
	}

	// Method for dynamic substition of supported container titles
	// into properties file messages after all supported containers
	// have been declared and validated.
	public String convertSupportedContainerMsg(String resourceMsg) {
		String replString = "@supported.containers@";
		String convertedMsg;

		// Only the first occurrence of the marker is replaced, and a message without it is
		// returned unchanged; e.g. "Use @supported.containers@." with titles "A, B" becomes "Use
		// A, B.".
		int replIndex = resourceMsg.indexOf(replString);

		if (replIndex >= 0) {
			convertedMsg = resourceMsg.substring(0, replIndex);
			convertedMsg = convertedMsg + supportedContainerTitles;
			convertedMsg = convertedMsg
					+ resourceMsg.substring(replIndex + replString.length());
			return convertedMsg;
		} else {
			return resourceMsg;
		}
	}

	/**
	 * Fills the choices the UI shows: recreates the containers, applies the admin flag and the
	 * exception mode, and adds every installation each container finds under that container's
	 * "type:version" id. The non-container options are appended last.
	 */
	public synchronized void createContainerList() {
		this.isUserAdmin = isUserRoot(getServices());

		initSupportedContainers();

		// set supportedContainerTitles string for use
		// in Properties file string transformations
		setSupportedContainerTitles();

		Enumeration containersElems = this.supportedContainers.elements();

		while (containersElems.hasMoreElements()) {
			AbstractContainer containerInst = (AbstractContainer) containersElems
					.nextElement();

			containerInst.setAdminInstall(this.isUserAdmin);
			containerInst.throwExceptions(this.userInitiated);

			Vector installList = containerInst
					.findInstallations(this);
			Enumeration elements = installList.elements();

			while (elements.hasMoreElements()) {
				// A home found by more than one container keeps the id of the first one, because
				// addValidatedContainer ignores a home it already holds.
				String id = containerInst.getType() + ":"
						+ containerInst.getVersion();

				addValidatedContainer((String) elements.nextElement(), id);
			}
		}

		addNonContainerOptions();
	}

	public boolean getIsUserAdmin() {
		return this.isUserAdmin;
	}

	public void setIsUserAdmin(boolean adminUser) {
		this.isUserAdmin = adminUser;
	}

	/**
	 * On Windows this always returns false; elsewhere it asks the security service, and a failure
	 * to get that service also yields false.
	 */
	public static boolean isUserRoot(WizardServices services) {
		boolean isUserRoot = false;

		// Check whether this is a Unix install and whether user is admin
		String osname = System.getProperty("os.name").toLowerCase();

		if (osname.indexOf("windows") < 0) {
			try {
				SecurityService secService = (SecurityService) services
						.getService("securityService");
				isUserRoot = secService.isCurrentUserAdmin();
			} catch (ServiceException se) {
			}
		}

		return isUserRoot;
	}

	/**
	 * The download option is left out in the console UI, while the no-container option is always
	 * appended; both pass through addContainer, which maps them to the Download:0 and None:0 ids.
	 */
	public synchronized void addNonContainerOptions() {
		try {
			WizardPanelImpl uiImpl = getWizardPanelImpl();

			if (!(uiImpl instanceof ConsoleWizardPanelImpl)) {
				addContainer(resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, download.option)"));
			}

			addContainer(resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.web.service.container)"));
		} catch (IOException ioe) {
			logEvent(this, "err", getClass().getName()
					+ ".createContainerList() method failed");
		}
	}

	// Checks whether a feature that needs a container (registry or
	// JSTL) is part of the current install sequence
	public boolean isContainerNeeded() {
		boolean containerNeeded = false;
		ProductService ps = null;

		try {
			ps = (ProductService) getService("productService");

			SoftwareObject[] so = ps
					.getCurrentSoftwareObjectInstallSequence("/product.xml");

			for (int i = 0; i < so.length; i++) {
				if (so[i] instanceof ProductFeature) {
					String beanId = ((ProductFeature) so[i]).getBeanId();

					// The first matching feature ends the scan; a service failure is logged and
					// the method returns false.
					if (beanId.equals("sjs-registryBean")
							|| beanId.equals("jstlBean")) {
						containerNeeded = true;
						break;
					}
				}
			}
		} catch (ServiceException se) {
			logEvent(this, "err", getClass().getName()
					+ ".queryExit() method failed: " + se.toString());
		}

		return containerNeeded;
	}

	/**
	 * Copies the current choices into a new array in insertion order; when nothing has been added
	 * yet, the list is created empty and a zero-length array is returned.
	 */
	public synchronized String[] getContainerList() {
		if (containerList == null) {
			containerList = new Vector();
		}

		String[] containerArray = new String[containerList.size()];
		Enumeration elements = containerList.elements();

		for (int i = 0; i < containerArray.length; i++) {
			if (elements.hasMoreElements()) {
				containerArray[i] = (String) elements.nextElement();
			}
		}

		return containerArray;
	}

	// Validates the given location against each supported container
	// and adds it to the list of choices.
	public synchronized String addContainer(String containerHome)
			throws IOException {
		String option = null;
		String id = null;

		// The two fixed options are matched by their resolved text and get fixed ids without any
		// validation.
		if (containerHome.equals(resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, download.option)"))) {
			option = containerHome;
			id = "Download:0";
		} else if (containerHome.equals(resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, no.web.service.container)"))) {
			option = containerHome;
			id = "None:0";
		} else {
			Enumeration elements;
			boolean containerValidated = false;

			elements = supportedContainers.elements();

			// The first container whose validate returns non-null claims the location; the
			// returned string, which may differ from containerHome, becomes the option.
			while (!containerValidated && elements.hasMoreElements()) {
				AbstractContainer containerInst = (AbstractContainer) elements
						.nextElement();

				containerInst.throwExceptions(this.userInitiated);

				String checkedContainer = containerInst.validate(containerHome,
						this);

				if (checkedContainer != null) {
					option = checkedContainer;
					id = containerInst.getType() + ":"
							+ containerInst.getVersion();
					containerValidated = true;
				}
			}

			// Only a user-supplied location raises an error, and its text names the supported
			// containers; otherwise an unrecognised location yields null, which
			// addValidatedContainer ignores.
			if (option == null && userInitiated) {
				String preMsg;
				String converted;

				preMsg = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, invalid.container)");
				converted = convertSupportedContainerMsg(preMsg);

				throw new IOException(containerHome + " " + converted);
			}
		}

		addValidatedContainer(option, id);

		return option;
	}

	/**
	 * Adds a home and its id unless either is null or the home is already present, so the first id
	 * recorded for a home wins and containerList holds no duplicates.
	 */
	public synchronized void addValidatedContainer(String containerHome,
			String id) {
		if (containerList == null) {
			containerList = new Vector();
		}

		if (containerValues == null) {
			containerValues = new Hashtable();
		}

		if (containerHome != null && id != null) {
			if (!containerValues.containsKey(containerHome)) {
				containerValues.put(containerHome, id);
				containerList.addElement(containerHome);
			}
		}
	}

	public static Properties getProperties() {
		return props;
	}

	public boolean getIsPkgInstall() {
		boolean filebased = getSelectedContainerFileBasedInstall();

		return !filebased;
	}

	public void setIsPkgInstall(boolean pkgInstall) {
		setSelectedContainerFileBasedInstall(!pkgInstall);
	}

	/**
	 * The getter returns the stored selection directly, while setInstallLocation validates the
	 * value before storing it.
	 */
	public String getInstallLocation() {
		return getSelectedContainer();
	}

	// If value is ok, set panel's selectedContainer variable
	public void setInstallLocation(String container) {
		try {
			this.isUserAdmin = isUserRoot(getServices());

			// Set so that addContainer throws for an unrecognised location instead of ignoring it;
			// the titles are built first because that error message embeds them.
			this.userInitiated = true;

			initSupportedContainers();
			setSupportedContainerTitles();

			Enumeration containersElems = supportedContainers.elements();

			while (containersElems.hasMoreElements()) {
				AbstractContainer containerInst = (AbstractContainer) containersElems
						.nextElement();

				// Only the admin flag is applied here; addContainer calls throwExceptions itself.
				containerInst.setAdminInstall(this.isUserAdmin);
			}

			String retContainer = addContainer(container);

			if (retContainer != null) {
				setSelectedContainer(retContainer);

				// Derive type from parameter...
				String id = (String) containerValues.get(retContainer);
				int tokenIndex = id.indexOf(':');
				String type = id.substring(0, tokenIndex);
				setSelectedContainerType(type);
				// recover version
				String version = id.substring(tokenIndex + 1);
				setSelectedContainerVersion(version);
			}

			this.userInitiated = false;
		} catch (IOException ioe) {
			// An invalid value is reported on standard error and the installer exit code is set to
			// 1001; the selection stays as it was.
			String errMsg = resolveString("$L(com.sun.jwsdp.installer.SelectContainerPanel, invalid.commandline.value)")
					+ "  " + ioe.getMessage();
			System.err.println(errMsg);

			try {
				ExitCodeService ecs = (ExitCodeService) getService("exitCodeService");

				ecs.setExitCode(1001);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The AWT implementation activates containers from its exiting method, so here only interfaces
	 * other than AWT and console trigger activateContainers, before the superclass runs its own
	 * execute step.
	 */
	public void execute(WizardBeanEvent event) {
		WizardUI ui = event.getUserInterface();

		// Activate containers here only when neither the GUI nor the
		// Console was used
		if (!(ui instanceof AWTWizardUI) && !(ui instanceof ConsoleWizardUI)) {
			activateContainers();
		}

		super.execute(event);
	}
}
