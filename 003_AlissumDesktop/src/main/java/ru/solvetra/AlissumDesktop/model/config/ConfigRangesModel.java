/*
 * Keeps the detector's frequency ranges for editing: the list of ranges with an on/off flag each,
 * and the full set of extended sub-ranges for every range read from the device. updateByConfigMsg
 * refreshes the flagged list from incoming messages: a MeasFreqsMsg replaces it outright, while a
 * ConfigMsg is stored and, on protocols without MEAS_FREQS, is turned into a list with every range
 * switched on. setActiveRanges pushes edits back through applyConfigChanges. applyConfigChanges
 * reads the stored config's protocol, so a ConfigMsg must have arrived before any edit is applied.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solvetra.uavclient.Detector;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.FreqMode;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.MeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;

public class ConfigRangesModel extends ConfigModel<Msg> {
    private static  final Logger log = LoggerFactory.getLogger(ConfigRangesModel.class);
    /**
     * One inner list per range read from the device, holding that range's standard extended
     * sub-ranges; stays empty until updateAllProtoRanges succeeds once.
     */
    List<List<FreqDiap>> allProtoRanges = new ArrayList<>();
    List<FreqDiapBool> activeRanges = new ArrayList<>();

    ConfigMsg config;

    @Override
    public void updateByConfigMsg(Msg configMsg) {
        if(configMsg instanceof MeasFreqsMsg) {
            var measFreqsMsg = (MeasFreqsMsg) configMsg;
            activeRanges.clear();
            activeRanges = measFreqsMsg.getDiaps();
        }
        if(configMsg instanceof ConfigMsg) {
            var config = (ConfigMsg) configMsg;
            activeRanges.clear();
            this.config = config;
            Proto proto = config.getProto();

            // Older protocols carry ranges only inside ConfigMsg, so each configured range is
            // shown as active; with MEAS_FREQS support the cleared list stays empty until a
            // MeasFreqsMsg arrives.
            if(!proto.supported(MsgType.MEAS_FREQS)) { //in old proto
                activeRanges = config.getRanges().stream().map(range -> new FreqDiapBool(range.getMinFreq(), range.getMaxFreq(), true))
                        .collect(Collectors.toList());
            }
        }
    }

    public void updateAllProtoRanges(Detector.FlexDiap flexDiap) {
        // The field is replaced only after every range has been read, so an IOException keeps the
        // previous lists and is only logged.
        try {
            var allDiaps = flexDiap.readRanges();
            var allExtRanges = new ArrayList<List<FreqDiap>>();
            for(var diap: allDiaps) {
                allExtRanges.add(flexDiap.getStdExtSubRanges(diap));
            }
            this.allProtoRanges = allExtRanges;
        }
        catch (IOException e) {
            log.error("Error in read ranges", e);
        }
    }

    public  List<FreqDiapBool> getActiveRanges() {
        return activeRanges;
    }

    public List<List<FreqDiap>> getAllProtoRanges() {
        return allProtoRanges;
    }

    public void setActiveRanges(List<FreqDiapBool> ranges) {
        this.activeRanges = ranges;
        applyConfigChanges();
    }

    @Override
    protected void applyConfigChanges() {
        var measFreqsMsg = new MeasFreqsMsg(activeRanges);

        Proto proto = config.getProto();
        // In the old protocol only ranges whose flag is set are mapped to a FreqMode for this
        // protocol, ranges with no matching mode are dropped, and the whole config is sent;
        // otherwise the flagged list, inactive entries included, goes out as a MeasFreqsMsg.
        if(!proto.supported(MsgType.MEAS_FREQS)) { //in old proto
            List<FreqMode> newRangesMode =  measFreqsMsg.getDiaps().stream()
                    .filter(fdb -> fdb.isVal())
                    .map(e -> Detector.FlexDiap.getModeByDiap(e.freqDiap(), proto).orElse(null))
                    .filter(Objects::nonNull)
                    .toList();
            config.setRanges(newRangesMode);
            onChangeAction.accept(config);
        } else {
            onChangeAction.accept(measFreqsMsg);
        }
    }
}
