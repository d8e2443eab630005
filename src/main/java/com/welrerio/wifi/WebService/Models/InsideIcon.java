/*
 * Describes a named icon theme as a list of IconItem entries, each holding a name, an MD5 string
 * and a type.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;
import java.util.List;

public class InsideIcon implements Serializable {
    public String themeName;
    public List<IconItem> items;

    public static class IconItem implements Serializable {
        public String iconName;
        public String iconMd5;
        public String iconType;
    }
}
