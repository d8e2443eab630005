/*
 * Mutable row model of a settings menu. The fields are public, so a row's detail or enabled state
 * can be changed in place after it is built.
 */
package app.music;

/** One row of a settings menu: an id, a title, an optional detail, an arrow when it opens something. */
public class ListItem {
    public int id;
    public String title;
    public String detail;
    public boolean showArrow;
    public boolean enabled;

    public ListItem(int id, String title, String detail, boolean showArrow, boolean enabled) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.showArrow = showArrow;
        this.enabled = enabled;
    }
}
