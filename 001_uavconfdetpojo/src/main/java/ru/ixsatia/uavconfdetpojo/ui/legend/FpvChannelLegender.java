/*
 * Labels the strongest FPV-type scan results with the channel names that lie near their
 * frequencies.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;

public class FpvChannelLegender implements Legender {
    @Override
    public List<Map.Entry<FreqScanResult, String>> apply(Collection<FreqScanResult> freqScanResults) {

        // Takes FPV results ordered by RSSI, strongest first, keeps the top three, and joins up to
        // three channel labels with ";". Results with no channel nearby are dropped after the
        // limit, so fewer than three entries can come back even when more FPV results exist.
        return freqScanResults.stream()
                .filter(fr -> fr.getType() == SigType.FPV)
                .sorted((f1, f2) -> Float.compare(f2.getRssi(), f1.getRssi()))
                .limit(3)
                .map(fr -> Map.entry(
                        fr,
                        FpvChannels.getChannelLabels(fr.getFreqMHz()).stream().limit(3).collect(
                                Collectors.joining(";"))
                ))
                .filter(e -> e.getValue() !=null && !e.getValue().isEmpty())
                .collect(Collectors.toList());
    }
}
