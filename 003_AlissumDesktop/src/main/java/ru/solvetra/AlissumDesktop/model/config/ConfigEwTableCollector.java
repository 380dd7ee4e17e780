/*
 * Splits the EW targets of a ConfigEwMsg into one table model per EW output, and gathers them back
 * into a single ConfigEwMsg whenever something changes. The outputs must be known first through
 * updateEwOuts; until then isReadyToUpdate is false and updateByConfigMsg would build no models.
 * It also keeps the frequency range and signal-type choices offered when targets are edited.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.ixsatia.uavconfdetpojo.EwActivate;
import ru.ixsatia.uavconfdetpojo.EwOutput;
import ru.ixsatia.uavconfdetpojo.EwTarget;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ConfigEwMsg;

public class ConfigEwTableCollector extends ConfigModel<ConfigEwMsg> {
    List<EwOutput> ewOuts = new ArrayList<>();
    Map<EwOutput, ConfigEwTableModel> models = new HashMap<>();
    List<SigType> supportedSigTypes = new ArrayList<>();
    FreqDiap supportedDiap;

    public ConfigEwTableCollector() {
    }

    public void updateEwOuts(List<EwOutput> ewOuts) {
        this.ewOuts = ewOuts;
    }

    public void supportedDiapUpdate(FreqDiap supportedDiap) {
        this.supportedDiap = supportedDiap;
    }

    /**
     * Builds the type choices from the given types plus ALL and NONE. They are sorted with NONE
     * first, ALL last and the rest by ascending getPriority. For inputs with priorities 2 and 1,
     * the result is NONE, the priority-1 type, the priority-2 type, ALL.
     */
    public void supportedSigTypesUpdate(List<SigType> supportedSigTypes) {
        this.supportedSigTypes.clear();
        this.supportedSigTypes.addAll(supportedSigTypes);
        this.supportedSigTypes.add(SigType.ALL);
        this.supportedSigTypes.add(SigType.NONE);
        Comparator<SigType> comp = (o1, o2) -> {
            if (o1 == o2) return 0;
            if (o1 == SigType.NONE) return -1;
            if (o2 == SigType.NONE) return 1;
            //ALL в конце
            if (o1 == SigType.ALL) return 1;
            if (o2 == SigType.ALL) return -1;

            return Integer.compare(o1.getPriority(), o2.getPriority());
        };

        this.supportedSigTypes.sort(comp);
    }

    public boolean isReadyToUpdate() {
        return !ewOuts.isEmpty();
    }

    @Override
    public void updateByConfigMsg(ConfigEwMsg msg) {
        var ewTargets = msg.getTargets();
        // Models are rebuilt from scratch. A target whose ewOutId matches no known output is
        // dropped here.
        models.clear();
        for (var out : ewOuts) {
            var outTargets = new ArrayList<EwTarget>();
            //заполняем таргеты только для этой channelId
            for (var target : ewTargets) {
                if (target.getEwOutId() == out.getId()) {
                    outTargets.add(target);
                }
            }

            var configEwTableModel = new ConfigEwTableModel(out.getId(), outTargets);
            models.put(out, configEwTableModel);
        }
    }

    /**
     * Replaces each existing model's list and refreshes its table. Every output in ewOuts must
     * already have a model made by updateByConfigMsg.
     */
    public void setTargets(List<EwTarget> ewTargets) {
        for (var out : ewOuts) {
            var outTargets = new ArrayList<EwTarget>();
            //заполняем таргеты только для этой channelId
            for (var target : ewTargets) {
                if (target.getEwOutId() == out.getId()) {
                    outTargets.add(target);
                }
            }
            models.get(out).setConfigEw(outTargets);
            models.get(out).fireTableDataChanged();
        }

        applyConfigChanges();
    }

    /**
     * Appends a target with fixed starting values to the output whose id is outId, refreshes that
     * output's table and sends the full configuration. Both the output and its model must exist.
     */
    public EwTarget createNewTarget(int outId) {
        var curOut = ewOuts.stream().filter(out -> out.getId() == outId).findFirst().orElse(null);
        var curModel = models.get(curOut);
        var curTargets = curModel.getConfigEw();

        var target = new EwTarget(
                2350,
                2550,
                SigType.FPV,
                10,
                -95,
                0,
                EwActivate.TIMEOUT,
                10,
                curOut.getId(),
                null);

        curTargets.add(target);
        curModel.fireTableDataChanged();
        applyConfigChanges();

        return target;
    }

    public List<EwOutput> getEwOuts() {
        return ewOuts;
    }

    public Map<EwOutput, ConfigEwTableModel>  getModels() {
        return models;
    }

    public List<SigType> getSupportedSigTypes() {
        return supportedSigTypes;
    }

    public FreqDiap getSupportedDiap() {
        return supportedDiap;
    }

    @Override
    public void applyConfigChanges() {
        // Targets from all outputs are merged into one message in the HashMap's iteration order,
        // so the order of outputs in the message is not fixed.
        List<EwTarget> ewTargets = new ArrayList<>();
        for(var model : models.values()){
            ewTargets.addAll(model.getConfigEw());
        }

        onChangeAction.accept(new ConfigEwMsg(ewTargets));
    }
}
