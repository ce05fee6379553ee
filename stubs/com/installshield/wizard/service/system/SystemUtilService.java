/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service.system;

import com.installshield.wizard.service.ServiceException;

/** The system's environment. */
public interface SystemUtilService {
    String getEnvironmentVariable(String name) throws ServiceException;

    void setRebootRequired(boolean required) throws ServiceException;
}
