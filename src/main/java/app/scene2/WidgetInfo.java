/*
 * Describes one widget entry: its numeric widget id and type, the child it refers to by id, name
 * and item number, that child's online and open flags, and a kept value string. All state is
 * private behind getters and setters.
 */
package app.scene2;

import java.util.UUID;

public class WidgetInfo {
    /**
     * Each instance gets a random UUID unless setUniId replaces it.
     */
    private String uniId = UUID.randomUUID().toString();
    private int widgetId;
    private int type;
    private String childId;
    private int itemNo;

    private boolean online;
    private boolean open;
    private String childName;

    private String valueKeep;

    public WidgetInfo() {
    }

    public String getChildId() {
        return this.childId;
    }

    public String getChildName() {
        return this.childName;
    }

    public int getItemNo() {
        return this.itemNo;
    }

    public int getType() {
        return this.type;
    }

    public String getUniId() {
        return this.uniId;
    }

    public String getValueKeep() {
        return this.valueKeep;
    }

    public int getWidgetId() {
        return this.widgetId;
    }

    public boolean isIsOnline() {
        return this.online;
    }

    public boolean isIsOpen() {
        return this.open;
    }

    public void setChildId(String str) {
        this.childId = str;
    }

    public void setChildName(String str) {
        this.childName = str;
    }

    public void setIsOpen(boolean z) {
        this.open = z;
    }

    public void setIsOnline(boolean z) {
        this.online = z;
    }

    public void setItemNo(int i) {
        this.itemNo = i;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setUniId(String str) {
        this.uniId = str;
    }

    public void setValueKeep(String str) {
        this.valueKeep = str;
    }

    public void setWidgetId(int i) {
        this.widgetId = i;
    }

    /**
     * Lists every field; null strings print as null inside the quotes, e.g. childId='null'.
     */
    @Override
    public String toString() {
        return "WidgetInfo{uniId='" + this.uniId + "', widgetId=" + this.widgetId + ", type=" + this.type + ", childId='" + this.childId + "', itemNo=" + this.itemNo + ", isOnline=" + this.online + ", isOpen=" + this.open + ", childName='" + this.childName + "', valueKeep='" + this.valueKeep + "'}";
    }
}
