/*
 * Computes a 32-bit CRC over bytes from index onward with polynomial 0x04C11DB7, most significant
 * bit first, an initial value of 0 and no final XOR.
 */
package com.welrerio.hagallbjarkan.utils;

public class CrcUtils
{
    public static int generateCRC(byte[] bytes, int index)
    {
        int crc = 0;
        for (int i=index; i<bytes.length; i++)
        {
            // Sign extension of negative bytes is harmless, because the shift by 24 pushes those
            // extra bits out of the int.
            crc ^= (int) bytes[i] << 24;
            for (int j=0; j<8; j++)
            {
                int bit = crc & 0x80000000;
                crc <<= 1;
                if (bit != 0)
                {
                    crc ^= 0x04c11db7;
                }
            }
        }
        return crc;
    }
}
