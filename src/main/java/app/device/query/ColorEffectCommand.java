/*
 * Builds two checksummed byte frames that start with 0xA3 and 0xA0 and send colour data to a
 * device. The 0xA3 frame holds an effect ID, a speed, a fixed byte and two counted RGB lists. The
 * 0xA0 frame holds one list of numbered eight-byte colour entries. Each colour is a long cast to
 * int, so only its low 32 bits count, and it is split into red, green and blue with Color. Each
 * frame is sized up front, and its last byte is CommandBuilder.sumChecksum over every byte before
 * it.
 */
package app.device.query;

import android.graphics.Color;

import com.welrerio.wifi.flutter.bean.CustomPickerParams;

import util.ColorUtils;

public class ColorEffectCommand {

    /**
     * 自定义效果命令（两组颜色）
     *
     * @return 5 + 3 * N1 + 1 + 3 * N2 + 1
     */
    public static byte[] buildCustomEffectCommand(CustomPickerParams customPickerParams) {

        int color1ListSize = customPickerParams.function.color1SelectedColors.length;
        int color2ListSize = customPickerParams.function.color2SelectedColors.length;

        // 0xA3 命令帧长度：命令头 5 字节、第一组颜色 3*N1、第二组数量 1 字节、第二组颜色 3*N2、校验码 1 字节
        int length = 5 + 3 * color1ListSize + 1 + 3 * color2ListSize + 1;

        // 内置功能ID
        int modeId = Integer.parseInt(customPickerParams.function.builtinFuncUniID);
        // 调节变化速度
        float adjustedSpeed = ColorUtils.mapRange(100, 0, 1, 31, customPickerParams.speed);
        byte bs[] = new byte[length];
        int index = 0;
        // Fixed value written as the fourth byte of every 0xA3 frame.
        int device = 100;

        //最后一位是校验码
        bs[index++] = (byte) 0xA3;
        // modeId comes from Integer.parseInt, which throws NumberFormatException for a non-numeric
        // ID before the frame is returned.
        bs[index++] = (byte) modeId;
        // The mapped speed is rounded to the nearest integer before the byte cast.
        bs[index++] = (byte) Math.round(adjustedSpeed);
        bs[index++] = (byte) device;

        bs[index++] = (byte) color1ListSize;

        for (int i = 1; i <= color1ListSize; i++) {
            // 总共有多少颜色组则几个循环

            int customColor = (int) customPickerParams.function.color1SelectedColors[i - 1];
            // Color.red takes bits 16 to 23, so 0xFFFF8000 gives r = 255 and g = 128, which is
            // stored as the signed byte -128.
            byte r = (byte) Color.red(customColor);
            byte g = (byte) Color.green(customColor);
            byte b = (byte) Color.blue(customColor);

            bs[index++] = r;
            bs[index++] = g;
            bs[index++] = b;
        }

        bs[index++] = (byte) color2ListSize;

        for (int i = 1; i <= color2ListSize; i++) {
            // 总共有多少颜色组则几个循环

            int customColor = (int) customPickerParams.function.color2SelectedColors[i - 1];
            byte r = (byte) Color.red(customColor);
            byte g = (byte) Color.green(customColor);
            byte b = (byte) Color.blue(customColor);

            bs[index++] = r;
            bs[index++] = g;
            bs[index++] = b;
        }

        // 使用校验算法计算最后一位;
        bs[index] = CommandBuilder.sumChecksum(bs, bs.length - 1);

        return bs;
    }

    /**
     * 用户颜色列表
     *
     * @return 3 + 8 * N + 1
     */
    public static byte[] buildColorListCommand(long[] colors) {

        // 0xA0 命令帧长度：头部 3 字节、每个颜色 8 字节、校验码 1 字节
        int length = 3 + 8 * colors.length + 1;
        int index = 0;
        byte bArr[] = new byte[length];

        // 数据头
        bArr[index++] = (byte) 0xA0;
        // 备用位
        bArr[index++] = (byte) 0;
        // 当前组颜色数量
        bArr[index++] = (byte) colors.length;

        // The loop counter starts at 1 because it also serves as the colour's position byte, so
        // the first colour is numbered 1.
        for (int i = 1; i <= colors.length; i++) {

            int rgb = (int) colors[i - 1];

            byte r = (byte) Color.red(rgb);
            byte g = (byte) Color.green(rgb);
            byte b = (byte) Color.blue(rgb);

            // 备用位
            bArr[index++] = (byte) 0;
            // 第几个颜色
            bArr[index++] = (byte) i;

            bArr[index++] = r;
            bArr[index++] = g;
            bArr[index++] = b;

            // Every entry ends with the same three bytes, 0, 0 and 255. With two colours the frame
            // is 3 + 16 + 1 = 20 bytes, and the checksum goes at index 19.
            bArr[index++] = 0;
            bArr[index++] = 0;
            bArr[index++] = (byte) 255;
        }

        // 使用校验算法计算最后一位
        bArr[bArr.length - 1] = CommandBuilder.sumChecksum(bArr, bArr.length - 1);
        return bArr;
    }
}
