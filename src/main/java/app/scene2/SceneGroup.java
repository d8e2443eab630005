/*
 * An indexed, typed group of scene items with a name, id and a creation date set at construction;
 * items stays null until setItems or direct assignment fills it.
 */
package app.scene2;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SceneGroup {
    String name;
    Date createDate = new Date();
    int index;
    int type;
    public ArrayList<SceneItem2> items;
    String id;

    /**
     * Linear search on the int itemId, not the string id; returns the first match or null, and
     * expects items to have been set.
     */
    public SceneItem2 findItemById(int i) {
        Iterator<SceneItem2> it = getItems().iterator();
        while (it.hasNext()) {
            SceneItem2 next = it.next();
            if (next.getItemId() == i) {
                return next;
            }
        }
        return null;
    }

    public ArrayList<SceneItem2> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public int getIndex() {
        return this.index;
    }

    public int getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public void setItems(ArrayList<SceneItem2> arrayList) {
        this.items = arrayList;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setCreateDate(Date date) {
        this.createDate = date;
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setId(String str) {
        this.id = str;
    }
}
