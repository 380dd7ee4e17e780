/*
 * Holds the AI prior currently set on the detector and the list of priors that the device's Proto
 * reports as supported, each wrapped so a UI list can show it by name. An incoming AiPriorMsg
 * replaces the current selection. setAiPrior stores a new choice and sends it out at once through
 * the change action as a fresh AiPriorMsg.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.AiPrior;
import ru.ixsatia.uavconfdetpojo.msg.AiPriorMsg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;

public class ConfigAiPriorModel extends ConfigModel<AiPriorMsg>{
    /**
     * Shows the wrapped AiPrior by the name captured at construction. Equality compares the
     * wrapped AiPrior by identity, so two wrappers match only when they hold the very same
     * instance.
     */
    public static class AiPriorWrapper {
        private final AiPrior aiPrior;
        private final String displayName;

        public AiPriorWrapper(AiPrior aiPrior) {
            this.aiPrior = aiPrior;
            displayName = aiPrior.getName();
        }

        public AiPrior getAiPrior() {
            return aiPrior;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            AiPriorWrapper that = (AiPriorWrapper) o;
            return aiPrior == that.aiPrior;
        }

        @Override
        public String toString(){
            return displayName;
        }
    }

    AiPriorWrapper aiPrior;
    List<AiPriorWrapper> supportedAiPriors = new ArrayList<>();

    @Override
    public void updateByConfigMsg(AiPriorMsg aiPriorMsg) {
        aiPrior = new AiPriorWrapper(aiPriorMsg.getAiPrior());
    }

    public AiPriorWrapper getAiPrior() {
        return aiPrior;
    }

    public List<AiPriorWrapper> getSupportedAiPriors() {
        return supportedAiPriors;
    }

    public void updateSupportedAiPriorByProto(Proto proto){
        // The list is rebuilt from scratch on each call, so it follows the latest Proto instead of
        // piling up entries from earlier messages.
        supportedAiPriors.clear();
        var protoAiPriors = List.of(proto.getAiPriors());
        for(var prior : protoAiPriors){
            supportedAiPriors.add(new AiPriorWrapper(prior));
        }
    }

    public void setAiPrior(AiPriorWrapper aiPrior) {
        this.aiPrior = aiPrior;
        applyConfigChanges();
    }

    @Override
    protected void applyConfigChanges() {
        onChangeAction.accept(new AiPriorMsg(aiPrior.getAiPrior()));
    }
}
