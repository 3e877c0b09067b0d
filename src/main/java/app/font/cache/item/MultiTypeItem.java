/*
 * Lets a list item report the type number that decides which view shows it.
 */
package app.font.cache.item;

public interface MultiTypeItem {
    /**
     * 获取类型
     */
    int getType();
}
