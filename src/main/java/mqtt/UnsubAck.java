/*
 * Decodes an MQTT UNSUBACK, type 11, whose variable header holds only a two-byte unsigned message
 * id; the info byte is ignored.
 */
package mqtt;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.eclipse.paho.client.mqttv3.internal.wire.MqttAck;

/**
 * An on-the-wire representation of an MQTT UNSUBACK.
 */
public class UnsubAck extends MqttAck {
	
	public UnsubAck(byte info, byte[] varHeader)
			throws IOException {
		super((byte) 11);
		ByteArrayInputStream bais = new ByteArrayInputStream(varHeader);
		DataInputStream dis = new DataInputStream(bais);
		msgId = dis.readUnsignedShort();
		dis.close();
	}
	
	@Override
	protected byte[] getVariableHeader() {
		// Returns no bytes, so the message id read in the constructor is not written out here.
		return new byte[0];
	}

}
