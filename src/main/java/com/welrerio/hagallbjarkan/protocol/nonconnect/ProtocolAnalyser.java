/*
 * Converts between ADVModel and raw advertisement bytes in two bit layouts. decoder and the two
 * encoder overloads use six 32-bit words, each tagged in its top three bits, with a 29-byte form
 * marked by 5 at index 4. decoderAdvModel and encoderAdvModel use six 4-byte groups: the top three
 * bits of each group's first byte tag the group, bit 4 carries one opcode bit, and the low nibble
 * carries sn or param nibbles. Both decoders reverse each 4-byte group from index 2 first. They
 * return null unless the extracted id appears in the filter list.
 */
package com.welrerio.hagallbjarkan.protocol.nonconnect;

import com.welrerio.hagallbjarkan.utils.ConvertUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.welrerio.hagallbjarkan.function.EmitterConsumer;

public class ProtocolAnalyser {
    private static final String TAG = "com.welrerio.hagallbjarkan.protocol.nonconnect.ProtocolAnalyser";

    /**
     * Sums every byte as unsigned and keeps the low 16 bits, high byte first. For example, bytes
     * 0xFF and 0x02 sum to 257, giving {0x01, 0x01}; any carry above 65535 is dropped by the mask.
     */
    private static byte[] createCRC(byte[][] trans) {
        int i = 0;
        for (byte[] b : trans) {
            for (byte b2 : b) {
                i += b2 & 255;
            }
        }
        return new byte[]{(byte) ((65280 & i) >> 8), (byte) (i & 255)};
    }

    public static ADVModel decoder(byte[] data, List<Integer> filterId) {
        if (data == null || data.length < 29 || data[4] != (byte) 5) {
            return null;
        }
        // Unlike decoderAdvModel, this reverses the caller's array in place.
        reverseByte(data);
        System.out.println(ConvertUtil.byte2HexStr(data, data.length));
        // The opcode is the low 5 bits of data[5] followed by the top bit of data[6]. For example,
        // 0x03 and 0x80 give (3<<1)|1 = 7.
        byte opCode = (byte) (((data[5] & 31) << 1) | ((data[6] & 128) >> 7));
        // 7+8+8+1 bits give a 24-bit network id that always passes setNetworkId's range check.
        int networkId = (((((((data[6] & 127) << 17) | ((data[7] & 255) << 9)) | ((data[8] & 255) << 1)) | ((data[9] & 16) >> 4))));

        // The filter runs before the model is built, so a null list or an unlisted id returns
        // null.
        if (!filterId(networkId, filterId)) {
            return null;
        }
        byte sn = (byte) (((data[9] & 15) << 4) | ((data[10] & 240) >> 4));
        int macAddress = (((((((data[10] & 15) << 28) | ((data[11] & 255) << 20)) | ((data[12] & 255) << 12)) | ((data[13] & 31) << 7)) | ((data[14] & 254) >> 1)));
        // The top 12 bits form productId and the low 4 bits firmwareId. For example, 0x1234 gives
        // product 0x123 and firmware 4; the 65520 mask discards the sign extension of the short.
        short idByte = (short) (((((data[14] & 1) << 15) | ((data[15] & 255) << 7)) | ((data[16] & 254) >> 1)));

        byte[] param = new byte[9];
        param[0] = (byte) (((((data[16] & 1) << 7) | ((data[17] & 31) << 2)) | ((data[18] & 208) >> 6)));
        param[1] = (byte) (((data[18] & 63) << 2) | ((data[19] & 208) >> 6));
        param[2] = (byte) (((data[19] & 63) << 2) | ((data[20] & 208) >> 6));
        param[3] = (byte) (((data[20] & 63) << 2) | ((data[21] & 24) >> 3));
        param[4] = (byte) (((data[21] & 7) << 5) | ((data[22] & 248) >> 3));
        param[5] = (byte) (((data[22] & 7) << 5) | ((data[23] & 248) >> 3));
        param[6] = (byte) (((data[23] & 7) << 5) | ((data[24] & 248) >> 3));
        param[7] = (byte) (((data[24] & 7) << 5) | (data[25] & 31));
        param[8] = data[26];
        byte[] crc = new byte[]{data[27], data[28]};
        ADVModel advModel = new ADVModel();
        advModel.setOpCode(opCode);
        advModel.setNetworkId(networkId);
        advModel.setSn(sn & 255);
        advModel.setMacAddress(macAddress);
        advModel.setProductId((65520 & idByte) >> 4);
        advModel.setFirmwareId(15 & idByte);
        advModel.setParam(param);
        advModel.setCrc(crc);
        System.out.println(advModel.toString() + " toString");
        return advModel;
    }

    public static ADVModel decoderAdvModel(byte[] data, List<Integer> filterId) {
        if (data == null || data.length < 26) {
            return null;
        }
        // Working on a copy leaves the caller's data unreversed.
        byte[] advData = Arrays.copyOf(data, data.length);
        reverseByte(advData);
        // This 24-bit value is what the filter list is matched against.
        int macAddress = (((advData[3] & 255) << 16) | ((advData[4] & 255) << 8)) | (advData[5] & 255);
        if (!filterId(macAddress, filterId)) {
            return null;
        }
        // Bit 4 of the first byte of each group, from index 2 through 22, gives one opcode bit,
        // most significant first. For example, bits set only at indexes 2 and 22 give 32|1 = 33.
        int opCode = ((((((((advData[2] & 16) << 1) | (advData[6] & 16)) | ((advData[10] & 16) >> 1)) | ((advData[14] & 16) >> 2)) | ((advData[18] & 16) >> 3)) | ((advData[22] & 16) >> 4)));
        // The sn's high nibble comes from the first group and its low nibble from the second.
        byte sn = (byte) (((advData[2] & 15) << 4) | (advData[6] & 15));
        int networkId = ((((((advData[7] & 255) << 24) | ((advData[8] & 255) << 16)) | ((advData[9] & 255) << 8)) | (advData[11] & 255)));
        int productId = (((advData[12] & 255) << 4) | ((advData[13] & 240) >> 4));
        int firmwareId = advData[13] & 15;

        byte[] param = new byte[]{
                (byte) (((advData[10] & 15) << 4) | (advData[14] & 15)),
                (byte) (((advData[18] & 15) << 4) | (advData[22] & 15)),
                advData[15],
                advData[16],
                advData[17],
                advData[19],
                advData[20],
                advData[21],
                advData[23]};
        byte[] crc = new byte[]{advData[24], advData[25]};

        ADVModel advModel = new ADVModel();
        advModel.setOpCode((byte) opCode);
        advModel.setNetworkId(macAddress);
        advModel.setSn(sn & 255);
        advModel.setMacAddress(networkId);
        advModel.setProductId(productId);
        advModel.setFirmwareId(firmwareId);
        advModel.setParam(param);
        advModel.setCrc(crc);
        return advModel;
    }

    public static void encoder(ADVModel advModel, EmitterConsumer<String> observableEmitter) {
        // Each word carries its index (1–6) in the top three bits. The 24-bit network id is split
        // into its upper 23 bits here and its lowest bit in the next word. For example, id 3 puts
        // 1 in this word and sets bit 28 of the next.
        int b0 = (1 << 29) | ((advModel.getOpCode() & 63) << 23);
        int opCodeP1 = b0 | ((advModel.getNetworkId() & 16777215) >> 1);
        int b11 = ((advModel.getNetworkId() & 1) << 28) | (2 << 29);
        // macAddress is split: its high 20 bits go here and its low 12 bits go in the third word.
        int b12 = (b11 | ((advModel.getSn() & 255) << 20)) | ((advModel.getMacAddress() & -4096) >>> 12);
        byte[] productIdAndFirmwareId = new byte[2];
        productIdAndFirmwareId[1] = (byte) ((advModel.getProductId() & 4095) >> 4);
        productIdAndFirmwareId[0] = (byte) ((advModel.getProductId() & 15) << 4 | (advModel.getFirmwareId() & 15));
        byte[] param = advModel.getParam();
        // param[8] is split: its top bit ends this word and its remaining 7 bits open the next
        // word.
        int b2 = (((((3 << 29) | ((advModel.getMacAddress() & 4095) << 17)) | ((productIdAndFirmwareId[1] & 255) << 9)) | ((productIdAndFirmwareId[0] & 255) << 1)) | ((param[8] & 128) >> 7));
        int b3 = (((((((4 << 29) | ((param[8] & 127) << 22)) | ((param[7] & 255) << 14)) | ((param[6] & 255) << 6)) | ((param[5] & 253) >> 2))));
        int b4 = (((((5 << 29) | ((param[5] & 3) << 27)) | ((param[4] & 255) << 19)) | ((param[3] & 255) << 11)) | ((param[2] & 255) << 3)) | ((param[1] & 224) >> 5);
        int b5 = ((((((6 << 29) | ((param[1] & 31) << 24)) | ((param[0] & 255) << 16)) | ((advModel.getCrc()[1] & 255) << 8)) | (advModel.getCrc()[0] & 255)));
        int[] ble = new int[6];
        ble[0] = opCodeP1;
        ble[1] = b12;
        ble[2] = b2;
        ble[3] = b3;
        ble[4] = b4;
        ble[5] = b5;
        // Each word is emitted as 4 big-endian bytes in hex, in word order, one accept call per
        // word.
        for (int i : ble) {
            byte[] inf = ByteBuffer.allocate(4).putInt(i).array();
            observableEmitter.accept(ConvertUtil.byte2HexStr(inf, inf.length));
        }
    }

    /**
     * This packs the same words as the emitter overload except that the last word is tagged 7
     * instead of 6. param must hold at least 9 bytes and crc at least 2, or indexing throws.
     */
    public static byte[] encoder(ADVModel advModel) {

        int b2 = (((1 << 29) | ((advModel.getOpCode() & 63) << 23)) | ((advModel.getNetworkId() & 16777215) >> 1));
        int b3 = ((((advModel.getNetworkId() & 1) << 28) | (2 << 29) | ((advModel.getSn() & 255) << 20))) | ((advModel.getMacAddress() & -4096) >>> 12);


        byte[] bytes = new byte[2];
        bytes[1] = (byte) ((advModel.getProductId() & 4095) >> 4);
        bytes[0] = (byte) ((advModel.getProductId() & 15) << 4 | (advModel.getFirmwareId() & 15));

        byte[] param = advModel.getParam();

        int b4 = (((((((3 << 29) | ((advModel.getMacAddress() & 4095) << 17)) | ((bytes[1] & 255) << 9)) | ((bytes[0] & 255) << 1)) | ((param[8] & 128) >> 7))));
        int b5 = (((((((4 << 29) | ((param[8] & 127) << 22)) | ((param[7] & 255) << 14)) | ((param[6] & 255) << 6)) | ((param[5] & 253) >> 2))));
        int b6 = (((((((5 << 29) | ((param[5] & 3) << 27)) | ((param[4] & 255) << 19)) | ((param[3] & 255) << 11)) | ((param[2] & 255) << 3)) | ((param[1] & 224) >> 5)));
        int b7 = ((((((7 << 29) | ((param[1] & 31) << 24)) | ((param[0] & 255) << 16)) | ((advModel.getCrc()[1] & 255) << 8)) | (advModel.getCrc()[0] & 255)));

        int[] ads = new int[]{b2, b3, b4, b5, b6, b7};

        // Five header bytes end with the 5 that decoder checks at index 4, and six 4-byte words
        // fill the remaining 24 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(29).put(new byte[]{0b00000, 0b00000, 0b00000, 0b00000, 5});
        for (int i : ads) {
            buffer.putInt(i);
        }
        return buffer.array();
    }

    public static byte[][] encoderAdvModel(ADVModel advModel) {
        int opCode = advModel.getOpCode();
        // Padding replaces the model's own param with a 9-byte array, so the caller's model is
        // changed.
        if (advModel.getParam() != null && advModel.getParam().length < 9) {
            int tempByteCount = advModel.getParam().length;
            byte[] end = new byte[9];
            System.arraycopy(advModel.getParam(), 0, end, 0, tempByteCount);
            advModel.setParam(end);
        } else if (advModel.getParam() == null) {
            advModel.setParam(new byte[9]);//如果为空，就填充9个字节的0
        }

        byte[][] rt = new byte[6][4];

        //add head and sn
        rt[0] = new byte[]{(byte) (0x20 | (opCode & 32) >> 1 | (advModel.getSn() & 0xf0) >> 4), (byte) ((advModel.getNetworkId() & 0x00ff0000) >> 16), (byte) ((advModel.getNetworkId() & 0x0000ff00) >> 8), (byte) (advModel.getNetworkId() & 0x000000ff)};
        //add macAddress

        rt[1] = new byte[]{(byte) (0x40 | opCode & 16 | advModel.getSn() & 0x0f), (byte) ((advModel.getMacAddress() & 0xff000000) >> 24), (byte) ((advModel.getMacAddress() & 0x00ff0000) >> 16), (byte) ((advModel.getMacAddress() & 0x0000ff00) >> 8)};

        //add productId

        rt[2] = new byte[]{(byte) (0x60 | (opCode & 8) << 1 | ((advModel.getParam()[0] & 0xF0) >> 4)), (byte) (advModel.getMacAddress() & 0x000000ff), (byte) ((advModel.getProductId() & 0x00000ff0) >> 4), (byte) (((advModel.getProductId() & 0x0000000f) << 4) | (advModel.getFirmwareId() & 0x0000000f))};

        //add param

        rt[3] = new byte[]{(byte) (0x80 | (opCode & 4) << 2 | (advModel.getParam()[0] & 0x0F)), advModel.getParam()[2], advModel.getParam()[3], advModel.getParam()[4]};

        // The fifth group's nibble is param[1]'s high nibble, and the sixth group carries its low
        // nibble.
        rt[4] = new byte[]{(byte) (0xa0 | (opCode & 2) << 3 | ((advModel.getParam()[1] & 0xf0) >> 4)), advModel.getParam()[5], advModel.getParam()[6], advModel.getParam()[7]};

        //add crc
        byte[] end = new byte[]{(byte) (0xc0 | (opCode & 1) << 4 | advModel.getParam()[1] & 0xf), advModel.getParam()[8], 0, 0};

        rt[5] = end;

        // The sum is taken while end[2] and end[3] are still zero, so the checksum covers 22
        // payload bytes.
        byte[] crc = createCRC(rt);

        // end is the same array as rt[5], so writing the checksum here fills the last group of the
        // returned array.
        end[2] = crc[0];
        end[3] = crc[1];
        return rt;

    }

    private static boolean filterId(int macAddress, List<Integer> filterId) {
        if (filterId != null) {
            Iterator<Integer> iterator = filterId.iterator();
            while (iterator.hasNext()) {
                Integer id = iterator.next();
                // id is unboxed to compare with the int, so the comparison is numeric; a null
                // element would throw NullPointerException.
                if (id == macAddress) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * This reverses six 4-byte groups covering indexes 2–25, so the array needs at least 26 bytes.
     * For example, a,b,c,d at indexes 2–5 become d,c,b,a, and a second call restores the original
     * order.
     */
    public static void reverseByte(byte[] advData) {
        int start = 2;
        int index;
        byte b;
        for (int i = 0; i < 6; i++) {
            // index starts at the group's last byte and pos at its first, and the two meet in the
            // middle after two swaps.
            index = start + 3;
            // reverse each 4-byte group in place
            int pos = start;
            while (pos < index) {
                b = advData[pos];
                advData[pos++] = advData[index];
                advData[index--] = b;
            }
            start += 4;
        }
    }

}
