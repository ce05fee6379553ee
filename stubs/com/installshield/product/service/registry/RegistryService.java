/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.wizard.service.ServiceException;

/** The installed software of this system. */
public interface RegistryService {
    SoftwareObject getSoftwareObject(String uid, String installLocation) throws ServiceException;

    SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException;
}
