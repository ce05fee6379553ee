/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service.exitcode;

/** The exit code the installer ends with. */
public interface ExitCodeService {
    void setExitCode(int code);
}
