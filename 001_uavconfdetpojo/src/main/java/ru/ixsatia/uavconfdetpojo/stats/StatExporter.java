/*
 * Single-method contract for writing a TableFormatter.TableView to a stream; CsvStatExporter
 * implements it.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.io.IOException;
import java.io.OutputStream;

public interface StatExporter {
    void export(TableFormatter.TableView tableView, OutputStream outputStream) throws IOException;
}
