/*
 * Writes a TableView as UTF-8 CSV text: a header line, then one line per row whose first field is
 * the row label and whose other fields are the cells under each header. Fields containing the
 * delimiter, a quote or a line break are wrapped in quotes with inner quotes doubled. The
 * delimiter and line separator are configurable and default to a comma and a newline.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

public class CsvStatExporter implements StatExporter {
    private final String delimiter;
    private final String lineSeparator;

    public CsvStatExporter() {
        this(",", "\n");
    }

    public CsvStatExporter(String delimiter) {
        this(delimiter, "\n");
    }

    public CsvStatExporter(String delimiter, String lineSeparator) {
        this.delimiter = delimiter;
        this.lineSeparator = lineSeparator;
    }

    @Override
    public void export(TableFormatter.TableView tableView, OutputStream outputStream) throws IOException {
        Objects.requireNonNull(tableView, "tableView must be not null");

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        String[] headers = tableView.headers();

        // The leading delimiter leaves an empty first header cell above the column of row labels,
        // so header and data columns line up.
        if (headers.length > 0) {
            writer.write(delimiter);
            writer.write(String.join(delimiter, Arrays.stream(headers).map(this::quote).toArray(String[]::new)));
        }

        String[] rows = tableView.rows();
        for (int i = 0; i < rows.length; i++) {
            // The separator goes before each row, not after, so the output has no trailing line
            // break; with no headers the output starts with one.
            writer.write(lineSeparator);
            writer.write(quote(rows[i]));

            for (int j = 0; j < headers.length; j++) {
                writer.write(delimiter);
                // String.valueOf turns a null cell into the text null instead of failing.
                writer.write(quote(String.valueOf(tableView.cell(i, j))));
            }
        }

        // Flush rather than close, so the caller keeps ownership of the stream and it stays open
        // after export.
        writer.flush();
    }

    /**
     * Example with a comma delimiter: the field 2,5 "x" is written as "2,5 ""x""", while a plain
     * field passes through unchanged.
     */
    private String quote(String field) {
        if (field.contains(delimiter) || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }
}
