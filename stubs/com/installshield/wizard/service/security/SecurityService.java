/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;

/** Who runs the installer. */
public interface SecurityService {
    boolean isCurrentUserAdmin() throws ServiceException;
}
