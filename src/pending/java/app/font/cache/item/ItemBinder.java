/*
 * Binds one item of type T into a view holder of the multi-type adapter.
 */
package app.font.cache.item;

public interface ItemBinder<T> {
    void bind(MultiTypeAdapter.BaseHolder<T> holder,T t);
}
