/*
 * Tracks which signal types are selected and which the detector supports, both overall and for
 * detection. A ConfigMsg sets the supported sets from its protocol, and on protocols without
 * SIG_TYPES it also derives the selection from the config's UAV and Wi-Fi flags. A SigTypesMsg
 * replaces the selection. applyConfigChanges writes the flags back into the stored config and
 * sends either a SigTypesMsg or the config, so a ConfigMsg must arrive before setSelectedSigTypes
 * is called.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;

public class ConfigSigTypesModel extends ConfigModel<Msg> {
    ConfigMsg config;
    List<SigType> selectedSigTypes = new ArrayList<>();
    Set<SigType> supportedSigTypes = new HashSet<>();
    Set<SigType> supportedDetectSigTypes = new HashSet<>();

    @Override
    public void updateByConfigMsg(Msg msg) {
        if (msg instanceof ConfigMsg cfMsg) {
            config = cfMsg;
            Proto proto = config.getProto();

            supportedSigTypes = proto.getSigTypes();
            // Both fields point to one set unless the old-protocol branch below replaces the
            // detect set with the fixed pair DIG and WIFI.
            supportedDetectSigTypes = supportedSigTypes;

            if (!MsgType.SIG_TYPES.checkSupportedProto(proto)) {//in old proto
                selectedSigTypes.clear();
                supportedDetectSigTypes = Set.of(SigType.DIG, SigType.WIFI);
                if (cfMsg.isWifiDet()) selectedSigTypes.add(SigType.WIFI);
                if (cfMsg.isUavDet()) selectedSigTypes.add(SigType.DIG);
            }
        }
        if (msg instanceof SigTypesMsg sigTypesMsg) {
            selectedSigTypes.clear();
            selectedSigTypes = sigTypesMsg.getTypes();
        }
    }

    public List<SigType> getSelectedSigTypes() {
        return selectedSigTypes;
    }

    public Set<SigType> getSupportedSigTypes(boolean detect) {
        return detect ? supportedDetectSigTypes : supportedSigTypes;
    }

    public void setSelectedSigTypes(List<SigType> selectedSigTypes) {
        this.selectedSigTypes = selectedSigTypes;
        applyConfigChanges();
    }

    @Override
    protected void applyConfigChanges() {
        // The config flags are refreshed on every apply, even when the protocol supports SIG_TYPES
        // and only a SigTypesMsg is sent.
        config.setUavDet(selectedSigTypes.contains(SigType.DIG));
        config.setWifiDet(selectedSigTypes.contains(SigType.WIFI));
        if(MsgType.SIG_TYPES.checkSupportedProto(config.getProto())) {
            onChangeAction.accept(new SigTypesMsg(selectedSigTypes));
        } else {
            onChangeAction.accept(config);
        }
    }
}
