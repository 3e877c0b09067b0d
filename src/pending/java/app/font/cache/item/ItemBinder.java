package app.font.cache.item;

/**
 * Fills the given holder with one value of type T.
 */
public interface ItemBinder<T> {
    void bind(AppDataHolder.BaseHolder<T> holder,T t);
}
