/*
 * Drives MainModel and its ConfigCoordinator against a DetectorStub served over local TCP. Each
 * test gets a fresh stub, a TcpInterface whose messages reach the model, and a Detector with
 * scanning switched on. Scan tests take ScanResultMsg either from the device or fed through
 * accept, and check the bar, matrix and detection-table models. Settings tests read or write
 * configuration and compare the device with the coordinator's models. GUI tests build MainFrame or
 * ConfigFrame on the Swing thread and are skipped without a display. Model events pile up in a
 * thread-safe list that await polls.
 */
package ru.solvetra.AlissumDesktop.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.AiPrior;
import ru.ixsatia.uavconfdetpojo.DetMode;
import ru.ixsatia.uavconfdetpojo.DroneDetectionStatus;
import ru.ixsatia.uavconfdetpojo.EwActivate;
import ru.ixsatia.uavconfdetpojo.EwOutput;
import ru.ixsatia.uavconfdetpojo.EwTarget;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.HeadMode;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.Defaults;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;
import ru.solvetra.AlissumDesktop.model.config.ConfigAiPriorModel.AiPriorWrapper;
import ru.solvetra.AlissumDesktop.model.config.ConfigAttenuationModel.AttenuationWrapper;
import ru.solvetra.AlissumDesktop.model.config.ConfigCoordinator;
import ru.solvetra.AlissumDesktop.model.config.ConfigEwTableCollector;
import ru.solvetra.AlissumDesktop.model.config.ConfigIndicationModel.Indication;
import ru.solvetra.AlissumDesktop.model.config.ConfigVoiceModel.VoiceCfg;
import ru.solvetra.AlissumDesktop.model.events.DroneInOutTableEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultBarDataEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultMatrixDataEvent;
import ru.solvetra.AlissumDesktop.model.events.SendMsgErrorEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigEwUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigRangesUpdateEvent;
import ru.solvetra.AlissumDesktop.ui.ConfigFrame;
import ru.solvetra.AlissumDesktop.ui.LoggerFrame;
import ru.solvetra.AlissumDesktop.ui.MainFrame;
import ru.solvetra.stubs.DetectorStub;
import ru.solvetra.uavclient.Detector;
import ru.solvetra.uavclient.TcpInterface;

/** Задачи окна через MainModel и ConfigCoordinator, устройство - заглушка (stubs) по TCP */
class MainModelTest {

    /**
     * The stub and the expected counts of master modes, AI priors and the frequency band all come
     * from this one protocol, so the expectations follow it when it is changed.
     */
    static final Proto PROTO = DetectorStub.DEFAULT_PROTO; // A8DEEFREES: все панели настроек

    DetectorStub stub;
    MainModel model;
    Detector det;
    ConfigCoordinator cfg;
    /**
     * Filled by the model's listener on the device read thread while test code reads it, hence a
     * copy-on-write list; it is never cleared within a test, so events from earlier steps stay
     * visible.
     */
    List<MainEvent> events = new CopyOnWriteArrayList<>();

    @BeforeEach
    void connect() throws IOException {
        stub = new DetectorStub(PROTO);
        // The port returned by serveTcp is the one the TcpInterface connects to.
        TcpInterface iface = new TcpInterface("127.0.0.1", stub.serveTcp(0));
        model = new MainModel();
        model.addListener(events::add);
        cfg = model.getConfigModel();
        // как MainModel.findDev, только интерфейс TCP вместо поиска USB-порта
        iface.addListener(model);
        // Stored in the model's own field as well, because model methods such as readDetConfig
        // talk to the device through it.
        det = model.det = new Detector(iface);
        // Scanning is switched on for every test, which is what lets the detection test see data
        // without sending anything itself.
        det.writeScan(true);
        // The coordinator's settings models write through this detector; without it the
        // setter-based tests could not reach the device.
        cfg.setDet(det);
    }

    @AfterEach
    void close() throws IOException {
        // Closing the detector and then the stub releases the connection and the stub's server
        // before the next test builds new ones.
        det.close();
        stub.close();
    }

    /** readDetConfig и ожидание последнего ответа (CONFIG_EW) в моделях: слушатели идут после транзакции */
    void readDetConfig() throws MainModelException {
        model.readDetConfig();
        // Any ConfigEwUpdateEvent in the list satisfies the wait, including one left from an
        // earlier call in the same test, since events is never cleared.
        await(() -> events.stream().anyMatch(e -> e instanceof ConfigEwUpdateEvent));
    }

    /**
     * Polls cond every 50 ms and fails with "timeout" once 20 s have passed; an interrupt is
     * rethrown as an unchecked exception so callers need no throws clause.
     */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timeout");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    boolean hasDetection(DroneDetectionStatus status) {
        var list = model.droneInOutTableModel.getDroneDetectionsList();
        // A null list counts as no detection, so the check can run before the table model has any
        // data.
        return list != null && list.stream().anyMatch(d -> d.getStatus() == status);
    }

    @Test
    void scanReachesBarsMatrixAndDetectionTable() {
        // сигнал дрона заглушки держится на одной частоте несколько сканов подряд
        await(() -> hasDetection(DroneDetectionStatus.DRONE_IN));

        // The bar data must hold this very scan, the matrix must be as wide as its frequency list,
        // and it must hold at least three rows.
        ScanResultMsg last = model.getLastScan().orElseThrow();
        assertEquals(last, model.getBarData().getScan());
        assertEquals(last.getFreqs().size(), model.getMatrixData().getCountX());
        assertTrue(model.getMatrixData().getCountY() >= 3);
        assertTrue(events.stream().anyMatch(e -> e instanceof ScanResultBarDataEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof ScanResultMatrixDataEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof DroneInOutTableEvent));
    }

    /**
     * Two-frequency scan: 2400 MHz is always empty at level -100, while 5800 MHz carries the given
     * type at -80, or is empty at -100 when the type is NONE.
     */
    static ScanResultMsg scan(SigType at5800) {
        return new ScanResultMsg(List.of(
                new FreqScanResult(2400, -100, true, SigType.NONE),
                new FreqScanResult(5800, at5800 == SigType.NONE ? -100 : -80, true, at5800)), false);
    }

    @Test
    void droneComesAndGoes() {
        // сканы, что устройство присылает само, идут в MainModel.accept
        for (int i = 0; i < 3; i++) {
            // Three FPV scans at 5800 are expected to give exactly one DRONE_IN row; column 4 of
            // the table shows the status as text.
            model.accept(scan(SigType.FPV));
        }
        var rows = model.droneInOutTableModel.getDroneDetectionsList();
        assertEquals(1, rows.size());
        assertEquals(DroneDetectionStatus.DRONE_IN, rows.get(0).getStatus());
        assertEquals(5800f, rows.get(0).getData().getFreqMHz());
        assertEquals("Обнаружение", model.droneInOutTableModel.getValueAt(0, 4));

        // Three empty scans afterwards must turn the first row to DRONE_OUT, and its text changes
        // with it.
        for (int i = 0; i < 3; i++) {
            model.accept(scan(SigType.NONE));
        }
        assertEquals(DroneDetectionStatus.DRONE_OUT, model.droneInOutTableModel.getDroneDetectionsList().get(0).getStatus());
        assertEquals("Завершен", model.droneInOutTableModel.getValueAt(0, 4));
    }

    @Test
    void settingsModelsFilledFromDevice() throws Exception {
        // A single EW target 2401-2405 is written first, so the EW table built later must show
        // exactly one row, labelled "2401-2405".
        var target = new EwTarget(2401, 2405, SigType.FPV, 4, -90, 0, EwActivate.TIMEOUT, 20, 0, null);
        det.writeAndWaitOk(new ConfigEwMsg(List.of(target)));
        // ответы на эти чтения тоже идут в модели (поток чтения): читаем до readDetConfig, сверяем после
        ConfigMsg config = det.readConfig();
        // A copy is kept for the comparison because the list read here can be changed once the
        // same reply reaches the model.
        var sigTypes = List.copyOf(((SigTypesMsg) det.readByRequest(MsgType.GET_SIG_TYPES, MsgType.SIG_TYPES)).getTypes()); // модель очищает прежний список
        var aiPrior = det.readAiPrior().getAiPrior();
        ConfigA7Msg a7 = det.readConfigA7();
        // The device values above are read before the models are filled, so the assertions below
        // compare device state with what readDetConfig put into the models.
        readDetConfig();

        // Each range in the device config is expected as an active FreqDiapBool with val true, in
        // the same order.
        assertEquals(config.getRanges().stream().map(r -> new FreqDiapBool(r.getMinFreq(), r.getMaxFreq(), true)).toList(),
                cfg.getConfigRangesModel().getActiveRanges());
        // One group of protocol ranges per master mode of the protocol.
        assertEquals(PROTO.getMasterModes().length, cfg.getConfigRangesModel().getAllProtoRanges().size());
        assertEquals(sigTypes, cfg.getConfigSigTypesModel().getSelectedSigTypes());
        assertEquals(config.getMode(), cfg.getConfigDetModeModel().getDetMode());
        assertEquals(aiPrior, cfg.getConfigAiPriorModel().getAiPrior().getAiPrior());
        assertEquals(PROTO.getAiPriors().length, cfg.getConfigAiPriorModel().getSupportedAiPriors().size());
        assertEquals(config.getAtten(), cfg.getConfigAttenuationModel().getSelectedAtten().getAtten());

        Indication ind = cfg.getConfigIndicationModel().getIndication();
        // This protocol must report sound and vibration support, and the five indication fields
        // must mirror those in ConfigMsg.
        assertTrue(ind.isSupportSoundAndVibro());
        assertEquals(List.of(config.isIndLed(), config.isIndSnd(), config.isIndVibro(), config.getIndLedLvl(), config.getIndSndLvl()),
                List.of(ind.isIndLed(), ind.isIndSnd(), ind.isIndVibro(), ind.getIndLedLvl(), ind.getIndSndLvl()));

        VoiceCfg voice = cfg.getConfigVoiceModel().getVoiceCfg();
        // Voice settings come from the A7 config message and are compared through the wrapper
        // objects the voice model uses.
        assertEquals(List.of(a7.isVoiceEn(), a7.getVoiceDbLvl(), a7.getIndHeadMode(), a7.getIndHeadLvl()),
                List.of(voice.isVoiceEn(), voice.getSelectedVoiceDbLvl().getLvl(), voice.getIndHeadMode().getIndHeadMode(), voice.getIndHeadLvl()));

        ConfigEwTableCollector ew = cfg.getConfigEwTableCollector();
        // The first EW output is used; the target written at the start must be its only row.
        EwOutput out = ew.getEwOuts().get(0);
        assertEquals(PROTO.getFreqDiap(), ew.getSupportedDiap());
        assertEquals(1, ew.getModels().get(out).getRowCount());
        assertEquals("2401-2405", ew.getModels().get(out).getValueAt(0, 0));
    }

    @Test
    void settingsChangesWrittenToDevice() throws Exception {
        // Reading first fills the models, so each setter below changes a configuration already
        // loaded from the device.
        readDetConfig();

        // The second entry of the first range group, the EXT variant as the checkbox test shows,
        // becomes the only active range.
        FreqDiap ext = cfg.getConfigRangesModel().getAllProtoRanges().get(0).get(1);
        cfg.getConfigRangesModel().setActiveRanges(new ArrayList<>(List.of(ext.freqDiapBool(true))));
        cfg.getConfigSigTypesModel().setSelectedSigTypes(new ArrayList<>(List.of(SigType.FPV)));
        cfg.getConfigDetModeModel().setDetMode(DetMode.ECO);
        cfg.getConfigAiPriorModel().setAiPrior(new AiPriorWrapper(AiPrior.CITY));
        cfg.getConfigAttenuationModel().setSelectedAtten(new AttenuationWrapper(9));
        cfg.getConfigIndicationModel().setIndication(new Indication(false, false, true, 10, 20));
        cfg.getConfigVoiceModel().setVoice(new VoiceCfg(false, VoiceCfg.VoiceDbLvlWrapper.getBylvl(-88),
                new VoiceCfg.HeadModeWrapper(HeadMode.EW_CONTROL), 33));
        // No frequencies or type are passed here, so the 2350-2550 FPV target checked at the end
        // is what createNewTarget builds on its own.
        cfg.getConfigEwTableCollector().createNewTarget(0);

        // No SendMsgErrorEvent means every setter's write was accepted; each value is then read
        // back from the device, not from the models.
        assertTrue(events.stream().noneMatch(e -> e instanceof SendMsgErrorEvent));
        ConfigMsg config = det.readConfig();
        assertEquals(ext, new FreqDiap(config.getRanges().get(0).getMinFreq(), config.getRanges().get(0).getMaxFreq()));
        assertEquals(1, config.getRanges().size());
        assertEquals(List.of(SigType.FPV), ((SigTypesMsg) det.readByRequest(MsgType.GET_SIG_TYPES, MsgType.SIG_TYPES)).getTypes());
        assertEquals(DetMode.ECO, config.getMode());
        assertEquals(AiPrior.CITY, det.readAiPrior().getAiPrior());
        assertEquals(9, config.getAtten());
        assertEquals(List.of(false, false, true, 10, 20),
                List.of(config.isIndLed(), config.isIndSnd(), config.isIndVibro(), config.getIndLedLvl(), config.getIndSndLvl()));
        ConfigA7Msg a7 = det.readConfigA7();
        assertEquals(List.of(false, -88, HeadMode.EW_CONTROL, 33),
                List.of(a7.isVoiceEn(), a7.getVoiceDbLvl(), a7.getIndHeadMode(), a7.getIndHeadLvl()));
        var targets = ((ConfigEwMsg) det.readByRequest(MsgType.GET_CONFIG_EW, MsgType.CONFIG_EW)).getTargets();
        assertEquals(1, targets.size());
        assertEquals(List.of(2350f, 2550f, SigType.FPV), List.of(targets.get(0).getFreqMin(), targets.get(0).getFreqMax(), targets.get(0).getSigType()));
    }

    @Test
    void factoryDefaultsWritten() throws Exception {
        readDetConfig();
        // Mode and AI prior are moved away from their defaults first, so the final checks show
        // that writeDefaults really reset them.
        cfg.getConfigDetModeModel().setDetMode(DetMode.CONT);
        cfg.getConfigAiPriorModel().setAiPrior(new AiPriorWrapper(AiPrior.FIELD));

        cfg.writeDefaults();

        assertTrue(events.stream().noneMatch(e -> e instanceof SendMsgErrorEvent));
        // модели держат списки заводских сообщений: следующий ответ устройства правит их на месте
        cfg.accept(new SigTypesMsg(new ArrayList<>(List.of(SigType.FPV))));
        // The list handed to accept is mutable; the selected list must follow this reply even
        // after the defaults were written.
        assertEquals(List.of(SigType.FPV), cfg.getConfigSigTypesModel().getSelectedSigTypes());
        // Each default message of the protocol is requested by its own type and must match the
        // device's copy as JSON.
        for (Msg def : Defaults.getDefaultsMsg(PROTO)) {
            Msg onDevice = det.readByRequest(def.getType().getRequestMsg(), def.getType());
            if (onDevice instanceof ConfigMsg c) { // серийный и версии задает устройство
                // Blanking serial and versions in the read copy limits the JSON compare to fields
                // writeDefaults controls.
                c.setMd5Serial("");
                c.setHwVers("");
                c.setBootVers("");
                c.setFwVers("");
            }
            assertEquals(def.toJson(), onDevice.toJson());
        }
        // After writing defaults the models must show the default mode and the AI prior the device
        // now holds.
        assertEquals(ConfigMsg.getDefault(PROTO).getMode(), cfg.getConfigDetModeModel().getDetMode());
        assertEquals(det.readAiPrior().getAiPrior(), cfg.getConfigAiPriorModel().getAiPrior().getAiPrior());
    }

    /**
     * Depth-first walk of the Swing tree collecting every component of the given type, each parent
     * before its children; the tests use it to find buttons, tables and checkboxes by text.
     */
    static <T> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container sub) {
                found.addAll(all(sub, type));
            }
        }
        return found;
    }

    /** окна программы: нужен дисплей (xvfb-run -a mvn verify) */
    @Test
    void logWindowReopenedAndManyDetectionsInTable() throws Exception {
        // Without a display the test is skipped, not failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "нет дисплея");
        // Scanning is switched off so that only the scans fed below reach the table.
        det.writeScan(false);
        // A one-element array lets the lambda run on the event thread hand the frame back.
        MainFrame[] frame = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame(model));
        // Listener count before the log window is used; three open-and-close rounds must leave it
        // unchanged.
        int listeners = model.listeners.size();
        JButton logButton = all(frame[0], JButton.class).stream().filter(b -> "Окно лога".equals(b.getToolTipText())).findAny().orElseThrow();
        for (int i = 0; i < 3; i++) { // открыть и закрыть окно лога
            SwingUtilities.invokeAndWait(logButton::doClick);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof LoggerFrame && w.isDisplayable()) {
                        // A WINDOW_CLOSING event goes through the frame's own close handling, as a
                        // click on the close button would.
                        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    }
                }
            });
        }
        assertEquals(listeners, model.listeners.size());

        // 40 дронов сразу: строка таблицы на каждого, прокрутка доходит до последней
        var freqs = IntStream.range(0, 80).mapToObj(i -> new FreqScanResult(1000 + 100 * i, -80, true, i % 2 == 0 ? SigType.FPV : SigType.NONE)).toList();
        // The 80 frequencies start at 1000 MHz in 100 MHz steps with FPV on every even index,
        // giving 40 drone frequencies; three scans, as in droneComesAndGoes, are fed so they count
        // as detections.
        for (int i = 0; i < 3; i++) {
            model.accept(new ScanResultMsg(freqs, false));
        }
        SwingUtilities.invokeAndWait(() -> {
            JTable table = all(frame[0], JTable.class).get(0);
            int last = table.getRowCount() - 1;
            // At least 40 rows means the last index is 39 or more.
            assertTrue(last >= 39);
            // Laying out the frame first gives the table real sizes, so scrolling and the
            // visible-rect check work on current geometry.
            frame[0].validate();
            table.scrollRectToVisible(table.getCellRect(last, 0, true));
            assertTrue(table.getVisibleRect().intersects(table.getCellRect(last, 0, true)));
            frame[0].dispose();
        });
    }

    @Test
    void rangeCheckBoxesSendUserChanges() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "нет дисплея");
        ConfigFrame[] frame = new ConfigFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ConfigFrame(cfg));
        // The frame's listeners are added to the model so the update events from readDetConfig
        // reach the panel's checkboxes.
        frame[0].getAllListeners().forEach(model::addListener);
        readDetConfig();

        // STD и EXT одного диапазона исключают друг друга
        List<FreqDiap> group = cfg.getConfigRangesModel().getAllProtoRanges().get(0);
        // Checkboxes are matched by the range name shown as their text.
        List<JCheckBox> boxes = all(frame[0], JCheckBox.class);
        JCheckBox std = boxes.stream().filter(b -> b.getText().equals(group.get(0).name())).findAny().orElseThrow();
        JCheckBox ext = boxes.stream().filter(b -> b.getText().equals(group.get(1).name())).findAny().orElseThrow();
        SwingUtilities.invokeAndWait(() -> {
            std.setSelected(true);
            // std is selected without events, then ext is clicked as a user would; the click must
            // clear std and send the ext range to the device.
            ext.doClick();
        });
        assertEquals(List.of(false, true), List.of(std.isSelected(), ext.isSelected()));
        // The wait ends only when the device's reply has made the EXT range active in the model.
        await(() -> cfg.getConfigRangesModel().getActiveRanges().stream().anyMatch(r -> r.isVal() && r.freqDiap().equals(group.get(1))));

        // диапазоны по границам (A9PRE): группа из одного поддиапазона
        cfg.getConfigRangesModel().updateAllProtoRanges(new Detector.FlexDiap(det, Proto.A9PRE, Optional.of(List.of(3000f))));
        // After switching to border-based A9PRE ranges with one border at 3000, the panel is
        // refreshed by hand with the update event.
        SwingUtilities.invokeAndWait(() -> frame[0].onConfigRangesUpdateEvent(new ConfigRangesUpdateEvent(cfg.getConfigRangesModel())));
        // The second group, which holds a single sub-range; clicking its box alone must make that
        // range active.
        FreqDiap single = cfg.getConfigRangesModel().getAllProtoRanges().get(1).get(0);
        JCheckBox box = all(frame[0], JCheckBox.class).stream().filter(b -> b.getText().equals(single.name())).findAny().orElseThrow();
        SwingUtilities.invokeAndWait(box::doClick);
        await(() -> cfg.getConfigRangesModel().getActiveRanges().stream().anyMatch(r -> r.isVal() && r.freqDiap().equals(single)));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
