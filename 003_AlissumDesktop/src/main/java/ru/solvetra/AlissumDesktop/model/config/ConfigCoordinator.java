/*
 * Owns one instance of each configuration model and routes messages both ways between those models
 * and the Detector. Each model's change action is wired to send. send forwards the request when a
 * detector is set and ready; on an IOException it logs the failure and fires a SendMsgErrorEvent.
 * Incoming messages arrive through accept, which dispatches them by type to the matching models
 * and fires an update event for each model so the UI can redraw. The last ConfigMsg is kept, and
 * that one object is handed to several models that edit it in place.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.events.SendMsgErrorEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigAiPriorUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigAttenuationUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigDetModeUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigEwUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigIndicationUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigRangesUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigSigTypesUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigVoiceUpdateEvent;
import ru.solvetra.uavclient.Detector;
import ru.ixsatia.uavconfdetpojo.msg.AiPriorMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.Defaults;
import ru.ixsatia.uavconfdetpojo.msg.EwHardwareMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetEwHardwareMsg;
import ru.ixsatia.uavconfdetpojo.msg.MeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;

/**
 * Класс - координатор, который содержит в себе все модели конфигурации которые s
 * может применить из себя. Производит обмен сообщениями между детектором и моделями и управляет состоянием моделей
 */
public class ConfigCoordinator implements Consumer<Msg> {
    private static final Logger log = LoggerFactory.getLogger(ConfigCoordinator.class);

    /**
     * Stays null until setDet is called. While it is null or not ready, sends are skipped and only
     * logged.
     */
    Detector det;
    ConfigMsg config;
    ConfigA7Msg configA7;
    ConfigRangesModel configRangesModel = new ConfigRangesModel();
    ConfigDetModeModel configDetModeModel = new ConfigDetModeModel();
    ConfigSigTypesModel configSigTypesModel = new ConfigSigTypesModel();
    ConfigAiPriorModel configAiPriorModel = new ConfigAiPriorModel();
    ConfigIndicationModel configIndicationModel = new ConfigIndicationModel();
    ConfigVoiceModel configVoiceModel = new ConfigVoiceModel();
    ConfigAttenuationModel configAttenuationModel = new ConfigAttenuationModel();
    ConfigEwTableCollector configEwTableCollector = new ConfigEwTableCollector();

    Consumer<MainEvent> fireEvent;

    /**
     * Each lambda passes its model's class to send only for the error log. Every model write
     * expects the OK response type.
     */
    public ConfigCoordinator(Consumer<MainEvent> fireEvent) {
        this.fireEvent = fireEvent;
        configRangesModel.setChangeAction(req -> send(configRangesModel.getClass(), req));
        configDetModeModel.setChangeAction(req -> send(configDetModeModel.getClass(), req));
        configSigTypesModel.setChangeAction(req -> send(configSigTypesModel.getClass(), req));
        configAiPriorModel.setChangeAction(req -> send(configAiPriorModel.getClass(), req));
        configIndicationModel.setChangeAction(req -> send(configIndicationModel.getClass(), req));
        configVoiceModel.setChangeAction(req -> send(configVoiceModel.getClass(), req));
        configAttenuationModel.setChangeAction(req -> send(configAttenuationModel.getClass(), req));
        configEwTableCollector.setChangeAction(req -> send(configEwTableCollector.getClass(), req));
    }

    public void setDet(Detector det) {
        this.det = det;
    }

    public ConfigRangesModel getConfigRangesModel() {
        return configRangesModel;
    }

    public ConfigDetModeModel getConfigDetModeModel() {
        return configDetModeModel;
    }

    public ConfigSigTypesModel getConfigSigTypesModel() {
        return configSigTypesModel;
    }

    public ConfigAiPriorModel getConfigAiPriorModel() {
        return configAiPriorModel;
    }

    public ConfigIndicationModel getConfigIndicationModel() {
        return configIndicationModel;
    }

    public ConfigVoiceModel getConfigVoiceModel() {
        return configVoiceModel;
    }

    public ConfigAttenuationModel getConfigAttenuationModel() {
        return configAttenuationModel;
    }

    public ConfigEwTableCollector getConfigEwTableCollector() {
        return configEwTableCollector;
    }

    public ConfigMsg getConfigMsg() {
        return config;
    }

    @Override
    public void accept(Msg msg) {
        // A full ConfigMsg refreshes each model that reads it, one after another with an event
        // after each, and only then updates the EW collector's range and type choices. The AI
        // prior model gets just its supported list here; its selection comes from a separate
        // AiPriorMsg.
        if (msg instanceof ConfigMsg config) {
            this.config = config;
            var proto = config.getProto();

            configRangesModel.updateAllProtoRanges(new Detector.FlexDiap(det, proto, Optional.empty()));
            configRangesModel.updateByConfigMsg(config);
            fireEvent.accept(new ConfigRangesUpdateEvent(configRangesModel));
            configDetModeModel.updateByConfigMsg(config);
            fireEvent.accept(new ConfigDetModeUpdateEvent(configDetModeModel));
            configSigTypesModel.updateByConfigMsg(config);
            fireEvent.accept(new ConfigSigTypesUpdateEvent(configSigTypesModel));
            configAiPriorModel.updateSupportedAiPriorByProto(this.config.getProto());
            fireEvent.accept(new ConfigAiPriorUpdateEvent(configAiPriorModel));
            configIndicationModel.updateByConfigMsg(config);
            fireEvent.accept(new ConfigIndicationUpdateEvent(configIndicationModel));
            configAttenuationModel.updateByConfigMsg(config);
            fireEvent.accept(new ConfigAttenuationUpdateEvent(configAttenuationModel));

            configEwTableCollector.supportedDiapUpdate(proto.getFreqDiap());
            // The collector copies this list into its own list and adds ALL and NONE there, so the
            // sig types model's data is left unchanged.
            configEwTableCollector.supportedSigTypesUpdate(configSigTypesModel.getSupportedSigTypes(false).stream().toList());
        }

        if (msg instanceof SigTypesMsg sigTypes) {
            // Here the collector is updated before the event fires. The ConfigMsg branch does it
            // after all its events, so only in this branch do listeners already see the new EW
            // type choices.
            configSigTypesModel.updateByConfigMsg(sigTypes);
            configEwTableCollector.supportedSigTypesUpdate(configSigTypesModel.getSupportedSigTypes(false).stream().toList());
            fireEvent.accept(new ConfigSigTypesUpdateEvent(configSigTypesModel));
        }

        if (msg instanceof AiPriorMsg aiPrior) {
            configAiPriorModel.updateByConfigMsg(aiPrior);
            fireEvent.accept(new ConfigAiPriorUpdateEvent(configAiPriorModel));
        }

        // The voice model reads ConfigA7Msg rather than ConfigMsg.
        if (msg instanceof ConfigA7Msg a7Msg) {
            configA7 = a7Msg;
            configVoiceModel.updateByConfigMsg(a7Msg);
            fireEvent.accept(new ConfigVoiceUpdateEvent(configVoiceModel));
        }

        // Measured frequencies update only the ranges model.
        if (msg instanceof MeasFreqsMsg measFreqs) {
            configRangesModel.updateByConfigMsg(measFreqs);
            fireEvent.accept(new ConfigRangesUpdateEvent(configRangesModel));
        }

        // Setting the outputs fires no event. The tables are built when the next ConfigEwMsg
        // passes the readiness check.
        if (msg instanceof EwHardwareMsg ewHardware) {
            configEwTableCollector.updateEwOuts(ewHardware.getOuts());
        }

        if (msg instanceof ConfigEwMsg configEwMsg) {
            //мы получили конфигурацию из контроллера, но ее нельзя обработать до hardware, нужно разослать запрос
            if (configEwTableCollector.isReadyToUpdate()) {
                configEwTableCollector.updateByConfigMsg(configEwMsg);
                fireEvent.accept(new ConfigEwUpdateEvent(configEwTableCollector));
            } else {
                send(getClass(), new GetEwHardwareMsg(), MsgType.EW_HARDWARE);
                send(getClass(), new GetConfigEwMsg(), MsgType.CONFIG_EW);
            }
        }
    }

    /**
     * Записывает конфигурацию по умолчанию и отрисовывает ее
     */
    public void writeDefaults() {
        // Needs a ConfigMsg already received, because the Proto is derived from it. Each default
        // message is sent to the detector and also fed to accept, so the models and the UI update
        // without waiting for the device to report back.
        var proto = Proto.byConfig(config);
        for (var msg : Defaults.getDefaultsMsg(proto)) {
            send(getClass(), msg);
            accept(msg);
        }
    }

    /**
     * Ordinary config writes expect an OK reply.
     */
    private void send(Class<?> callerClass, Msg req) {
        send(callerClass, req, MsgType.OK);
    }

    private void send(Class<?> callerClass, Msg req, MsgType respType) {
        if (det != null && det.isReady()) {
            try {
                log.debug("Sending config:{}", req.toJson());
                // An IOException here is logged with the caller's class and the message type, and
                // reported to the UI as a SendMsgErrorEvent instead of propagating.
                det.readByRequest(req, respType);
            } catch (IOException e) {
                log.error("Send message error from class: {}, msg type: {}", callerClass.getSimpleName(), req.getType(), e);
                fireEvent.accept(new SendMsgErrorEvent("Не удалось отправить сообщение: " + req.getType()));
            }
        } else {
            log.error("Cannot send message, det is null");
        }
    }
}
