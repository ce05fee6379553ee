/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service;

/** Failure of a service call, with a numeric code. */
public class ServiceException extends Exception {
    private final int code;

    public ServiceException(int code) {
        this(code, "service error " + code);
    }

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ServiceException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() { return code; }
}
