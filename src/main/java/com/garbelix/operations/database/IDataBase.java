package com.garbelix.operations.database;

import java.util.List;

/**
 * A table of records of one kind.
 */
public interface IDataBase<T> {
    String getDBName();

    String getTableName();

    long insert(T item);

    T query(T item);

    void update(T item);

    void delete(T item);

    void delete(List<T> items);
}
