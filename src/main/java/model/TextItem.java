/*
 * Holds one string, fixed in the constructor and returned unchanged by its getter.
 */
package model;

/** One line of text shown by a plain text list. */
public class TextItem {
    private final String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
