/*
 * Turns a StatTable into a TableView whose rows are StatRange values and whose columns are
 * StatColumn definitions. The Builder collects three required functions. bind applies the
 * range-order and column-order functions once to the given table, and the view freezes those lists
 * and precomputes the header and row labels. Cell text is not cached: each cell call asks its
 * column to compute a value from the table and the row's range, so the result reflects the table
 * at the time of the call.
 */
package ru.ixsatia.uavconfdetpojo.stats;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.SigType;

public final class StatTableFormatter<T> implements TableFormatter<StatTable<T>> {

    /**
     * A column supplies its header text and turns the whole table plus one row's range into that
     * row's cell string.
     */
    public interface StatColumn<T> {

        String label();

        String valueAt(StatTable<T> table, StatRange range);

        /**
         * Reads the single statistic for the given SigType in the row's range via StatTable.get
         * and passes it through valueFormatter. Arguments are null-checked here so a bad column
         * fails when it is defined rather than when the table is rendered.
         */
        static <T> StatColumn<T> ofSigType(SigType type, String label,
                                           Function<T, String> valueFormatter) {
            Objects.requireNonNull(type, "type must not be null");
            Objects.requireNonNull(label, "label must not be null");
            Objects.requireNonNull(valueFormatter, "valueFormatter must not be null");
            return new StatColumn<>() {
                @Override public String label() { return label; }
                @Override public String valueAt(StatTable<T> t, StatRange r) {
                    return valueFormatter.apply(t.get(r, type));
                }
            };
        }

        /**
         * For cells that combine several statistics: compute receives the whole table and the
         * row's range.
         */
        static <T> StatColumn<T> aggregate(String label,
                                           BiFunction<StatTable<T>, StatRange, String> compute) {
            Objects.requireNonNull(label, "label must not be null");
            Objects.requireNonNull(compute, "compute must not be null");
            return new StatColumn<>() {
                @Override public String label() { return label; }
                @Override public String valueAt(StatTable<T> t, StatRange r) {
                    return compute.apply(t, r);
                }
            };
        }
    }

    /**
     * Taken from the Builder; build guarantees none of the three is null.
     */
    private final Function<StatRange, String>                rangeFormatter;
    private final Function<StatTable<T>, List<StatRange>>    rangeOrder;
    private final Function<StatTable<T>, List<StatColumn<T>>> columnOrder;

    private StatTableFormatter(Builder<T> b) {
        this.rangeFormatter = b.rangeFormatter;
        this.rangeOrder     = b.rangeOrder;
        this.columnOrder    = b.columnOrder;
    }

    public static final class Builder<T> {

        private Function<StatRange, String>                 rangeFormatter;
        private Function<StatTable<T>, List<StatRange>>     rangeOrder;
        private Function<StatTable<T>, List<StatColumn<T>>> columnOrder;

        private Builder() {}

        public Builder<T> rangeFormatter(Function<StatRange, String> f) {
            this.rangeFormatter = Objects.requireNonNull(f, "rangeFormatter must not be null");
            return this;
        }

        public Builder<T> rangeOrder(Function<StatTable<T>, List<StatRange>> f) {
            this.rangeOrder = Objects.requireNonNull(f, "rangeOrder must not be null");
            return this;
        }

        public Builder<T> columnOrder(Function<StatTable<T>, List<StatColumn<T>>> f) {
            this.columnOrder = Objects.requireNonNull(f, "columnOrder must not be null");
            return this;
        }

        /**
         * Copies the list so later edits to the caller's list do not change the columns;
         * List.copyOf also throws NullPointerException on a null element. This replaces any
         * earlier columnOrder, and every bound table gets the same columns.
         */
        public Builder<T> columns(List<StatColumn<T>> fixed) {
            Objects.requireNonNull(fixed, "fixed must not be null");
            List<StatColumn<T>> copy = List.copyOf(fixed);
            return columnOrder(data -> copy);
        }

        /**
         * The three functions may be set in any order, but each must be set before build, or an
         * IllegalStateException names the first missing one.
         */
        public StatTableFormatter<T> build() {
            if (rangeFormatter == null)
                throw new IllegalStateException("rangeFormatter is required");
            if (rangeOrder == null)
                throw new IllegalStateException("rangeOrder is required");
            if (columnOrder == null)
                throw new IllegalStateException("columnOrder is required");
            return new StatTableFormatter<>(this);
        }
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public TableView bind(StatTable<T> data) {
        Objects.requireNonNull(data, "data must not be null");
        return new StatTableView(data,
            rangeOrder.apply(data),
            columnOrder.apply(data));
    }

    private final class StatTableView implements TableView {

        private final StatTable<T>           data;
        private final List<StatRange>        rangeOrder;
        private final List<StatColumn<T>>    columnOrder;
        private final String[]               headerLabels;
        private final String[]               rowLabels;

        /**
         * Copies the order lists so the view's shape stays fixed even if the functions return
         * lists that change later. Row labels use the enclosing formatter's rangeFormatter; both
         * label arrays are computed once here.
         */
        StatTableView(StatTable<T> data,
                      List<StatRange> rangeOrder,
                      List<StatColumn<T>> columnOrder) {
            this.data       = data;
            this.rangeOrder = List.copyOf(rangeOrder);
            this.columnOrder = List.copyOf(columnOrder);
            this.headerLabels = new String[this.columnOrder.size()];
            for (int c = 0; c < headerLabels.length; c++)
                headerLabels[c] = this.columnOrder.get(c).label();
            this.rowLabels = new String[this.rangeOrder.size()];
            for (int r = 0; r < rowLabels.length; r++)
                rowLabels[r] = rangeFormatter.apply(this.rangeOrder.get(r));
        }

        /**
         * Returns copies so callers cannot alter the view's stored labels.
         */
        @Override public String[] headers() { return headerLabels.clone(); }
        @Override public String[] rows()    { return rowLabels.clone(); }

        /**
         * row indexes the range order and col indexes the column order, matching rows() and
         * headers(); an index outside them throws IndexOutOfBoundsException from the list.
         */
        @Override
        public String cell(int row, int col) {
            return columnOrder.get(col).valueAt(data, rangeOrder.get(row));
        }
    }
}
