/*
 * Defines how a legend is chosen. An implementation maps scan results to labelled entries, and the
 * default method keeps the strongest of them.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;

public interface Legender extends Function<Collection<FreqScanResult>, List<Map.Entry<FreqScanResult, String>>> {

    // strongest signals first, at most maxCount entries
    default List<Map.Entry<FreqScanResult, String>> apply(Collection<FreqScanResult> fsrs, int maxCount) {
        // Sorts by RSSI in descending order, so a larger value comes first, and then keeps at most
        // maxCount entries.
        return this.apply(fsrs).stream()
                .sorted((e1, e2)-> Float.compare( e2.getKey().getRssi(), e1.getKey().getRssi()) )
                .limit(maxCount)
                .collect(Collectors.toList());
    }

}
