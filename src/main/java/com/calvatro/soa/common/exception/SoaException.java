/*
 * Checked exception for this SOA layer, which ZkUtil throws on a blank connection string; each
 * constructor only passes its arguments on to Exception.
 */
package com.calvatro.soa.common.exception;

public class SoaException extends Exception {

    private static final long serialVersionUID = 1L;

    public SoaException() {
        super();
    }

    public SoaException(String message, Throwable cause) {
        super(message, cause);
    }

    public SoaException(String message) {
        super(message);
    }

    public SoaException(Throwable cause) {
        super(cause);
    }

}
