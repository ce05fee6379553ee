package com.sun.jwsdp.installer;

import com.installshield.util.TTYDisplay;

public class SelectPkgContainerPanelConsoleImpl
    extends SelectContainerPanelConsoleImpl {

    
    /**
     * Overridden empty so the console shows no download information.
     */
    protected void displayDownloadInfo(TTYDisplay tty) {
        // no download info for the package version
    }

}
