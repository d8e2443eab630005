/*
 * Builds and parses MQTT UNSUBSCRIBE packets, type 10. The parsing constructor reads a two-byte
 * message id and then UTF-8 topic names, tracking how many it got in nameCount, while the other
 * constructor takes the names ready to send. For encoding, getVariableHeader writes msgId as a
 * big-endian short and getPayload writes each entry of names with encodeUTF8.
 */
package mqtt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * An on-the-wire representation of an MQTT UNSUBSCRIBE.
 */
public class Unsubscribe extends MqttWireMessage {
	private int nameCount;
	private String[] names;
	
	public Unsubscribe(byte info, byte[] data) throws IOException {
		super((byte) 10);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);	
		msgId = dis.readUnsignedShort();
		boolean end = false;
		nameCount = 0;
		names = new String[10];
    // reads topic names until the stream runs out
    while (!end) {
			try {
				// Any exception from decoding, such as running out of data, stops the loop instead
				// of failing the constructor.
				names[nameCount] = decodeUTF8(dis);
				nameCount++;
			} catch (Exception io) { end = true; }
    }
		dis.close();
	}
	
	public Unsubscribe(String[] names) {
		super((byte) 10);
		this.names = names;
	}
	
	@Override
	protected byte getMessageInfo() {
		// Low bits 0010 are the flags MQTT requires for UNSUBSCRIBE, and 8 is the DUP bit, so a
		// duplicate gives 10 and a first send gives 2.
		return (byte) ((duplicate? 8:0) | 2);
	}
	
	@Override
	public byte[] getPayload() throws MqttException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i=0; i<names.length; i++) {
				encodeUTF8(dos, names[i]);
			}
			dos.flush();
			return baos.toByteArray();
		} catch (IOException ex) {
			throw new MqttException(ex);
		}
	}
	@Override
	protected byte[] getVariableHeader() throws MqttException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
		    dos.writeShort(msgId);
			dos.flush();
			return baos.toByteArray();
		} catch (IOException ex) {
			throw new MqttException(ex);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append(" names:[");
	    // Only the first nameCount entries are listed.
	    for (int i=0; i<nameCount; i++) {
	    	if (i > 0) {
	    		sb.append(", ");
	    	}
	    	sb.append("\"" + names[i] + "\"");
	    }
	    sb.append("]");
	    return sb.toString();
	}
}
