/*
 * A scene item holding a name, an int value, a string id and an integer itemId, which is the key
 * SceneGroup.findItemById matches.
 */
package app.scene2;

public class SceneItem2 {
    String name;
    int value;
    int itemId;
    String id;

    public int getValue() {
        return this.value;
    }

    public int getItemId() {
        return this.itemId;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public void setValue(int i) {
        this.value = i;
    }

    public void setItemId(int i) {
        this.itemId = i;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setId(String str) {
        this.id = str;
    }
}
