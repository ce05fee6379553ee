/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.product;

/** Stops the install; the host reports it. */
public class ProductException extends Exception {
    private final int code;

    public ProductException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
