/*
 * Widens the fine-scan labelling: first it takes the labels the parent produces for scan results
 * that match a recent fine result, then it adds a label for each other detected result whose
 * frequency is not already labelled. The extra labels use the inherited frequency formatting.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;

public class AllFreqLegender extends FineFreqLegender {

    @Override
    public List<Map.Entry<FreqScanResult, String>> apply(Collection<FreqScanResult> freqScanResults) {
        // The parent can return an immutable List.of(), so its entries are copied into a mutable
        // list before more are added.
        ArrayList<Map.Entry<FreqScanResult, String>> result = new ArrayList<>(super.apply(freqScanResults));

        HashMap<Float, String> fineFreqs = new HashMap<>();
        // Keys are the frequencies of the scan results the parent has already labelled, used below
        // to avoid labelling them twice.
        result.forEach(e -> fineFreqs.put(e.getKey().getFreqMHz(), e.getValue()));

        // Nulls are dropped, and of the rest only results whose type reports isDetect are kept.
        // Frequencies are matched on exact float equality, so 2400.0 and 2400.1 count as
        // different.
        List<Map.Entry<FreqScanResult, String>> otherLegends =
                freqScanResults.stream()
                        .filter(Objects::nonNull)
                        .filter(fsr -> fsr.getType().isDetect())
                        .filter(fsr -> !fineFreqs.containsKey(fsr.getFreqMHz()))
                        .map(fsr -> Map.entry(fsr, fsrToLabel(fsr)))
                        .collect(Collectors.toList());

        result.addAll(otherLegends);
        return result;
    }
}
