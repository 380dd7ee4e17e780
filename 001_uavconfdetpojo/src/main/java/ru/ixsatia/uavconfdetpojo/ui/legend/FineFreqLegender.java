/*
 * Labels scan results that lie near the frequencies of the latest fine result message. accept
 * stores each FineResultMsg and resets a call counter; apply matches scan results against it, and
 * after two calls the stored message expires. Both methods lock on the same AtomicReference, so
 * messages can arrive on one thread while labels are built on another.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.msg.FineResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;

public class FineFreqLegender implements Legender, Consumer<Msg> {
    /**
     * Also serves as the lock shared by apply and accept.
     */
    final AtomicReference<FineResultMsg> lastFineResult = new AtomicReference<>();
    /**
     * Counts apply calls since the last fine message; it is guarded by the lock above.
     */
    int scanResultsSeqCount = 0;

    @Override
    public List<Map.Entry<FreqScanResult, String>> apply(Collection<FreqScanResult> freqScanResults) {
        synchronized (lastFineResult) {
            // The counter rises before any other check, even on null input. After accept, calls 1
            // and 2 can produce labels, call 3 clears the stored message and returns empty, and
            // later calls return empty until the next message arrives.
            if (++scanResultsSeqCount > 2) {
                scanResultsSeqCount = 0;
                lastFineResult.set(null);
                return List.of();
            }

            if (freqScanResults == null) {
                return List.of();
            }

            if (lastFineResult.get() == null) {
                return List.of();
            }

            if (lastFineResult.get().getFreqs().isEmpty()) {
                return List.of();
            }

            // Maps each matched fine result to the one scan result that is closest to it.
            HashMap<FreqScanResult, FreqScanResult> result = new HashMap<>();

            for(FreqScanResult fsr: freqScanResults) {
                FreqScanResult fineFsr = inFineResults(fsr);

                if (fineFsr == null) {
                    continue;
                }

                if (result.containsKey(fineFsr)) {
                    // Keeps the closer scan result: with fine 2400, scanned 2405 is stored first
                    // (distance 5), then scanned 2398 (distance 2) replaces it.
                    if (Math.abs(result.get(fineFsr).getFreqMHz() - fineFsr.getFreqMHz()) > Math.abs(fsr.getFreqMHz() - fineFsr.getFreqMHz())) {
                        result.put(fineFsr, fsr);
                    }
                } else {
                    result.put(fineFsr, fsr);
                }
            }

            // Each entry pairs the chosen scan result with a label taken from the fine frequency,
            // not from the scanned one.
            return result.entrySet().stream()
                    .map(e -> Map.entry(e.getValue(), fsrToLabel(e.getKey())))
                    .collect(Collectors.toList());
        }
    }

    protected String fsrToLabel(FreqScanResult fsr) {
        // Rounds to a whole number with ROOT locale formatting, so 5732.6 gives "5733".
        return String.format(Locale.ROOT, "%.0f", fsr.getFreqMHz());
    }

    @Override
    public void accept(Msg msg) {
        if (msg instanceof FineResultMsg fineResultMsg) {
            synchronized (lastFineResult) {
                // A new message restarts its two-call lifetime.
                scanResultsSeqCount = 0;
                lastFineResult.set(fineResultMsg);
            }
        }
    }

    private FreqScanResult inFineResults(FreqScanResult fsr) {
        // The match window is strict: a difference of exactly 10 MHz does not count. The first
        // fine result within range in list order is returned, not the nearest; this is called only
        // under the lock, after the null check.
        float fDelta = 10f;

        for(FreqScanResult fineFsr : lastFineResult.get().getFreqs()) {
            if (Math.abs(fineFsr.getFreqMHz() - fsr.getFreqMHz()) < fDelta) {
                return fineFsr;
            }
        }

        return null;
    }

}
