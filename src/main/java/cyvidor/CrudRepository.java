package cyvidor;

/** Key-value access to one kind of stored item. */
public interface CrudRepository<T, K> {
    T get(K key);

    boolean set(T value);

    boolean update(T value);

    boolean delete(K key);
}
