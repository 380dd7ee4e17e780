/*
 * Binds a value of type V to a read-only table of headers, row labels and cells.
 */
package ru.ixsatia.uavconfdetpojo.stats;

public interface TableFormatter<V> {

    TableView bind(V data);

    interface TableView {
        String[] headers();
        String[] rows();
        String   cell(int row, int col);
    }
}
