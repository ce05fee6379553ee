/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

/** The Windows registry; there is none elsewhere, so the host serves it on Windows only. */
public interface Win32RegistryService {
    boolean keyExists(int root, String keyPath) throws ServiceException;

    String getStringValue(int root, String keyPath, String valueName, boolean expand) throws ServiceException;
}
