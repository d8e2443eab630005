/*
 * Holds one decoded OTA reply: a success flag, an opcode, the declared payload length and the
 * payload bytes. OTAProtocol.decoder fills it through the four-argument constructor, or the
 * setters can fill it field by field.
 */
package com.welrerio.hagallbjarkan.protocol.zgble;

import java.util.Arrays;

public class OTAResponse {

    private boolean ok;
    private int opCode;
    private int length;
    private byte[] payload;

    public OTAResponse() {
    }

    public OTAResponse(boolean ok, int opCode, int length, byte[] payload) {
        this.ok = ok;
        this.opCode = opCode;
        this.length = length;
        this.payload = payload;
    }

    public int getLength() {
        return length;
    }

    public int getOpCode() {
        return opCode;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show in this object.
     */
    public byte[] getPayload() {
        return payload;
    }

    public boolean isOk() {
        return ok;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Arrays.toString prints bytes as signed decimals, so 0xFF appears as -1.
        return "OTAResponse{" +
                "ok=" + ok +
                ", opCode=" + opCode +
                ", length=" + length +
                ", payload=" + Arrays.toString(payload) +
                '}';
    }
}
