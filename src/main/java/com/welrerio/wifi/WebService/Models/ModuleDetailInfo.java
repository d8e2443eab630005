/*
 * Describes a device module's firmware and turns it into display version strings. fromDeviceInfo
 * builds one from the _New fields of an SOUpdateInfo plus a device type and module type supplied
 * by the caller. toShortVerString and toString both split firmwareVer on underscores. toString
 * also appends a day count taken from the third part and a one-letter module-type suffix.
 */
package com.welrerio.wifi.WebService.Models;

import android.text.TextUtils;

import utils.TimeFormatter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ModuleDetailInfo implements Serializable {
    public String moduleID;
    /**
     * The default splits into three parts, so the underscore branch is taken even before any
     * update is copied in.
     */
    public String firmwareVer = "00_00_0000";
    public int firmwareVerNum = 0;
    public String macAddress;
    public int ledversionNum;
    public int deviceType;
    public String moduleType = "";

    public static ModuleDetailInfo fromDeviceInfo(int deviceType, String moduleType, SOUpdateInfo soUpdateInfo) {
        ModuleDetailInfo item = new ModuleDetailInfo();
        item.firmwareVerNum = soUpdateInfo.firmwareVerNum_New;
        item.firmwareVer = soUpdateInfo.firmwareVerStr_New;
        item.ledversionNum = soUpdateInfo.ledversionNum_New;
        item.moduleID = soUpdateInfo.moduleID_New;

        item.deviceType = deviceType;
        item.moduleType = moduleType;

        return item;
    }

    /**
     * Example: deviceType 26, ledversionNum 3 and firmwareVer "A1_05_20000111" give "1A.v3.05"; a
     * middle part of "00" or empty is dropped, giving "1A.v3"; a value without underscores such as
     * "abc" gives "1A.v3.abc".
     */
    public String toShortVerString() {
        String[] fwVers = firmwareVer.split("_");
        if (fwVers.length > 1) {
            String shortFwVer = String.format("%02X", deviceType) + ".v" + ledversionNum;
            if (!TextUtils.isEmpty(fwVers[1]) && !fwVers[1].equals("00")) {//如果不为空不为0
                shortFwVer += "." + fwVers[1];
            }
            return shortFwVer;
        } else {
            return String.format("%02X", deviceType) + ".v" + ledversionNum + "." + firmwareVer;
        }
    }

    @Override
    public String toString() {
        // Builds the same prefix as toShortVerString, then adds the day count and type letter when
        // they are available. With the example above, moduleType "HF-LPB" and a date part ten days
        // after the reference date, the result is "1A.v3.05.10-H".
        String[] fwVers = firmwareVer.split("_");
        if (fwVers.length > 1) {
            String shortType = "";
            if (moduleType.length() > 1) {
                shortType = "-" + moduleType.substring(0, 1);
            }
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date st = null;
            Date et = null;
            String dateFormated = "";
            // A missing third part or an unparsable date raises an exception that is swallowed
            // here, leaving dateFormated empty so the day segment is left off.
            try {
                st = formatter.parse(fwVers[2]);
                et = TimeFormatter.parseDate("2000-01-01");
            } catch (Exception ex) {
            }
            if (st != null && et != null) {
                // Gives whole days since the fixed reference date; integer division drops any
                // partial day, and dates before the reference give a negative count.
                long between = (st.getTime() - et.getTime()) / 1000; //除以1000是为了转换成秒
                long day = between / (24 * 60 * 60); //计算差多少天
                dateFormated += day;
            }

            String shortFwVer = String.format("%02X", deviceType) + ".v" + ledversionNum;
            if (!TextUtils.isEmpty(fwVers[1]) && !fwVers[1].equals("00")) {//如果不为空不为0
                shortFwVer += "." + fwVers[1];
            }

            if (!TextUtils.isEmpty(dateFormated)) {
                shortFwVer += "." + dateFormated + shortType;
            }
            return shortFwVer;
        } else {
            return String.format("%02X", deviceType) + ".v" + ledversionNum + "." + firmwareVer;
        }
    }
}
