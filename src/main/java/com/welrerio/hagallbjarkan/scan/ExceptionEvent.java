/*
 * Holds a ScanCode together with the exception that caused it; both are fixed at construction.
 */
package com.welrerio.hagallbjarkan.scan;

public class ExceptionEvent {

    private ScanCode code;
    private Exception exception;

    public ExceptionEvent(ScanCode code, Exception exception){
        this.code = code;
        this.exception = exception;
    }

    public ScanCode getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}
