/*
 * A plain list entry that holds a title, a content string and the type number the adapter uses to
 * choose a row layout and holder.
 */
package app.font.cache.item;

public class Item implements MultiTypeItem {

    public String content;
    public String title;
    public int type;


    public Item(String title, int type, String content) {
        this.title = title;
        this.type = type;
        this.content = content;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
