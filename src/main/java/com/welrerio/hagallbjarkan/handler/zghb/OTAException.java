/*
 * Exception for the OTA flow that carries an int code, with shared constants for codes 1 to 6. Its
 * message is the code in decimal, so DISCONNECT reads "6".
 */
package com.welrerio.hagallbjarkan.handler.zghb;

public class OTAException extends RuntimeException{
    /**
     * 写数据失败
     */
    public static final OTAException WRITE_FAILED = new OTAException((1));
    public static final OTAException PARSE_FAILED = new OTAException((2));
    public static final OTAException STEP_ONE_FAILED = new OTAException((3));
    public static final OTAException STEP_TWO_FAILED = new OTAException((4));
    public static final OTAException STEP_THREE_FAILED = new OTAException((5));
    public static final OTAException DISCONNECT = new OTAException((6));
    /**
     * setCode can change this after construction, but getMessage keeps returning the code given to
     * the constructor.
     */
    private int code;

    public OTAException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public void setCode(int code) {
        this.code = code;
    }
}
