package com.sun.jwsdp.installer;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementorDef;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.ExtendedWizardPanel;
import com.installshield.wizardx.ui.ChoiceComponent;
import com.installshield.wizardx.ui.ChoiceComponentEvent;
import com.installshield.wizardx.ui.ChoiceComponentListener;
import com.installshield.wizardx.ui.LabelComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *  This class will allow you to get the name and port of the target SunONE Web Server
 *  instance to be used for the installation.
 */
public class SelectServerInstancePanel
    extends ExtendedWizardPanel implements ChoiceComponentListener
{
    public static final String WEB_SERVER_PREFIX = "https-";
    private boolean entered = false;
    private boolean userInitiated = false;
    private Component headingLabel = null;
    private Component introLabel = null;
    private Component wsiLabel = null;
    private Component restartLabel = null;
    private Component serverInstLabel = null;
    private Component serverListLabel = null;
    private ChoiceComponent choiceComponent = new ChoiceComponent();
    private Vector serverList = null;

    private static String[] selectedServers = new String[0];
    private static String[] selectedPorts = null;
    private static Properties props = new Properties();

    /**
     * This will be used to keep a track of whether the Web Server Home has been changed
     * or if this is the same server home
     */
    private String currWS = null;

    /**
     *  Registers the packages, services and string resolver the panel needs at run time.
     *@param  support  reference to the <code>WizardBuilderSupport</code> object.
     */
    public void build(WizardBuilderSupport support)
    {
        // The base class registers its own resources first; the packages and services below are
        // added to those.
        super.build(support);

        try
        {
            // Add the package containing the UnixFileServiceImpl.
            support.putPackage("com.sun.jwsdp.installer");
            support.putPackage("com.installshield.wizard.service", true );
        }
        catch (IOException e)
        {
            support.logEvent(this, "err", this.getClass().getName() + ".build() method failed");
        }

        // Register the required services
        support.putRequiredService("win32RegistryService");

        // We need to get access to the FileServiceDef, so we first have to
        // get all available service implementors.
        ServiceImplementorDef[] implementors = support.getAvailableServiceImplementors();

        for (int i =0 ; i < implementors.length ; i++)
        {
            if ("fileService".equals(implementors[i].getName()))
            {
                implementors[i].addImpl("com.sun.jwsdp.installer.UnixFileServiceImpl");
                break;
            }
        }

        // Register for custom string resolver methods
        StringResolverMethodDef resolver =
            new StringResolverMethodDef("com.sun.jwsdp.installer.ExtendedStringResolver", 3);
        support.putStringResolverMethod(resolver);
    }

    /**
     * Override the choiceComponentStateChanged event so that the label ( instructions ) for
     * wsi can be amended depending on the item being selected.
     */
    public void choiceComponentStateChanged(ChoiceComponentEvent event)
    {
        // Events from any other component, or with no selected index (negative), leave the
        // instruction label unchanged.
        if ( event.getSource() == choiceComponent && event.getSelectedIndex() >= 0 )
        {
            String serverInstString = resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                         ", server.instance.instruct)") + "\n";

            if (isConsoleInteraction())
            {
                ((LabelComponent)serverInstLabel).setText( serverInstString );
            }
            else
            {
                ((com.installshield.wizard.awt.FlowLabel)serverInstLabel).setText( serverInstString );
            }
        }
    }

    /**
     *  Create and add the panels's GUI components.
     */
    protected void initialize()
    {
        super.initialize();
        Properties containerProps = SelectContainerPanel.getProperties();
        // The home seen here is kept so queryEnter can tell when the user has since chosen a
        // different Web Server Home.
        currWS = containerProps.getProperty("SJSWS_HOME");

        Container contentPane = getContentPane();
        ColumnLayout layout = new ColumnLayout();
        ColumnConstraints constraints = new ColumnConstraints(1, 2);

        contentPane.setLayout(layout);

        // ---- Add the panel heading
        String headingString = resolveString( "$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                              ", heading)" )
                               + "\n";
        if (isConsoleInteraction())
        {
            headingLabel = new LabelComponent(headingString);
        }
        else
        {
            headingLabel = new FlowLabel(headingString);
        }
        contentPane.add(headingLabel, constraints);

        // ---- Add the intro message
        String introString = resolveString( "$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                            ", intro)" )
                             + "\n";
        if (isConsoleInteraction())
        {
            introLabel = new LabelComponent(introString);
        }
        else
        {
            introLabel = new FlowLabel(introString);
        }
        contentPane.add(introLabel, constraints);

        // ---- Add instructions for restarting server
        String restartString = resolveString( "$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                            ", restart.instruct)" )
                             + "\n";
        if (isConsoleInteraction())
        {
            restartLabel = new LabelComponent(restartString);
        }
        else
        {
            restartLabel = new FlowLabel(restartString);
        }
        contentPane.add(restartLabel, constraints);

        String[] servers = getServerList();

        // The choice list is built only for two or more instances. Exactly one instance gets no
        // list, and queryExit and execute then use it directly.
        if ( servers.length > 1 )
        {
            // --- Instructions for Web Server Instances
            String serverInstString = resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                         ", server.instance.instruct)") + "\n";

            if (isConsoleInteraction())
            {
                serverInstLabel = new LabelComponent(serverInstString);
            }
            else
            {
                serverInstLabel = new FlowLabel(serverInstString);
            }
            contentPane.add(serverInstLabel, constraints);

            // Multiple selection lets the user pick several instances; queryExit stores them all
            // as comma-separated lists.
            choiceComponent.setComponentType(2);
            choiceComponent.setMultipleSelection(true);

            if (isConsoleInteraction())
            {
                // The console list gets its own copy of the server names.
                String[] options = new String[servers.length];

                for (int i=0; i<servers.length; i++)
                {
                    options[i] = servers[i];
                }

                choiceComponent.setOptions( options );
            }
            else
            {
                choiceComponent.setOptions( servers );
            }

            // Select the top entry and fire the choiceComponentStateChanged event.
            choiceComponent.setSelectedIndex(0);
            ChoiceComponentEvent choiceEvent = new ChoiceComponentEvent(choiceComponent,
                                             servers[0], 0, true);
            choiceComponentStateChanged( choiceEvent );

            choiceComponent.addChoiceComponentListener(this);
            contentPane.add(choiceComponent, constraints);
        }

        // In case no server instance is found, show a message.
        if ( servers.length < 1 )
        {
            String serverListString = "\n\n" + resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                         ", no.servers.found)") + "\n";

            if (isConsoleInteraction())
            {
                serverListLabel = new LabelComponent( serverListString );
            }
            else
            {
                serverListLabel = new FlowLabel( serverListString );
            }
            contentPane.add(serverListLabel, constraints);
        }

        // Conmponent UIs to be created based on the type.

        if (isConsoleInteraction())
        {
            ((LabelComponent)headingLabel).createComponentUI();
            ((LabelComponent)introLabel).createComponentUI();
            ((LabelComponent)restartLabel).createComponentUI();
        }
        // createComponentUI is called for the choice only when it was added, which is the same
        // two-or-more condition used above.
        if ( servers.length > 1 )
            choiceComponent.createComponentUI();
    }

    public static String[] getSelectedServerInstances()
    {
        return selectedServers;
    }

    public static synchronized void setSelectedServerInstances(String[] selectedServers)
    {
        SelectServerInstancePanel.selectedServers = selectedServers;
    }

    public static String[] getSelectedServerPorts()
    {
        return selectedPorts;
    }

    public static synchronized void setSelectedServerPorts(String[] selectedPorts)
    {
        SelectServerInstancePanel.selectedPorts = selectedPorts;
    }

    // Controls panel entry based on whether the Web Server Home is changed or not
    // If it has changed, the list must be re-populated
    /**
     * @see com.installshield.wizardx.panels.ExtendedWizardPanel
     */
    public boolean queryEnter(WizardBeanEvent event)
    {
            Container contentPane = getContentPane();
            Properties containerProps = SelectContainerPanel.getProperties();
            String WSHome = containerProps.getProperty("SJSWS_HOME");
            // The list is rebuilt only if the panel has already been built and the home recorded
            // in initialize differs from the current one.
            if (contentPane != null && currWS != null && !currWS.equals(WSHome))
            {
                // Server Home has changed. Update Selected Server List by setting the options
                // to blank and re-adding options
                String[] emptyStr = new String[0];
                // The old options are cleared before the content is removed and rebuilt.
                choiceComponent.setOptions(emptyStr);
                // Since the component types differ, the panel has to be completely removed
                // and repopulated
                contentPane.removeAll();
                // Setting the cache to null makes getServerList scan the new home again instead of
                // returning the old instances.
                serverList = null;
                createUI(null);
                // Call validate so that the changes are reflected...
                if (!isConsoleInteraction())
                {
                    ((AWTWizardUI)getWizard().getUI()).getFrame().validate();
                }
            }

            if (!super.queryEnter(event))
            {
                return false;
            }

            return true;

    }
    /**
     * Sets the heading font and marks the panel as entered.
     */
    public boolean entered(WizardBeanEvent event)
    {
        // Call the implementation from ExtendedWizardPanel first
        if ( !super.entered(event) )
        {
           return false;
        }

        // Show the heading in bold
        if (!isConsoleInteraction())
        {
            Font oldFont = ((FlowLabel)headingLabel).getFont();
            Font newFont = new Font(oldFont.getName(), Font.BOLD,
                oldFont.getSize());
            ((FlowLabel)headingLabel).setFont(newFont);
            // Validate again so the larger bold text is laid out before the panel is shown.
            getContentPane().validate();
        }

        // Lets queryExit know the panel has been shown
        entered = true;
        return true;
    }

    /**
     *  Checks the server instance selection and stores the selected servers and their ports.
     *@param  event  event containing information about which button was pressed.
     *@return        boolean indicating whether the panel may be left.
     */
    public boolean queryExit(WizardBeanEvent event)
    {
        if ( !super.queryExit(event) )
            return false;

        // Only proceed once the panel has actually been entered
        if (entered)
        {
            // Returns the cached list, so this matches what initialize displayed unless queryEnter
            // has reset the cache.
            String[] servers = getServerList();

            /* Make sure that the user has selected a server instance */
            if ( servers.length > 1)
            {
                String[] items = choiceComponent.getSelectedItems();

                // With two or more instances at least one must be selected. Otherwise an error is
                // shown and the panel cannot be left.
                if ( items.length <= 0 )
                {
                    String error = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, error)");
                    String ok = resolveString("$L(com.sun.jwsdp.installer.MessageDialog, ok)");
                    String message = resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                                ", no.server.selected)");
                    if (isConsoleInteraction())
                    {
                        // In console mode the error is printed as an indented label rather than
                        // shown in a dialog.
                        LabelComponent messageLabel = new LabelComponent("   " + message);
                        messageLabel.consoleInteraction();
                    }
                    else
                    {
                        MessageDialog dialog = new MessageDialog(new Frame(), message, error,
                                            new String[] { "*" + ok } );
                        // The modal dialog blocks until the user dismisses it, then the exit is
                        // refused.
                        dialog.setModal(true);
                        dialog.show();
                        dialog.getOwner().dispose();
                    }
                    return false;
                }

                // Look up the port of each selected server instance from its server.xml.
                // SJSWS_PORT ends up holding the port of the last selected instance.

                setSelectedServerInstances(items);

                String serverInstanceList = null;
                String portList = null;
                String portValue = null;
                String[] ports = new String[items.length];

                // The names and ports are joined with commas in selection order. Example:
                // "https-a" on port 80 and "https-b" on port 81 give SERVER_INSTANCE_LIST
                // "https-a,https-b" and SJSWS_PORT_LIST "80,81".
                for(int i = 0 ; i < items.length ; i++)
                {
                    if (serverInstanceList == null)
                    {
                        serverInstanceList = items[i];
                        // A port is empty when getPortNumber finds no match, and so is its
                        // entry in the joined list.
                        portList = portValue = getPortNumber( items[i] );
                        ports[i] = portValue;
                    }
                    else
                    {
                        serverInstanceList = serverInstanceList  + "," + items[i];
                        portValue = getPortNumber( items[i] );
                        portList = portList  + "," + portValue;
                        ports[i] = portValue;
                    }
                }

                // SERVER_INSTANCE and SJSWS_PORT hold the last selected instance and its port.
                props.setProperty("SERVER_INSTANCE", items[items.length - 1]);
                props.setProperty("SERVER_INSTANCE_LIST", serverInstanceList);
                props.setProperty("SJSWS_PORT", portValue);
                props.setProperty("SJSWS_PORT_LIST", portList);
                setSelectedServerPorts(ports);
            }
            else if ( servers.length == 1 )
            {
                // This branch covers the case with no choice list, and it takes the only entry of
                // the found list. With no instance found, none is selected.
                setSelectedServerInstances(servers);
                props.setProperty("SERVER_INSTANCE", servers[0]);
                props.setProperty("SERVER_INSTANCE_LIST", servers[0]);
                String port = getPortNumber( servers[0] );
                String[] ports = {port};
                setSelectedServerPorts(ports);
                props.setProperty("SJSWS_PORT", port);
                props.setProperty("SJSWS_PORT_LIST", port);
            }
            return true;
        }

        else
            return false;
    }

    /**
     * This method will return an array of server instances from the Web Server Home
     * Only servers with names prefixed with WEB_SERVER_PREFIX will be returned
     * If there are no servers found, an array of length 0 will be returned.
     */
    private synchronized String[] getServerList()
    {
        // The scan of SJSWS_HOME runs only while the cache is null. Later calls return the same
        // instances as a new array.
        if (serverList == null)
        {
            serverList = new Vector();
            // Get the file service
            FileService fs = null;
            try {
                // If the file service cannot be obtained, the error is logged and the empty list
                // is kept.
                fs = (FileService)getServices().getService("fileService");

                // Retrieve the SJSWS_HOME value set on the container panel
                Properties containerProps = SelectContainerPanel.getProperties();
                String directory = containerProps.getProperty("SJSWS_HOME");
                // With no home set, the list stays empty and callers get a zero-length array.
                if ( directory != null && directory.length() != 0 )
                {
                    String[] dirList = fs.getDirectoryList
                       (directory, 2);
                    for(int i = 0 ; i < dirList.length ; i++)
                    {
                        String dirname = dirList[i];
                        // addServer makes the further checks before
                        // adding the instance
                        if ( dirname.startsWith(WEB_SERVER_PREFIX) )
                        {
                            addServer( dirname );
                        }
                    }
                }
            }
            catch (ServiceException se)
            {
                logEvent(this, "err", se);
            }
        }

        // The vector is copied into a plain array so callers cannot change the cached list.
        String[] serverArray = new String[serverList.size()];
        Enumeration elements = serverList.elements();
        for (int i = 0; i < serverArray.length; i++)
        {
            if (elements.hasMoreElements())
            {
                serverArray[i] = (String) elements.nextElement();
            }
        }
        return serverArray;
    }

    /**
     * This method will add the input server instance to the server list if:<br>
     *   (1) It is not the system ( admin ) server ( admserv ) and<br>
     *   (2) The server instance file exists.
     */
    private synchronized void addServer(String serverInstanceDir)
    {
        // The list is created here too, so addServer also works when called before getServerList.
        if (serverList == null)
        {
            serverList = new Vector();
        }
        // Get the file service
        FileService fs = null;
        try
        {
            fs = (FileService) getServices().getService("fileService");

            // Retrieve the SJSWS_HOME value set on the container panel
            Properties containerProps = SelectContainerPanel.getProperties();
            String directory = containerProps.getProperty("SJSWS_HOME");
            // The instance counts only if SJSWS_HOME/<instance>/config/server.xml exists, for
            // example .../https-a/config/server.xml.
            String path = directory + File.separator + serverInstanceDir +
                          File.separator + "config" + File.separator + "server.xml";

            // We shall now add it to the list if the necessary check is met
            if ( fs.fileExists( path ) && !serverInstanceDir.equals( "https-admserv" ) )
            {
                // If the server is already there, it does not need to be readded
                Enumeration serverElements = serverList.elements();
                String existing;

                while ( serverElements.hasMoreElements() )
                {
                    if ( serverInstanceDir.equals( (existing = (String) serverElements.nextElement() ) ) )
                        return;
                }
                serverList.addElement( serverInstanceDir );
            }
        }
        catch (ServiceException se)
        {
            logEvent(this, "err", se);
        }
    }

    /**
     * This will return the IP port number to be used for the server instance set
     * as a parameter, read from the server.xml file of that server.<br>
     * Lines are joined until a complete <LS ...> ( listen socket ) element has been
     * read. If the element has a defaultvs attribute naming the server instance, the
     * value of its port attribute is returned; otherwise the element is skipped.
     * Returns an empty string if no port is found.
     *
     * Also note that the values are case sensitive.
     */
    private synchronized String getPortNumber(String serverDir)
    {
        String port = null;
        String listenSocket = "<LS ";
        // The match is on the exact text defaultvs="<instance>", so it is case sensitive and
        // depends on the quoting.
        String nameAttr = "defaultvs=\"" + serverDir + "\"";
        String portAttr = "port=\"";
        FileService fileService = null;

        try
        {
            fileService = (FileService)getServices().getService("fileService");
            // Retrieve the SJSWS_HOME value set on the container panel
            Properties containerProps = SelectContainerPanel.getProperties();
            String directory = containerProps.getProperty("SJSWS_HOME");

            if ( directory != null && directory.length() != 0 )
            {
                // Get the server file
                String serverFile = directory + File.separator + serverDir + File.separator + "config" +
                                    File.separator + "server.xml";
                if ( fileService.isFile( serverFile ) )
                {
                    String[] fileContents = fileService.readAsciiFile( serverFile );
                    String lsocketElement = null;
                    int ct = 0;

                    // Scanning stops at the first matching listen socket, so later LS elements for
                    // the same instance are never read.
                    while ( ct < fileContents.length && port == null )
                    {
                        String line = fileContents[ct];
                        // Lines are joined with no separator, so an element split over several
                        // lines is matched as one string.
                        if ( lsocketElement == null )
                            lsocketElement = line;
                        else
                            lsocketElement += line;

                        // Searching for the listen socket element start
                        if ( lsocketElement.indexOf( listenSocket ) != -1  )
                        {
                            // Listen socket element end found
                            if ( lsocketElement.indexOf( '>' ) != -1 )
                            {
                                // Use the name attribute
                                int nameIndex;
								if ( ( nameIndex = lsocketElement.indexOf( nameAttr ) ) != -1 )
								{
									
                                	// Use the port attribute to retrieve the port
                                	int portIndex;
                                	if ( ( portIndex = lsocketElement.indexOf( portAttr ) ) != -1 )
                                	{
                                	    // The port value will start from the character after the port
                                	    // attribute
                                    	String portSubstring = lsocketElement.substring( portIndex + portAttr.length () );
                                    	int quoteIndex;
                                    	// and end at the first closing quote
                                    	if ( ( quoteIndex = portSubstring.indexOf( '"' ) ) != -1)
                                    	{
                                        	// The port is kept as text exactly as written, with no
                                        	// numeric check.
                                        	port = portSubstring.substring( 0, quoteIndex );
                                    	}
                                	}
								}
								else
								{
									// the name value does not exist. Log message
									logEvent(this, "err", this.getClass().getName() + 
													".getPortNumber() method failed" + 
													resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
									                                ", port.attr.does.not.exist)") + 
									                ": " + serverFile );
								}

                            	// The element is complete, reset and move on
								lsocketElement = null;
                            }
                        }
                        // No listen socket element start yet
                        else
                        {
                            // Drop the text read so far
                            lsocketElement = null;
                        }

                        ct++;
                    }
                }
                else
                {
                    logEvent(this, "err", this.getClass().getName() + ".getPortNumber() method failed" +
                                      resolveString("$L(com.sun.jwsdp.installer.SelectServerInstancePanel" +
                                                    ", serverfile.does.not.exist)") + ": " + serverFile );
                }
            }
        }
        catch (ServiceException se)
        {
            logEvent(this, "err", se);
        }

        // The result is empty when the home is unset, server.xml is missing, the service fails, or
        // no element matches.
        return port == null ? "" : port;
    }

    // Returns the properties set by this panel
    public static Properties getProperties()
    {
        // The same static Properties object is shared by all users of this panel.
        return props;
    }


    /**
     * Overridden execute method. If the UI is not an AWT or console one
     * ( in the case of a silent installation ) the code ensures that the server instance will be
     * the last server instance in the list of servers.
     */
    public void execute(WizardBeanEvent event)
    {
        WizardUI ui = event.getUserInterface();
        // This block runs only when the UI is neither AWT nor console, such as a silent install,
        // where no panel interaction took place, and an instance was found.
        if ((!(ui instanceof AWTWizardUI)) && (!(ui instanceof ConsoleWizardUI)) && getServerList().length > 0)
        {
            String[] servers = getServerList();
            setSelectedServerInstances(servers);
            // SERVER_INSTANCE and SJSWS_PORT are taken from the last instance found, while the
            // lists cover every instance in the order they were found.
            props.setProperty("SERVER_INSTANCE", servers[servers.length - 1]);
            String portValue = getPortNumber( servers[servers.length - 1] );
            props.setProperty("SJSWS_PORT", portValue);
            String serverInstanceList = servers[0];
            String[] ports = new String[servers.length];
            ports[0] = getPortNumber( servers[0] );
            String portList = ports[0];

            for (int i = 1; i < servers.length; i++)
            {
                serverInstanceList = serverInstanceList + "," + servers[i];
                ports[i] = getPortNumber( servers[i] );
                portList = portList + "," + ports[i];
            }
            props.setProperty("SERVER_INSTANCE_LIST", serverInstanceList);
            props.setProperty("SJSWS_PORT_LIST", portList);
            setSelectedServerPorts(ports);
        }
        // The base execute runs after the properties above are set, and it runs for every UI type.
        super.execute(event);
    }
}
