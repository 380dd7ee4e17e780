/*
 * Drives a detector device over a serial link. Every request goes through readByRequest, which
 * sends a message, waits for the expected reply type or FAIL, and turns a timeout or failure into
 * an IOException. Higher-level flows chain these requests: calibration (initCalib,
 * collectCalibData, per-range level computation, finalCalib), recording a reference scan into a
 * CSV database, streaming AI data into a JSON file, firmware updates over the serial link, and
 * chip flashing through an external wlink executable. All of them share the usbInterface field,
 * which must be set before any request. FlexDiap caches the band layout per protocol, and a
 * listener on the same interface keeps that cache current.
 */
package ru.solvetra.uavclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solvetra.uavclient.util.MethodAnnot;
import ru.solvetra.uavclient.util.ParamAnnot;
import ru.ixsatia.uavconfdetpojo.AiPrior;
import ru.ixsatia.uavconfdetpojo.DetMode;
import ru.ixsatia.uavconfdetpojo.FirmwareParser;
import ru.ixsatia.uavconfdetpojo.FreqCalib;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.FreqMode;
import ru.ixsatia.uavconfdetpojo.FreqModeSetting;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.AiModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.AiPriorMsg;
import ru.ixsatia.uavconfdetpojo.msg.ClearLogMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA8Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.Defaults;
import ru.ixsatia.uavconfdetpojo.msg.DiapBoundsMsg;
import ru.ixsatia.uavconfdetpojo.msg.EwHardwareMsg;
import ru.ixsatia.uavconfdetpojo.msg.FailMsg;
import ru.ixsatia.uavconfdetpojo.msg.FreqRangeAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetDiapBoundsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLinearFreqAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLinearFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLogRecordMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetMeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.LinearFreqAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.LinearFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.LogRecordMsg;
import ru.ixsatia.uavconfdetpojo.msg.MeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.ScanMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.SdrDataMsg;
import ru.ixsatia.uavconfdetpojo.msg.SdrModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.SetMaskMsg;
import ru.ixsatia.uavconfdetpojo.msg.ShutdownMsg;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;
import ru.ixsatia.uavconfdetpojo.msg.StateMsg;
import ru.ixsatia.uavconfdetpojo.msg.SwitchEwOutputMsg;
import ru.ixsatia.uavconfdetpojo.msg.WriteExtMemoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.EndFlashingMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.SetFactoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.StartFlashing;
import ru.ixsatia.uavconfdetpojo.msg.firm.ToBootloadMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.VersMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.WriteFlashMsg;
import ru.ixsatia.uavpojo.misc.OnlineFirmware;

import xyz.torlevik.cli.mincli.TermArg;
import xyz.torlevik.cli.mincli.TermCmd;

public class Detector {
    /**
     * Default reply wait in milliseconds for the readByRequest overloads that take no timeout. It
     * is public, static and mutable, so a change affects every Detector instance.
     */
    public static int TIMEOUT = 5000;
    /**
     * Wait used for each scan in the calibration and recording flows, where a full scan can take
     * far longer than TIMEOUT.
     */
    private static final int SCAN_ONCE_CALIB_TIMEOUT = 40000;
    /**
     * Also the level written to every range before calibration, and the point that
     * getLvlByAvgLvlDb treats as zero offset.
     */
    private static final int BASE_REF_LVL = 600; // Опорный уровень в АЦП по опорному уровню
    private static final int COUNT_MEAS_BY_RANGE = 5; // Количество усредняемых замеров в начальном сборе
    /**
     * Floor for a computed shelf level in calib: any lower value is raised to this.
     */
    private static final int CALIB_CRIT_MIN_LVL = 500;
    private static final int CALIB_MIN_LVL = 650; // Предел выхода при калибровке
    private static final int CALIB_MAX_LVL = 750; // Предел выхода при калибровке
    private static final int CALIB_MAX_OVER_AVG = 5; // Допустимое отклонение выбросов при определении опорного уровня по среднему ( аддитивное) в Дб
    private static final int FREQ_CALIB_MAX_DIFF = 150; // Максимально допустимый размах разброса значений АЦП на всех частотах в одном диапазоне
    private static final int FREQ_REF_LVL_SMOOTH_SIZE = 10;  // Размер скользящего окна
    private final static Logger log = LoggerFactory.getLogger(Detector.class.getSimpleName());
    /**
     * Byte index in the bundled RAM code image that wlinkRamCodeMod overwrites; the image must be
     * longer than this.
     */
    private static final int RAM_CODE_MOD_OFFSET = 420;
    /**
     * Path of the extracted wlink binary, filled lazily by getWlinkPath on first use.
     */
    private String wlinkPath = null;
    /**
     * Shared link for every request. It is null until set by the constructor, setUsbInterface or a
     * search, and checkUsbInterface guards the request paths.
     */
    SerialInterface usbInterface = null;
    private Base64.Encoder b64Enc = Base64.getEncoder();
    private Base64.Decoder b64Dec = Base64.getDecoder();
    /**
     * Lenient Gson without HTML escaping, used to write each AI data message as one JSON element
     * in collectAiData.
     */
    Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    /**
     * Cached band layout returned by diaps. It is cleared when the interface changes, on close, or
     * when a received config reports another protocol.
     */
    FlexDiap flexDiap;

    public Detector() {
    }

    /**
     * Registers diapsUpdateListener so config and bound messages arriving on the link keep
     * flexDiap in step with the device.
     */
    public Detector(SerialInterface usbInterface) {
        this.usbInterface = usbInterface;
        if (this.usbInterface != null) {
            this.usbInterface.addListener(this::diapsUpdateListener);
        }
    }

    public SerialInterface getUsbInterface() {
        return usbInterface;
    }

    /**
     * Replacing the interface with a different object drops the cached layout, because it
     * described the previous device; the listener is then added to the new interface.
     */
    public void setUsbInterface(SerialInterface usbInterface) {
        if (this.usbInterface != usbInterface) {
            flexDiap = null;
        }
        this.usbInterface = usbInterface;
        if (this.usbInterface != null) {
            this.usbInterface.addListener(this::diapsUpdateListener);
        }
    }

    /**
     * Reads the config to learn the protocol, then asks for bounds only if that protocol supports
     * DIAP_BOUNDS. A failed bounds read gives an empty Optional rather than an exception, so the
     * layout falls back to master-mode ranges. Synchronized so concurrent callers don't build two
     * caches.
     */
    public synchronized FlexDiap diaps() throws IOException {
        if (flexDiap == null) {
            var cfg = readConfig();
            Proto proto = Proto.byConfig(cfg);
            Optional<List<Float>> bounds =
                    (proto.supported(MsgType.DIAP_BOUNDS) ? readOptDiapBounds() : Optional.<DiapBoundsMsg>empty())
                            .map(msg -> msg.getBounds());
            return diaps(readConfig().getProto(), bounds);
        }
        return flexDiap;
    }

    public synchronized FlexDiap diaps(Proto proto) throws IOException {
        if (flexDiap == null) {
            Optional<List<Float>> bounds =
                    (proto.supported(MsgType.DIAP_BOUNDS) ? readOptDiapBounds() : Optional.<DiapBoundsMsg>empty())
                            .map(msg -> msg.getBounds());
            return diaps(proto, bounds);
        }
        return flexDiap;
    }

    /**
     * Not synchronized. Rebuilds the cache when none exists or when its protocol differs from the
     * one given; otherwise it keeps the existing instance and ignores the bounds passed in.
     */
    public FlexDiap diaps(final Proto proto, Optional<List<Float>> bounds) throws IOException {
        if (flexDiap == null || flexDiap.proto != proto) {
            flexDiap = new FlexDiap(this, proto, bounds);
        }
        return flexDiap;
    }

    /**
     * Runs for each message from the link. A config with a different protocol invalidates the
     * cache so the next diaps call rebuilds it. A bounds message replaces the cached bounds in
     * place.
     */
    protected void diapsUpdateListener(Msg msg) {
        if (flexDiap == null) {
            return;
        }
        if (msg instanceof ConfigMsg cfg) {
            if (flexDiap.proto != cfg.getProto()) {
                flexDiap = null;
            }
        }
        if (msg instanceof DiapBoundsMsg diapBounds) {
            flexDiap.optBounds = Optional.of(diapBounds.getBounds());
        }
    }


    @TermCmd(desc = "Прописать серийный номер на устройство")
    public void writeSerial(@TermArg(name = "serial", desc = "Серийный номер") String serial) throws IOException {
        // The serial travels in a factory message and must be acknowledged with OK.
        readByRequest(new SetFactoryMsg(serial), MsgType.OK);
    }

    /**
     * Sends without waiting for any reply, unlike most commands, and reports a send failure with a
     * fixed message.
     */
    @TermCmd(desc = "Отправить сигнал выключения на устройство")
    public void sendShutdown() throws IOException {
        try {
            usbInterface.send(new ShutdownMsg());
        } catch (IOException ex) {
            throw new IOException("Ошибка выключения");
        }
    }

    /**
     * Also sent without waiting for a reply; flash sends the same message when the device is not
     * in bootloader.
     */
    @TermCmd(desc = "Перевести в бут")
    public void sendToBoot() throws IOException {
        try {
            usbInterface.send(new ToBootloadMsg());
        } catch (IOException ex) {
            throw new IOException("Ошибка ToBoot");
        }
    }

    /**
     * Convenience overload that uses the shared TIMEOUT.
     */
    @TermCmd(desc = "Отправка сообщения и ожидание ответа")
    public <T extends Msg> T readByRequest(
            @TermArg(name = "reqMsg", desc = "Сообщение-запрос") Msg reqMsg,
            @TermArg(name = "resType", desc = "Тип ожидаемого ответа") MsgType resType
    )
            throws IOException {
        return readByRequest(reqMsg, resType, TIMEOUT);
    }

    @TermCmd(desc = "Отправка сообщения и ожидание ответа")
    public <T extends Msg> T readByRequest(
            @TermArg(name = "reqMsg", desc = "Сообщение-запрос") Msg reqMsg,
            @TermArg(name = "resType", desc = "Вип ожидаемого ответа") MsgType resType,
            @TermArg(name = "timeoutMs", desc = "Время ожидания ответа") int timeoutMs
    )
            throws IOException {
        // Waits for either the requested type or FAIL. checkRespMsg then throws on null (a
        // timeout), on FAIL, or on a reply of another class, so only a matching message reaches
        // the unchecked cast to T.
        checkUsbInterface();
        Msg resp = usbInterface.transaction(reqMsg, timeoutMs, List.of(resType, MsgType.FAIL));
        checkRespMsg(resp, resType.getClazz());
        return (T) resp;
    }

    @TermCmd(desc = "Отправка сообщения и ожидание ответа")
    public <T extends Msg> T readByRequest(
            @TermArg(name = "reqType", desc = "Тип-запрос") MsgType reqType,
            @TermArg(name = "resType", desc = "Тип ожидаемого ответа") MsgType resType
    )
            throws IOException {
        return readByRequest(reqType, resType, TIMEOUT);
    }

    @TermCmd(desc = "Отправка сообщения и ожидание ответа")
    public <T extends Msg> T readByRequest(
            @TermArg(name = "reqType", desc = "Сообщение-запрос") MsgType reqType,
            @TermArg(name = "resType", desc = "Тип ожидаемого ответа") MsgType resType,
            @TermArg(name = "timeoutMs", desc = "Время ожидания ответа") int timeoutMs
    )
            throws IOException {
        checkUsbInterface();
        Msg reqMsg = null;
        try {
            // Builds the request from the message type's class through its public no-arg
            // constructor, so only parameterless request types work here. Any reflection failure
            // becomes an IOException naming the type.
            reqMsg = reqType.getClazz().getConstructor().newInstance();
        } catch (NoSuchMethodException | SecurityException | InstantiationException |
                 InvocationTargetException | IllegalAccessException ex) {
            throw new IOException("reqType \"" + reqType.name() +
                    "\" [class: " + reqType.getClazz().getSimpleName() + "] cant instance with default constructor");
        }
        return readByRequest(reqMsg, resType, timeoutMs);
    }

    @TermCmd(desc = "Считать ConfigMsg с устройства")
    public ConfigMsg readConfig() throws IOException {
        var conf = (ConfigMsg) readByRequest(MsgType.GET_CONFIG, MsgType.CONFIG);
        // Null entries in the range list are dropped, so callers can iterate the ranges without
        // null checks.
        conf.setRanges(conf.getRanges().stream().filter(r -> r != null).toList());
        return conf;
    }

    @TermCmd(desc = "Считать ConfigA7Msg с устройства")
    public ConfigA7Msg readConfigA7() throws IOException {
        return (ConfigA7Msg) readByRequest(MsgType.GET_CONFIG_A7, MsgType.CONFIG_A7);
    }

    @TermCmd(desc = "Считать ConfigA8Msg с устройства")
    public ConfigA8Msg readConfigA8() throws IOException {
        return (ConfigA8Msg) readByRequest(MsgType.GET_CONFIG_A8, MsgType.CONFIG_A8);
    }

    @TermCmd(desc = "Считать состояние устройства")
    public StateMsg readState() throws IOException {
        return (StateMsg) readByRequest(MsgType.GET_STATE, MsgType.STATE);
    }

    @TermCmd(desc = "Считать версию устройства")
    public VersMsg readVers() throws IOException {
        return (VersMsg) readByRequest(MsgType.GET_VERS, MsgType.VERS);
    }

    @TermCmd(desc = "Отправить сообщение с ожидаемым ответом ОК")
    public void writeAndWaitOk(@TermArg(name = "msg", desc = "Посылаемое сообщение") Msg msg) throws IOException {
        readByRequest(msg, MsgType.OK);
    }

    @TermCmd(desc = "Отправить ConfigMsg на устройство")
    public void writeConfig(@TermArg(name = "config", desc = "Конфигурация") ConfigMsg config) throws IOException {
        readByRequest(config, MsgType.OK);
    }

    @TermCmd(desc = "Отправить ConfigA7Msg на устройство")
    public void writeConfigA7(@TermArg(name = "configA7", desc = "Конфигурация A7") ConfigA7Msg configA7) throws IOException {
        readByRequest(configA7, MsgType.OK);
    }

    @TermCmd(desc = "Отправить ConfigA8Msg на устройство")
    public void writeConfigA8(@TermArg(name = "configA8", desc = "Конфигурация A8") ConfigA8Msg configA8) throws IOException {
        readByRequest(configA8, MsgType.OK);
    }

    @TermCmd(desc = "Считать конфигурацию частотных диапазонов")
    public ConfigRangesMsg readConfigRanges() throws IOException {
        return (ConfigRangesMsg) readByRequest(MsgType.GET_CONFIG_RANGES, MsgType.CONFIG_RANGES);
    }

    @TermCmd(desc = "Считать частотную калибровку")
    public ConfigFreqCalibMsg readConfigFreqCalib() throws IOException {
        return (ConfigFreqCalibMsg) readByRequest(MsgType.GET_CONFIG_FREQ_CALIB, MsgType.CONFIG_FREQ_CALIB);
    }

    @TermCmd(desc = "Отправить конфигурацию частотных диапазонов")
    public void writeConfigRanges(@TermArg(name = "msg", desc = "Конфигурация частотных диапазонов") ConfigRangesMsg msg)
            throws IOException {
        readByRequest(msg, MsgType.OK);
    }

    @TermCmd(desc = "Отправка частотной калибровки на устройство")
    public void writeConfigFreqCalib(@TermArg(name = "msg", desc = "Частотная калибровка") ConfigFreqCalibMsg msg)
            throws IOException {
        readByRequest(msg, MsgType.OK);
    }

    @TermCmd(desc = "Очистка частотной калибровки в диапазонах")
    public void clearConfigFreqCalib(@TermArg(name = "mmodes", desc = "Частотные диапазоны") MasterFreqMode[] mmodes)
            throws IOException {
        // Each listed mode gets a calibration with zero frequencies and zero levels, which is sent
        // as an empty table for that mode.
        writeConfigFreqCalib(new ConfigFreqCalibMsg(
                Arrays.stream(mmodes).collect(Collectors.toMap((MasterFreqMode mr) -> mr,
                        mr -> new FreqCalib(new float[0], new int[0])))));
    }

    @TermCmd(desc = "Установка действующих частотных диапазонов")
    public void writeRanges(@TermArg(name = "modes", desc = "Частотные диапазоны") FreqMode... modes) throws IOException {
        // Read-modify-write: keeps every other setting as read from the device and replaces only
        // the active ranges.
        var cfg = readConfig();
        cfg.setRanges(List.of(modes));
        writeConfig(cfg);
    }

    @TermCmd(desc = "Изменить состояние сканирования")
    public void writeScan(@TermArg(name = "scan", desc = "Сканирование") boolean scan) throws IOException {
        readByRequest(new ScanMsg(scan), MsgType.OK);
    }

    @TermCmd(desc = "Изменить состояние маски")
    public void writeMask() throws IOException {
        // Expects a MASK_RESULT reply rather than OK; the reply itself is not returned.
        readByRequest(new SetMaskMsg(), MsgType.MASK_RESULT);
    }

    @TermCmd(desc = "Отправить заводские сообщения на устройство")
    public void writeDefaults(@TermArg(name = "proto", desc = "Прото") Proto proto) throws IOException {
        // Sends each default message for the protocol in order and stops at the first one that is
        // not acknowledged with OK.
        for (var msg : Defaults.getDefaultsMsg(proto)) {
            readByRequest(msg, MsgType.OK);
        }
    }

    @TermCmd(desc = "Записать во внешнюю память")
    public void writeExtMem(@TermArg(name = "offset", desc = "Смещение") long offset,
                            @TermArg(name = "data", desc = "Данные") byte[] data) throws IOException {
        // The data travels Base64-encoded inside the message.
        String base64Data = b64Enc.encodeToString(data);
        readByRequest(new WriteExtMemoryMsg(offset, base64Data), MsgType.OK);
    }

    @TermCmd(desc = "Единичный скан")
    public ScanResultMsg scanOnce(@TermArg(name = "timeoutMs", desc = "Время ожидания") int timeoutMs) throws IOException {
        AtomicReference<ScanResultMsg> resultHolder = new AtomicReference<>();
        Consumer<Msg> resultScanListener = m -> {
            if (m.getType() != MsgType.SCAN_RESULT) {
                return;
            }
            synchronized (resultHolder) {
                resultHolder.set((ScanResultMsg) m);
                resultHolder.notifyAll();
            }
        };
        // Registered before waiting, so a result that arrives before the wait starts is still kept
        // in the holder.
        usbInterface.addListener(resultScanListener);
        synchronized (resultHolder) {
            try {
                long deadline = System.currentTimeMillis() + timeoutMs;
                long left = timeoutMs;
                while (resultHolder.get() == null && left > 0) { // результат мог прийти до ожидания, пробуждение - без результата
                    resultHolder.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e1) {
            }
        }
        // Removed after the wait so later scan results no longer touch this holder.
        usbInterface.removeListener(resultScanListener);
        ScanResultMsg result = resultHolder.get();
        if (result == null) {
            throw new IOException("Результат сканирования не получен");
        }
        return result;
    }

    @TermCmd(desc = "Считать данные SDR")
    public SdrDataMsg readSdrData(
            @TermArg(name = "freqMHz", desc = "Частота, МГц") float freqMHz,
            @TermArg(name = "count", desc = "Количество отчетов для сбора") int count
    ) throws IOException {
        // The reply timeout grows with the sample count: 8000 ms plus one millisecond per
        // requested sample, for example 1000 samples gives 9000 ms.
        return (SdrDataMsg) readByRequest(new SdrModeMsg(freqMHz, count), MsgType.SDR_DATA, 8000 + count);
    }

    public void readSdrBlocks(
            float freqMHz,
            int blockSize,
            int blockCount,
            Consumer<String> log,
            Supplier<Boolean> running,
            Consumer<int[]> blocksConsumer
    ) throws IOException {
        // Collects blockCount blocks of SDR samples at one frequency. It pauses 100 ms before each
        // request and checks running before each block, so a caller can stop early. Longer blocks
        // than requested are passed on after a warning.
        if (log == null) {
            log = s -> {
            };
        }
        log.accept("Старт сбора данных. " + blockCount + " блк. по " + blockSize);
        log.accept("Частота: %.1f МГц".formatted(freqMHz));
        for (int iBlk = 0; (iBlk < blockCount) && running.get(); iBlk++) {
            sleep(100);
            log.accept("Сбор блока " + (iBlk + 1));
            var data = readSdrData(freqMHz, blockSize).getData();
            if (data.length != blockSize) {
                log.accept("Внимание! Неверный размер блока: " + data.length);
                log.accept("Целевой размер блока: " + blockSize);
            }
            if (data.length < blockSize) {
                log.accept("Внимание! Пропуск короткого блока");
                // Undoing the increment makes the next pass request the same block again, so only
                // full-size blocks count towards blockCount.
                iBlk--;
            } else {
                blocksConsumer.accept(data);
            }
        }
        log.accept("Завершено");
    }

    @MethodAnnot(desc = "Установка начальной конфигурации для калибровки")
    public ConfigMsg initCalib(@ParamAnnot(desc = "Уровни калибровки", name = "refLvls") Map<MasterFreqMode, Float> refLvls,
                               @ParamAnnot(desc = "Логирование", name = "log") Consumer<String> log
    ) throws IOException {
        // Prepares the device for calibration and returns the configuration read before any
        // change, which finalCalib later writes back. Every master mode of the protocol must have
        // a reference level. The check runs before the first write, so a missing level leaves the
        // device untouched.
        log.accept("Считывание конфигурации");
        ConfigMsg config = readConfig();
        for (MasterFreqMode masterMode : config.getProto().getMasterModes()) { // до изменения устройства
            if (refLvls.get(masterMode) == null) {
                log.accept("ВНИМАНИЕ! Ошибка калибровки. Не задан реф. уровень для диапазона " + masterMode.getViewName());
                throw new IOException("Не задан реф. уровень для диапазона " + masterMode.getViewName());
            }
        }
        log.accept("Установка конфигурации для калибровки");
        // Switches to the scan configuration: continuous mode, the widest range per master mode,
        // both detections on, sound off.
        ConfigMsg calibConfig = getScanConfig(config);
        writeConfig(calibConfig);
        log.accept("Установка базовых полок");
        // Every master mode's shelf is reset to BASE_REF_LVL so measurements start from the level
        // that getLvlByAvgLvlDb treats as zero offset.
        Map<MasterFreqMode, FreqModeSetting> baseRefMap = Arrays.stream(config.getProto().getMasterModes()).
                collect(Collectors.toMap(m -> m, m -> new FreqModeSetting(BASE_REF_LVL)));
        writeConfigRanges(new ConfigRangesMsg(baseRefMap));
        // Previous per-frequency corrections are cleared where the device supports them, so they
        // don't skew the new measurements.
        if (config.isSupport(MsgType.CONFIG_FREQ_CALIB)) {
            log.accept("Сброс частотной калибровки");
            clearConfigFreqCalib(config.getProto().getMasterModes());
        }
        return config;
    }

    @MethodAnnot(desc = "Сбор данных сканирования для проведения калибровки")
    public List<ScanResultMsg> collectCalibData(@ParamAnnot(desc = "Логирование", name = "log") Consumer<String> log)
            throws IOException {
        // Turns scanning on, discards the first result, gathers COUNT_MEAS_BY_RANGE (5) scans,
        // each waited for up to 40 s, and turns scanning off. A scan timeout throws and leaves
        // scanning on.
        log.accept("Включение сканирования");
        writeScan(true);
        log.accept("Пропуск одного измерения");
        ScanResultMsg resScan = scanOnce(SCAN_ONCE_CALIB_TIMEOUT);
        List<ScanResultMsg> resultArray = new ArrayList<>();
        for (int i = 0; i < COUNT_MEAS_BY_RANGE; i++) {
            log.accept("Измерение " + (i + 1));
            resScan = scanOnce(SCAN_ONCE_CALIB_TIMEOUT);
            log.accept("Частот: " + resScan.getFreqs().size());
            resultArray.add(resScan);
        }
        log.accept("Выключение сканирования");
        writeScan(false);
        return resultArray;
    }

    @MethodAnnot(desc = "Восстановление конфигурации после калибровки")
    public void finalCalib(@ParamAnnot(desc = "Требуемая конфигурация", name = "config") ConfigMsg config,
                           @ParamAnnot(desc = "Логирование", name = "log") Consumer<String> log)
            throws IOException {
        // Lets the device complete two scans with the newly written calibration, then switches
        // scanning off and writes back the configuration saved by initCalib. A missing scan throws
        // before that write.
        log.accept("Включение сканирования");
        writeScan(true);
        log.accept("Ожидание результата сканирования");
        scanOnce(SCAN_ONCE_CALIB_TIMEOUT);
        scanOnce(SCAN_ONCE_CALIB_TIMEOUT);
        log.accept("Выключение сканирования");
        writeScan(false);
        log.accept("Восстановление конфигурации");
        writeConfig(config);
        log.accept("Готово");

    }

    @MethodAnnot(desc = "Расчет калибровки в требуемом частотном диапазоне")
    public static FreqCalib calibFreqMasterMode(@ParamAnnot(desc = "Частотный диапазон", name = "masterMode") MasterFreqMode masterMode,
                                                @ParamAnnot(desc = "Запрещенные диапазоны", name = "noCalibFreqs") String noCalibFreqs,
                                                @ParamAnnot(desc = "Опорный уровень", name = "refLvl") float refLvl,
                                                @ParamAnnot(desc = "Результаты сканирования", name = "resultArray") List<ScanResultMsg> resultArray,
                                                @ParamAnnot(desc = "Логирование", name = "log") Consumer<String> log
    )
            throws IOException {
        // Builds a per-frequency level table for one master mode from the averaged scans.
        // Frequencies come from the first scan, limited to the mode's range. Excluded bands are
        // skipped when computing and later filled from the nearest computed frequency, so the
        // table still covers every in-range frequency. An empty scan list yields an empty table.
        if (log == null) {
            log = s -> {
            };
        }
        if (resultArray.isEmpty()) {
            return new FreqCalib(new float[0], new int[0]);
        }


        List<FreqDiap> noCalibFreqsDiaps = FreqDiap.listByString(noCalibFreqs);
        if (!noCalibFreqsDiaps.isEmpty()) {
            log.accept("Запрещенные диапазоны:");
            for (FreqDiap diap : noCalibFreqsDiaps) {
                log.accept("    " + diap.getMin() + " - " + diap.getMax());
            }
        }

        // Frequency order follows the first scan; that order is also the order in which the
        // smoother sees neighbouring levels.
        Float[] freqs = resultArray.get(0).getFreqs().stream()
                .map(fsr -> fsr.getFreqMHz())
                .filter(f -> masterMode.freqInRange(f))
                .filter(f -> !FreqDiap.inAnyDiap(f, noCalibFreqsDiaps))
                .toArray(Float[]::new);

        log.accept(masterMode.getViewName() + ": калибровка по частотам. [" + freqs.length + "частот]");
        // Each frequency's mean RSSI is turned into a level against refLvl, then smoothed over a
        // moving window of 10 in frequency order so that single noisy points don't produce spikes.
        Map<Float, Float> avgLvlByFreq = getAvgLvlByFreq(resultArray);
        int[] freqLvls = Arrays.stream(freqs)
                .mapToInt(f -> getLvlByAvgLvlDb(refLvl, avgLvlByFreq.get(f), masterMode))
                .map(new Smoother(FREQ_REF_LVL_SMOOTH_SIZE))
                .toArray();
        // Lookup from frequency to smoothed level. Its float keys match the lookups exactly
        // because both come from the same first scan.
        Map<Float, Integer> calibMap = IntStream.range(0, freqs.length)
                .mapToObj(i -> Map.entry(freqs[i], freqLvls[i]))
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));

        // Temporary table of the computed points only, used to find a neighbour for each excluded
        // frequency.
        FreqCalib tempCalib = new FreqCalib(toPrimitiveFloatArray(freqs), freqLvls);
        Float[] allFreqs = resultArray.get(0).getFreqs().stream()
                .map(fsr -> fsr.getFreqMHz())
                .filter(f -> masterMode.freqInRange(f))
                .toArray(Float[]::new);

        // Excluded frequencies take the level of the nearest computed frequency. Example: with 100
        // → 640 and 110 → 660 computed, an excluded 104 is nearest to 100 and gets 640.
        int[] allFreqLvls = Arrays.stream(allFreqs)
                .mapToInt(f -> {
                    Integer lvl = calibMap.get(f);
                    if (lvl == null) {
                        lvl = freqLvls[getNearIndex(f, tempCalib)];
                    }
                    return lvl;
                }).toArray();
        // Spread check over the final table. For example, a minimum of 600 and a maximum of 770
        // differ by 170, which is more than 150; this only logs a warning and the table is still
        // returned.
        int maxLvl = Arrays.stream(allFreqLvls).max().orElse(0);
        int minLvl = Arrays.stream(allFreqLvls).min().orElse(0);
        if (maxLvl - minLvl > FREQ_CALIB_MAX_DIFF) {
            log.accept("Внимание! Диапазон: " + masterMode.getViewName() + " Разброс чатотной калибровки более "
                    + FREQ_CALIB_MAX_DIFF + ": [ " + minLvl + " .. " + maxLvl + " ]");
        }
        return new FreqCalib(toPrimitiveFloatArray(allFreqs), allFreqLvls);
    }

    /**
     * Linear search for the calibration frequency closest to freq. On a tie the earlier index
     * wins, because only a strictly smaller distance replaces it. An empty table returns 0.
     */
    private static int getNearIndex(float freq, FreqCalib calib) {
        float[] cfreqs = calib.getFreqsMHz();
        if (cfreqs.length == 0) {
            return 0;
        }
        int iNear = 0;
        for (int i = 1; i < cfreqs.length; i++) {
            if (Math.abs(freq - cfreqs[iNear]) > Math.abs(freq - cfreqs[i])) {
                iNear = i;
            }
        }
        return iNear;
    }

    @MethodAnnot(desc = "Проведение калибровки")
    public void calib(
            @ParamAnnot(desc = "Запрещенные диапазоны", name = "noCalibFreqs") String noCalibFreqs,
            @ParamAnnot(desc = "Уровни калибровки", name = "refLvls") Map<MasterFreqMode, Float> refLvls,
            @ParamAnnot(desc = "Полки по частотам", name = "refLvlsByFreq") Map<MasterFreqMode, Boolean> refLvlsByFreq,
            @ParamAnnot(desc = "Логирование", name = "log") Consumer<String> log)
            throws IOException {
        // Full calibration: initCalib saves and resets, and collectCalibData measures. Each master
        // mode then gets either a per-frequency table (when refLvlsByFreq is true for it) or a
        // single shelf level. All shelves are written in one message before finalCalib writes the
        // saved configuration back.
        if (log == null) {
            log = s -> {
            };
        }

        ConfigMsg config = initCalib(refLvls, log);

        // проверка возможности частотной калибровки
        if (refLvlsByFreq.values().stream().anyMatch(b -> b) && !config.isSupport(MsgType.CONFIG_FREQ_CALIB)) {
            // The shelves were already reset by initCalib at this point, so the saved config is
            // written back before failing.
            log.accept("ОШИБКА: Не поддерживает калибровку по частотам!");
            log.accept("Полки сброшены!");
            log.accept("Восстановление конфигурации.");
            writeConfig(config);
            throw new IOException("Не поддерживает калибровку по частотам");
        }
        // Logs the ranges now active, as read back from the device after initCalib wrote the scan
        // configuration.
        for (FreqMode fm : readConfig().getRanges()) {
            log.accept("RANGE: " + fm.getViewName());
        }

        List<ScanResultMsg> resultArray = collectCalibData(log);

        log.accept("Подсчет калибровки");
        HashMap<MasterFreqMode, FreqModeSetting> mapRefLvl = new HashMap<>();
        for (MasterFreqMode masterMode : config.getProto().getMasterModes()) {
            Float refLvl = refLvls.get(masterMode);
            if (refLvl == null) {
                log.accept("ВНИМАНИЕ! Ошибка калибровки. Не задан реф. уровень для диапазона " +
                        masterMode.getViewName());
                log.accept("Прервано");
                return;
            }
            // A missing key counts as false, so that mode gets a shelf calibration.
            if (refLvlsByFreq.containsKey(masterMode) && refLvlsByFreq.get(masterMode)) {
                FreqCalib freqCalib = calibFreqMasterMode(masterMode, noCalibFreqs, refLvl, resultArray, log);
                // The table is split into its minimum (dc) and offsets above it. The offsets go to
                // the frequency calibration and the minimum becomes the mode's shelf.
                FreqCalibACDC freqCalibAcDc = getFreqCalibToACDC(freqCalib);

                log.accept("Запись частотной калибровки: " + masterMode.getViewName());
                writeConfigFreqCalib(new ConfigFreqCalibMsg(Map.of(masterMode, freqCalibAcDc.freqCalib())));
                mapRefLvl.put(masterMode, new FreqModeSetting(freqCalibAcDc.dc()));
            } else {
                log.accept(masterMode.getViewName() + ": калибровка полки");
                List<FreqDiap> noCalibFreqsDiaps = FreqDiap.listByString(noCalibFreqs);
                if (noCalibFreqsDiaps.isEmpty() == false) {
                    log.accept("Запрещенные диапазоны:");
                    for (FreqDiap diap : noCalibFreqsDiaps) {
                        log.accept("    " + diap.getMin() + " - " + diap.getMax());
                    }
                }
                // Two-pass mean over every in-range, non-excluded sample of all scans. The first
                // pass gives a plain mean; the second drops samples 5 dB or more above it.
                // Example: -80, -80, -70 gives a first mean of about -76.7; -70 is 6.7 above it
                // and is dropped, so the second mean is -80. Samples below the mean are never
                // dropped. With no samples, both means are 0.
                double avgLvlDbFirst = resultArray.stream()
                        .flatMap(r -> r.getFreqs().stream())
                        .filter(fr -> fr != null)
                        .filter(fr -> masterMode.freqInRange(fr.getFreqMHz()))
                        .filter(fr -> !FreqDiap.inAnyDiap(fr.getFreqMHz(), noCalibFreqsDiaps))
                        .mapToDouble(fr -> fr.getRssi()).average().orElse(0);
                double avgLvlDb = resultArray.stream()
                        .flatMap(r -> r.getFreqs().stream())
                        .filter(fr -> fr != null)
                        .filter(fr -> masterMode.freqInRange(fr.getFreqMHz()))
                        .filter(fr -> !FreqDiap.inAnyDiap(fr.getFreqMHz(), noCalibFreqsDiaps))
                        .filter(fr -> (fr.getRssi() - avgLvlDbFirst) < CALIB_MAX_OVER_AVG)
                        .mapToDouble(fr -> fr.getRssi()).average().orElse(0);
                log.accept("mode: " + masterMode + " avgFirst: " + avgLvlDbFirst + " avg: " + avgLvlDb);
                int lvl = getLvlByAvgLvlDb(refLvl, avgLvlDb, masterMode);
                // A result outside 650..750 only logs a warning; a result below 500 is also raised
                // to 500 before it is stored.
                if (lvl < CALIB_MIN_LVL || lvl > CALIB_MAX_LVL) {
                    log.accept("Диап.: " + masterMode.getViewName() + " Уровень: " + lvl +
                            " выходит за пределы: " + CALIB_MIN_LVL + "-" + CALIB_MAX_LVL + ".");
                }
                if (lvl < CALIB_CRIT_MIN_LVL) {
                    log.accept("ВНИМАНИЕ: Диап.: " + masterMode.getViewName() + " расчетный уровень = " + lvl +
                            " установленный = " + CALIB_CRIT_MIN_LVL);
                    lvl = CALIB_CRIT_MIN_LVL;
                }
                mapRefLvl.put(masterMode, new FreqModeSetting(lvl));
                log.accept(masterMode.getViewName() + "->" + lvl);
            }
        }
        log.accept("Запись новой калибровки");
        // Shelves for all modes are sent in a single message after every mode has been computed.
        writeConfigRanges(new ConfigRangesMsg(mapRefLvl));
        finalCalib(config, log);
    }

    public void collectAiData(
            float freqMin,
            float freqMax,
            File saveTo,
            Supplier<Boolean> continueCollecting,
            Consumer<String> log) throws IOException {
        // Streams AI data messages from the device into a JSON array file until continueCollecting
        // returns false. The calling thread only waits: a listener queues AI_DATA messages and a
        // separate parser thread writes each one as a JSON element. Shutdown order: remove the
        // listener, switch AI mode off, let the parser drain the queue, then close the array and
        // the file.
        if (log == null) {
            log = s -> {
            };
        }
        BufferedWriter f;
        try {
            // The file is created if absent and must be writable; any error here is logged and
            // rethrown before anything is written.
            if (!saveTo.exists()) {
                saveTo.createNewFile();
            }
            if (!saveTo.canWrite()) {
                throw new IOException("Запись недоступна");
            }
            // Opened with the default options, so an existing file is overwritten from the start.
            f = Files.newBufferedWriter(saveTo.toPath());
        } catch (IOException ex) {
            log.accept("AiData Ошибка: " + ex.getMessage());
            throw ex;
        }
        log.accept("AiData файл открыт");
        f.write("[\n");

        try {
            // If the device refuses AI mode, the array is closed as an empty one so the file is
            // still a valid JSON array.
            readByRequest(new AiModeMsg(true, freqMin, freqMax), MsgType.OK);
        } catch (IOException ex) {
            f.write("\n]");
            f.close();
            log.accept("AiData файл закрыт");
            throw ex;
        }

        Consumer<String> logger = log;
        AtomicLong aiDataCount = new AtomicLong(0);
        BlockingQueue<Msg> aidata = new LinkedBlockingQueue<>();
        // Runs until collection has stopped and the queue is empty, so messages queued just before
        // the stop are still written. The 1 s poll timeout lets it recheck the flag. The count
        // decides the separator: the first element gets none, and each later one is prefixed with
        // a comma and newline.
        Thread parser = new Thread(() -> {
            while (continueCollecting.get() || !aidata.isEmpty()) {
                try {
                    Msg msg = aidata.poll(1000, TimeUnit.MILLISECONDS);
                    if (msg == null) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder();
                    if (aiDataCount.get() != 0) {
                        sb.append(",\n");
                    }
                    sb.append(gson.toJson(msg));
                    f.write(sb.toString());
                    logger.accept("AiData получено " + aiDataCount.incrementAndGet());
                } catch (InterruptedException ei) {
                    logger.accept("AiData ошибка: " + ei.getMessage());
                } catch (IOException ex) {
                    logger.accept("AiData ошибка записи в файл: " + ex.getMessage());
                }
            }
        });
        parser.start();

        // Ignores other message types and anything arriving after collection stops, so the queue
        // can empty and the parser's exit condition can be met.
        Consumer<Msg> aiDataListener = msg -> {
            if (msg.getType() != MsgType.AI_DATA) {
                return;
            }
            if (!continueCollecting.get()) {
                return;
            }
            try {
                aidata.put(msg);
            } catch (InterruptedException ei) {
                logger.accept("AiData ошибка: " + ei.getMessage());
            }
        };
        usbInterface.addListener(aiDataListener);
        // Polls the stop flag once a second; interrupts are ignored.
        while (continueCollecting.get()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
        }
        // Removed before AI mode is switched off, so no further messages are queued.
        usbInterface.removeListener(aiDataListener);
        try {
            // Uses a short 3 s wait. A failure is only logged, because the file still has to be
            // closed.
            readByRequest(new AiModeMsg(false, freqMin, freqMax), MsgType.OK, 3000);
        } catch (IOException ex) {
            log.accept("AiData Msg timeout");
        }
        log.accept("AiData ожидание записи в файл");
        try {
            // Waits for the parser to drain the queue before the closing bracket is written;
            // writing it earlier would put elements after the end of the array.
            parser.join();
        } catch (InterruptedException e1) {
        }
        f.write("\n]");
        f.close();
        log.accept("AiData файл закрыт");
    }

    @MethodAnnot(desc = "Усреднение уровня в дБ")
    public static int getLvlByAvgLvlDb(
            @ParamAnnot(desc = "Опорный уровень", name = "refLvl") double refLvl,
            @ParamAnnot(desc = "Средний уровень", name = "avgLvlDb") double avgLvlDb,
            @ParamAnnot(desc = "Частотный диапазон", name = "mmode") MasterFreqMode mmode) {
        // Converts the gap in dB between the wanted and the measured level into device level units
        // around BASE_REF_LVL. The gap is multiplied by 4096 and the mode's calibration
        // coefficient, divided by 3.3, cut to int, and subtracted from 600. Example with a
        // coefficient of 0.05: refLvl -80 and average -81 give delta 1, then 62.06, then 62, so
        // the level is 538; equal levels give 600.
        double deltaDb = refLvl - avgLvlDb;
        int deltaPpg = (int) (deltaDb * 4096 * mmode.getCalibCoef() / 3.3);
        return BASE_REF_LVL - deltaPpg;
    }

    // Расчет среднего уровня по каждой частоте
    private static Map<Float, Float> getAvgLvlByFreq(List<ScanResultMsg> resultArray) {
        if (resultArray.isEmpty()) {
            return Map.of();
        }
        Map<Float, Float> freqRefLvlMap = resultArray.get(0).getFreqs().stream()
                .collect(Collectors.toMap(f -> f.getFreqMHz(), f -> 0.0f));
        resultArray.stream()
                .flatMap(r -> r.getFreqs().stream())
                .forEach(fsr -> {
                    float f = fsr.getFreqMHz();
                    freqRefLvlMap.put(f, freqRefLvlMap.get(f) + fsr.getRssi());
                });
        freqRefLvlMap.forEach((k, v) -> freqRefLvlMap.put(k, v / resultArray.size()));
        return freqRefLvlMap;
    }


    /**
     * Stateful moving average for a single sequential stream. The first value fills the whole
     * window, so the output starts at that value instead of ramping up from nothing. Example with
     * window 3: 10 gives 10; 20 gives [10,10,20] → 13; 30 gives [10,20,30] → 20. The int cast
     * truncates the mean. Each sequence needs a new instance.
     */
    public static class Smoother implements IntUnaryOperator {
        int winSize;
        List<Integer> lvl = new ArrayList<>();

        public Smoother(int winSize) {
            this.winSize = winSize;
        }

        @Override
        public int applyAsInt(int t) {
            if (lvl.isEmpty()) {
                lvl.addAll(IntStream.range(0, winSize).mapToObj(i -> t).toList());
            } else {
                lvl.add(t);
            }
            while (lvl.size() > winSize) {
                lvl.remove(0);
            }
            return (int) (lvl.stream().mapToInt(i -> i).average().orElse(t));
        }
    }

    public boolean autoCalib(
            Map<MasterFreqMode, Float> refLvls,
            String noCalibFreqs,
            Map<MasterFreqMode, Boolean> refLvlsByFreq,
            String serial,
            Consumer<String> log,
            Function<String, Boolean> userRequest,
            ThreeConsumer<Proto, ScanResultMsg, ConfigFreqCalibMsg> viewResult,
            Consumer<Msg> responseListener,
            Consumer<SerialInterface> usbInterfaceSetting) throws IOException {
        // Unattended flow: waits up to 15 s for a device, applies the caller's settings to the
        // link, writes factory defaults, calibrates, and writes defaults again. It then checks
        // every shelf against 650..750, records to the database, and powers the device off if a
        // record was written. The user is asked only when a shelf is out of range or any mode used
        // frequency calibration.
        if (log == null) {
            log = s -> {
            };
        }
        waitInterface(15000, log);
        // waitInterface does not fail on timeout, so this null check turns a timeout into an
        // error.
        if (usbInterface == null) {
            throw new IOException("Время ожидания порта истекло");
        }
        if (usbInterfaceSetting != null) {
            usbInterfaceSetting.accept(usbInterface);
        }
        if (responseListener != null) {
            // This listener stays registered after the method returns.
            usbInterface.addListener(responseListener);
        }
        log.accept("Считывание конфигурации");
        ConfigMsg config = readConfig();
        log.accept("Установка заводских настроек");
        writeDefaults(Proto.byConfig(config));
        calib(noCalibFreqs, refLvls, refLvlsByFreq, log);
        log.accept("Установка заводских настроек");
        writeDefaults(Proto.byConfig(config));
        log.accept("Чтение калибровки");
        ConfigRangesMsg confRanges = readConfigRanges();
        for (Map.Entry<MasterFreqMode, FreqModeSetting> confRange : confRanges.getCfgRanges().entrySet()) {
            log.accept(confRange.getKey().getViewName() + "->" + confRange.getValue().getRefLvl());
        }
        boolean allConfRangesIsOk = true;
        StringBuilder refLvlStr = new StringBuilder("Калибровка:\n");
        for (Map.Entry<MasterFreqMode, FreqModeSetting> confRange : confRanges.getCfgRanges().entrySet()) {
            int refLvl = confRange.getValue().getRefLvl();
            refLvlStr.append("Диап.: " + confRange.getKey().getViewName()
                    + " Уровень: " + refLvl + "\n");
            if (refLvl > CALIB_MAX_LVL || refLvl < CALIB_MIN_LVL) {
                log.accept("ВНИМАНИЕ: Диап.: " + confRange.getKey().getViewName() +
                        " Уровень: " + refLvl + " выходит за пределы: " + CALIB_MIN_LVL + "-" + CALIB_MAX_LVL + ".");
                allConfRangesIsOk = false;
            }
        }
        // The summary is prefixed with a warning when any shelf fell outside the limits; this text
        // is shown to the user before the database question.
        String refLvlMsg = (allConfRangesIsOk ? "" : "Выход калибровки за пределы!\n") + refLvlStr.toString();
        boolean notFreqCalib = refLvlsByFreq.isEmpty() || refLvlsByFreq.values().stream().allMatch(f -> !f);
        log.accept("Все полки в диапазоне: " + (allConfRangesIsOk ? "ДА" : "НЕТ"));
        log.accept("Частотной калибровки нет: " + (notFreqCalib ? "ДА" : "НЕТ"));
        // A null request makes recordToBase write without asking; otherwise the summary is put in
        // front of recordToBase's own question.
        Function<String, Boolean> recordToBaseUserRequest = (allConfRangesIsOk && notFreqCalib) ? null : msg -> {
            return userRequest.apply(refLvlMsg + "\n" + msg);
        };

        final boolean recorded = recordToBase(serial, log, viewResult, recordToBaseUserRequest);
        if (recorded) {
            log.accept("Выключение устройства");
            sendShutdown();
        }
        log.accept("Завершено");
        // Returns true whenever no exception occurred, even when the user declined to record.
        return true;
    }

    public void wlinkWrite(InputStream is, Consumer<String> log) throws IOException {
        // Flashes an image through the external wlink tool. The stream is saved to a temp file and
        // the chip's presence is checked with up to 3 status calls. Erase, flash and protect are
        // then tried as one sequence up to 3 times, with a 1 s pause after each failure. The temp
        // file is deleted before this method returns or throws from these steps.
        log = log == null ? s -> {
        } : log;
        File fl = File.createTempFile("___", "");
        FileOutputStream fos = new FileOutputStream(fl);
        is.transferTo(fos);
        fos.close();

        {
            // This block keeps its own success flag and attempt counter, separate from the
            // flashing loop below.
            boolean suc = false;
            int attempt = 3;
            while (attempt-- > 0) {
                try {
                    log.accept("Чтение статуса...");
                    wlinkDo(List.of("status"), 1, null, null);
                    suc = true;
                    break;
                } catch (IOException ex) {
                    log.accept("Ошибка: " + ex.getMessage());
                }
            }
            if (!suc) {
                log.accept("Чип не на связи. Прерываем");
                fl.delete();
                throw new IOException("Chip not found");
            }
        }

        boolean suc = false;
        int attempt = 3;
        while (attempt-- > 0) {
            try {
                // attempt has already been decremented here, so the log shows the attempts left:
                // 2, 1, 0.
                log.accept("Попыток: " + attempt);
                log.accept("Стирание памяти...");
                wlinkDo(List.of("erase"), 10, null, null);
                log.accept("Прошивка...");
                wlinkDo(List.of("flash", fl.getAbsolutePath()), 30, null, null);
                log.accept("Блокировка флеш");
                wlinkDo(List.of("protect"), 10, null, null);
                suc = true;
                break;
            } catch (IOException ex) {
                log.accept("Ошибка: " + ex.getMessage());
                sleep(1000);
            }
        }
        if (!suc) {
            log.accept("Не удалось прошить. Прерываем");
            fl.delete();
            throw new IOException("Chip not found");
        }

        log.accept("Прошивка выполнена успешно");
        fl.delete();
    }

    public void wlinkRamCodeMod(RamCodeMod ram, Consumer<String> log) throws IOException {
        // Patches the bundled RAM code image with the chosen mode's code at RAM_CODE_MOD_OFFSET
        // and writes it to a temp file removed when the JVM exits. It then erases the chip and
        // flashes the image. Unlike wlinkWrite, there is no retry and no protect step.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        getClass().getResourceAsStream("/ram_code_mod.bin").transferTo(baos);
        byte[] firmRamCode = baos.toByteArray();
        if (firmRamCode.length <= RAM_CODE_MOD_OFFSET) {
            log.accept("Ошибка: Короткая прошивка ram_code_mod.bin");
            throw new IOException("Короткая прошивка ram_code_mod.bin");
        }
        // Only the low 8 bits of the code fit into the byte.
        firmRamCode[RAM_CODE_MOD_OFFSET] = (byte) ram.getCode();
        File ramCodeModFile = File.createTempFile("ramcodemod", ".bin");
        ramCodeModFile.deleteOnExit();
        FileOutputStream os = new FileOutputStream(ramCodeModFile);
        os.write(firmRamCode);
        os.close();

        log.accept("Стирание памяти...");
        wlinkDo(List.of("erase"), 10, null, null);
        log.accept("Прошивка RAM_CODE_MOD: " + ram.name());
        wlinkDo(List.of("flash", ramCodeModFile.getAbsolutePath()), 10, null, null);
        log.accept("Готово");
    }

    public void wlinkReset() throws IOException {
        wlinkDo(List.of("reset"), 10, null, null);
    }

    public void wlinkDo(List<String> args, int timeoutSec, OutputStream stdout, OutputStream stderr) throws IOException {
        // Runs the wlink executable with the given arguments and turns a timeout or a non-zero
        // exit code into an IOException. When output streams are given, they are copied fully
        // before the timed wait starts, so the timeout then covers only what remains after the
        // process closes its output. Every failure, including those thrown here, reaches the
        // caller wrapped in another IOException.
        ArrayList<String> procListArgs = new ArrayList<>();
        procListArgs.add(getWlinkPath());
        procListArgs.addAll(args);
        try {
            ProcessBuilder pb = new ProcessBuilder(procListArgs);
            if (stdout == null) {
                pb.redirectOutput(ProcessBuilder.Redirect.DISCARD); // непрочитанный вывод остановил бы процесс
            }
            if (stderr == null) {
                pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            }
            Process proc = pb.start();
            if (stdout != null) {
                proc.getInputStream().transferTo(stdout);
            }
            if (stderr != null) {
                proc.getErrorStream().transferTo(stderr);
            }
            // waitFor returns after the timeout without stopping the process; the alive check that
            // follows decides the outcome.
            proc.waitFor(timeoutSec, TimeUnit.SECONDS);
            if (proc.isAlive()) {
                proc.destroy();
                throw new IOException(String.join(" ", procListArgs) + " timeout " + timeoutSec + "s");
            }
            int exitValue = proc.exitValue();
            if (exitValue != 0) {
                throw new IOException(String.join(" ", procListArgs) + " bad exitCode: " + exitValue);
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    public void flash(InputStream is, Consumer<String> lg) throws IOException {
        Consumer<String> log = lg == null ? s -> {
        } : lg;
        // Updates firmware over the serial link. A device that is not in bootloader is only told
        // to enter it, and the method returns, so the caller must run it again. Otherwise the
        // image's hardware range is checked against the device's hardware version, the MD5 is
        // announced, blocks are sent one by one each awaiting OK, and EndFlashing is awaited up to
        // 10 s. Failures after the start are logged, not thrown.
        log.accept("Считывание состояния");
        StateMsg state = readState();
        if (!state.isBootload()) {
            log.accept("Считыватель не в буте. Переход в бут...");
            try {
                usbInterface.send(new ToBootloadMsg());
            } catch (IOException ex) {
                throw new IOException("Ошибка перехода в бут");
            }
            log.accept("Прошивка не выполнена. Перезапусть в буте");
            return;
        }

        log.accept("Считывание прошивки...");
        FirmwareParser fp = new FirmwareParser(is.readAllBytes());

        log.accept("Считывание версии");
        VersMsg vers = readVers();
        long hwVers = OnlineFirmware.getHwVersionNum(vers.getHwVers());
        long minHwVers = fp.getHwMinVersion();
        long maxHwVers = fp.getHwMaxVersion();
        // Versions are compared as numbers, and both range ends are included: a hardware number
        // equal to the minimum or the maximum passes.
        if (hwVers >= minHwVers && hwVers <= maxHwVers) {
            log.accept("Текущая версия: v" + vers.getFwVers());
            log.accept("Версия прошивки: v" + OnlineFirmware.getVersionByNum(fp.getFwVersion()));

            log.accept("Старт прошивки...");
            // The image MD5 is sent as lowercase hex before any block.
            readByRequest(new StartFlashing(toHex(fp.getMd5())), MsgType.OK);
            Base64.Encoder base64 = Base64.getEncoder();
            // Each block is Base64-encoded. A failed block returns false to doForEachBlock, and
            // progress arrives as a percentage.
            fp.doForEachBlock(blk -> {
                try {
                    readByRequest(new WriteFlashMsg(base64.encodeToString(blk)), MsgType.OK);
                } catch (Exception ex) {
                    log.accept("Ошибка очередного блока");
                    return false;
                }
                return true;
            }, f -> log.accept("%.1f%%".formatted(f)));

            log.accept("Проверка...");
            // Uses a direct transaction instead of readByRequest, so a timeout or FAIL is logged
            // rather than thrown.
            Msg resp = usbInterface.transaction(new EndFlashingMsg(), 10000, List.of(MsgType.OK, MsgType.FAIL));
            if (resp == null) {
                log.accept("Ошибка. Ответ о проверке не получен.");
                log.accept("Прошивка не выполнена");
                return;
            }
            if (resp.getType() == MsgType.FAIL) {
                log.accept("Ошибка: " + ((FailMsg) resp).getFailMsg());
                log.accept("Прошивка не выполнена");
                return;
            }
            log.accept("Прошивка успешно выполнена");
            return;
        }
        log.accept("Прошивка не подходит");
        log.accept("Версия железа: v%s".formatted(vers.getHwVers()));
        log.accept("Прошивка для железа: v%s - v%s".formatted(
                OnlineFirmware.getVersionByNum(minHwVers), OnlineFirmware.getVersionByNum(maxHwVers)));
        log.accept("Прошивка не выполнена");
    }

    public void autoFlashBootAndFw(InputStream bootIs, InputStream fwIs, Consumer<String> log) throws IOException {
        // Two-stage flashing: the bootloader goes through wlink, then, after a short pause and up
        // to 15 s of port search, the main firmware goes over serial. If the device found is not
        // in bootloader, flash only requests it and returns.
        wlinkWrite(bootIs, log);
        sleep(500);
        waitInterface(15000, log);
        if (usbInterface == null) {
            throw new IOException("Время ожидания порта истекло");
        }
        log.accept("Найден порт: " + usbInterface.getPortName());
        flash(fwIs, log);
    }

    public void waitInterface(long timeout, Consumer<String> log) throws IOException {
        // Repeats one-second searches until an interface is set or the timeout passes. It returns
        // silently on timeout and leaves usbInterface null, so callers check it. If an interface
        // is already set, it returns at once without searching.
        log.accept("Ожидание устройства " + timeout / 1000 + " сек");
        long startTime = System.currentTimeMillis();
        long curTime = startTime;
        while (usbInterface == null && curTime - startTime < timeout) {
            searchDetInterface(1000);

            curTime = System.currentTimeMillis();
            long remainTime = timeout - (curTime - startTime);
            if (remainTime > 1000) {
                log.accept("Осталось времени: " + remainTime / 1000 + "c");
            }
        }
    }

    public void searchDetInterface(int timeout) throws IOException {
        // The search result goes through setUsbInterface, so the layout cache is dropped when the
        // port changes.
        setUsbInterface(UsbInterface.search(timeout));
    }

    public boolean recordToBase(
            String serial,
            Consumer<String> log,
            ThreeConsumer<Proto, ScanResultMsg, ConfigFreqCalibMsg> viewResult,
            Function<String, Boolean> userRequest) throws IOException {
        // Takes a reference scan, writes the serial number and appends one CSV line to the
        // database file. The scan runs under the scan configuration, and the configuration read
        // first is written back after the serial. A previous record with the device's stored MD5
        // serial is removed first. If the file is missing it is cloned with git or created empty.
        // Returns false when the user declines or the database cannot be created.
        if (log == null) {
            log = s -> {
            };
        }

        log.accept("Считывание конфигурации");
        var config = readConfig();
        log.accept("Установка конфигурации для сканирования");
        var calibConfig = getScanConfig(config);
        writeConfig(calibConfig);
        log.accept("Включение сканирования");
        writeScan(true);
        log.accept("Пропуск одного измерения");
        // The first scan is skipped; only the second is stored.
        scanOnce(SCAN_ONCE_CALIB_TIMEOUT);
        log.accept("Измерение");
        var scanResult = scanOnce(SCAN_ONCE_CALIB_TIMEOUT);
        log.accept("Включение сканирования");
        writeScan(false);
        log.accept("Считывание полок диапазонов");
        var configRanges = readConfigRanges();
        log.accept("Проверка серийного по базе");

        String curMd5 = config.getMd5Serial();
        // A blank MD5 skips the database lookup.
        if (!curMd5.isBlank() && DBRecord.isContains(DBRecord.F_MD5_SERIAL, curMd5)) {
            log.accept("Очистка предыдущей записи из базы: " + curMd5);
            DBRecord.removeByField(DBRecord.F_MD5_SERIAL, curMd5);
        }

        log.accept("Запись серийного номера: " + serial);
        writeSerial(serial);
        log.accept("Считывание конфигурации");
        // Read again so the record holds the configuration as it is after the serial was written.
        var serialCfg = readConfig();
        log.accept("Восстановление конфигурации");
        writeConfig(config);
        ConfigFreqCalibMsg freqCalibMsg = null;
        if (config.isSupport(MsgType.CONFIG_FREQ_CALIB)) {
            freqCalibMsg = readConfigFreqCalib();
        }
        if (viewResult != null) {
            viewResult.accept(Proto.byConfig(config), scanResult, freqCalibMsg);
        }
        // viewResult runs before the question so the user can inspect the scan; a null request
        // skips the question.
        if (userRequest != null && !userRequest.apply("Записать в базу?")) {
            log.accept("Пропуск записи в базу");
            return false;
        }

        var record = new DBRecord(serial, serialCfg, configRanges, scanResult, freqCalibMsg);
        final File dbFile = new File(DBRecord.DB_FILE);
        if (dbFile.exists() == false) {
            log.accept("Отсутствует файл БД:" + dbFile.getAbsolutePath());
            log.accept("Создание новой базы...");
            log.accept("Проверка наличия Git в системе...");
            boolean gitExists = DBRecord.checkSystemGit();
            boolean clonedSuccess = false;
            log.accept("Git " + (gitExists ? "присутствует" : "отсутствует"));
            if (gitExists) {
                log.accept("Клонирование актуальной БД...");
                clonedSuccess = DBRecord.cloneDb();
                log.accept(clonedSuccess ? "Склонированно успешно" : "Ошибка клонирования");
            }

            if (clonedSuccess == false) {
                log.accept("Создание пустой БД без Git...");
                if (DBRecord.createEmptyDbWithoutGit() == false) {
                    log.accept("Ошибка создания пустой БД");
                    log.accept("Прерывание записи в БД");
                    return false;
                }
            }
        }
        log.accept("Запись в базу");
        // APPEND with CREATE adds the line at the end and creates the file if it still does not
        // exist.
        Files.writeString(
                Path.of(DBRecord.DB_FILE),
                record.toCsvLine() + "\n",
                StandardOpenOption.APPEND, StandardOpenOption.CREATE);
        log.accept("Успешно");
        return true;
    }

    @TermCmd(desc = "Считать AiPrior")
    public AiPriorMsg readAiPrior() throws IOException {
        return (AiPriorMsg) readByRequest(MsgType.GET_AI_PRIOR, MsgType.AI_PRIOR);
    }

    @TermCmd(desc = "Отправить режим работы ИИ")
    public void writeAiPrior(@TermArg(name = "prior", desc = "Сообщение режима работы ИИ") AiPrior prior)
            throws IOException {
        readByRequest(new AiPriorMsg(prior), MsgType.OK);
    }

    public void fileToExtMem(long offset, String path, Consumer<String> log) throws IOException {
        // Copies a file into external memory in 256-byte writes at increasing offsets, then sends
        // APPLY_EXT_MEM once. Example: 600 bytes give 256 at 0x0, 256 at 0x100 and 88 at 0x200. An
        // empty file sends only the apply request.
        byte[] buf = new byte[256];
        try (FileInputStream fis = new FileInputStream(path)) {
            for (int readed = fis.read(buf); readed > 0; readed = fis.read(buf)) {
                byte[] outBuf;
                // A full buffer is sent as is. A short read is copied into an array of exact
                // length, so no leftover bytes from the previous chunk are sent.
                if (readed == buf.length) {
                    outBuf = buf;
                } else {
                    outBuf = new byte[readed];
                    System.arraycopy(buf, 0, outBuf, 0, readed);
                }
                writeExtMem(offset, outBuf);
                log.accept("Смещение 0x" + Long.toHexString(offset) + " записано");
                offset += readed;
            }
        }
        readByRequest(MsgType.APPLY_EXT_MEM, MsgType.OK);
    }

    private String getWlinkPath() throws IOException {
        if (wlinkPath == null) {
            wlinkPath = wlinkDeploy();
        }
        return wlinkPath;
    }

    private String wlinkDeploy() throws IOException {
        // Extracts the bundled wlink binary for the current OS (the .exe resource on Windows) to a
        // temp file removed when the JVM exits. It marks the file readable and executable where
        // POSIX permissions exist, and checks that it runs with -V. A test run still going after
        // 10 s or exiting non-zero fails the deployment inside an IOException; wlinkPath then
        // stays null, so the next use deploys again.
        boolean isWinUrine = System.getProperty("os.name").contains("Windows");
        InputStream wlinkIs = getClass().getResourceAsStream("/wlink" + (isWinUrine ? ".exe" : ""));
        File fileWlink = File.createTempFile("wlink", isWinUrine ? ".exe" : "");
        fileWlink.deleteOnExit();
        FileOutputStream fileOs = new FileOutputStream(fileWlink);
        wlinkIs.transferTo(fileOs);
        wlinkIs.close();
        fileOs.close();
        try {
            Files.setPosixFilePermissions(Path.of(fileWlink.getAbsolutePath()), Set.of(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.GROUP_READ,
                    PosixFilePermission.OTHERS_READ,
                    PosixFilePermission.OWNER_EXECUTE,
                    PosixFilePermission.GROUP_EXECUTE,
                    PosixFilePermission.OTHERS_EXECUTE));
        } catch (Exception e) {
            System.out.println("POSIX unsupported: " + e.getMessage());
        }
        String path = fileWlink.getAbsolutePath();
        try {
            Process procStatus = new ProcessBuilder(path, "-V").start();
            procStatus.waitFor(10, TimeUnit.SECONDS);
            int exitValue = procStatus.exitValue();
            if (exitValue != 0) {
                throw new IOException("wlink test run result: " + exitValue);
            }
            return path;
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    private void checkRespMsg(Msg resp, Class<? extends Msg> needClass) throws IOException {
        // Checks run in order: null means the wait timed out, and FAIL is caught before the class
        // check, which would otherwise report a FailMsg as a bad class.
        if (resp == null) {
            throw new IOException("Timeout");
        }
        if (resp.getType() == MsgType.FAIL) {
            throw new IOException(((FailMsg) resp).getFailMsg());
        }
        if (needClass.isAssignableFrom(resp.getClass()) == false) {
            throw new IOException("Bad responce class: " + resp.getClass().getSimpleName());
        }
    }

    private void checkUsbInterface() throws IOException {
        if (usbInterface == null) {
            throw new IOException("usbInterface is null");
        }
    }

    private ConfigMsg cloneConfig(ConfigMsg config) {
        // Copies the listed fields into a new ConfigMsg, so getScanConfig can change mode and
        // ranges without touching the saved configuration object.
        return new ConfigMsg(config.isIndLed(),
                config.isIndSnd(),
                config.isIndVibro(),
                config.getIndLedLvl(),
                config.getIndSndLvl(),
                config.getMode(),
                config.isWifiDet(),
                config.isUavDet(),
                config.getAtten(),
                config.getRanges());
    }

    private ConfigMsg getScanConfig(ConfigMsg config) {
        // Shared by calibration and database recording, so both scan under the same settings.
        ConfigMsg scanConfig = cloneConfig(config);
        scanConfig.setMode(DetMode.CONT);
        scanConfig.setRanges(getExtendsFreqRandes(config.getProto()));
        scanConfig.setWifiDet(true);
        scanConfig.setUavDet(true);
        scanConfig.setIndSnd(false);
        return scanConfig;
    }

    private List<FreqMode> getExtendsFreqRandes(Proto proto) {
        // One FreqMode per master mode: its widest range.
        return Arrays.stream(proto.getMasterModes())
                .map(mm -> mm.getMaxRangeFreqMode())
                .toList();
    }

    private void sleep(long ms) {
        // An interrupt ends the pause early without an error.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    public static String toHex(byte[] buf) {
        // Two lowercase hex digits per byte; %02x on a byte prints its unsigned value, for example
        // -1 becomes ff.
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static float[] toPrimitiveFloatArray(Float[] arr) {
        // A null array gives an empty array; null elements become 0.
        if (arr == null) {
            return new float[0];
        }
        float[] result = new float[arr.length];
        for (int i = 0; result.length > i; i++) {
            result[i] = arr[i] == null ? 0 : arr[i];
        }
        return result;
    }


    /**
     * A frequency table expressed relative to its minimum, plus that minimum.
     */
    public record FreqCalibACDC(FreqCalib freqCalib, int dc) {
    }

    @MethodAnnot(desc = "Нормирование уровней частотной калибровки")
    public static FreqCalibACDC getFreqCalibToACDC(
            @ParamAnnot(desc = "Частотная калибровка", name = "freqCalib") FreqCalib freqCalib) {
        // Example: levels 620, 600, 650 give dc 600 and offsets 20, 0, 50. Empty levels give dc 0.
        FreqCalib acCalib = new FreqCalib(freqCalib.getFreqsMHz(), freqCalib.getfLvls());
        int dcLevel = Arrays.stream(acCalib.getfLvls()).min().orElse(0);
        for (int i = 0; i < acCalib.getfLvls().length; i++) {
            acCalib.getfLvls()[i] -= dcLevel;
        }
        return new FreqCalibACDC(acCalib, dcLevel);
    }

    public void calibRangesFromBase(String serial, Consumer<String> log) throws IOException {
        if (log == null) {
            log = s -> {
            };
        }
        // Restores the shelf levels stored for a serial in the database. The levels must match the
        // protocol's master modes one to one and are assigned in sorted master-mode order. An
        // unknown serial or unreadable data only logs and returns; a count mismatch throws.
        log.accept("Калибровка уровней");
        log.accept("Проверка серийного по базе");
        if (DBRecord.isContains(DBRecord.F_MD5_SERIAL, serial) == false) {
            log.accept("Серийный не найден");
            return;
        }
        log.accept("Получение данных из базы");
        int[] lvls;
        try {
            lvls = DBRecord.getRefLvls(serial);
        } catch (RuntimeException e) {
            log.accept("Не удалось считать данные из базы: " + e.getMessage());
            return;
        }
        log.accept("Получение частот");
        ConfigMsg config = readConfig();
        MasterFreqMode[] modes = config.getProto().getMasterModes();
        if (modes == null) {
            log.accept("Ошибка получения частот");
            return;
        }
        if (lvls.length != modes.length) {
            log.accept("Ошибка несовпадения данных");
            throw new IOException("Размер MasterFreqModes не совпадает с данными из базы");
        }
        log.accept("Установка уровней");
        Map<MasterFreqMode, FreqModeSetting> lmap = Arrays.stream(modes)
                .sorted()
                .collect(
                        HashMap::new,
                        (hm, mode) -> {
                            // hm.size() serves as the running index: the i-th sorted mode gets
                            // lvls[i]. This holds because the stream is sequential, so the
                            // combiner is not used.
                            hm.put(mode, new FreqModeSetting(lvls[hm.size()]));
                        },
                        HashMap::putAll
                );
        writeConfigRanges(new ConfigRangesMsg(lmap));
        log.accept("Успешно");
    }

    public void calibFreqFromBase(String serial, Consumer<String> log) throws IOException {
        if (log == null) {
            log = s -> {
            };
        }
        // Loads stored frequency-calibration levels for a serial and lays them over the device's
        // current tables. The frequencies stay as read; levels are taken from one flat list in
        // order, each table consuming as many as it has frequencies. Example: 5 stored levels and
        // two tables of 3 give the first table levels 0..2 and the second levels 3..4 plus a 0;
        // the mismatch of 6 against 5 logs a warning, and the tables are still written.
        log.accept("Калибровка частот");
        log.accept("Проверка серийного по базе");
        if (DBRecord.isContains(DBRecord.F_MD5_SERIAL, serial) == false) {
            log.accept("Серийный не найден");
            return;
        }
        log.accept("Получение данных из базы");
        int[] freqLvls;
        try {
            freqLvls = DBRecord.getFreqLvls(serial);
        } catch (RuntimeException e) {
            log.accept("Не удалось считать данные из базы: " + e.getMessage());
            return;
        }
        log.accept("Получение частот");
        ConfigFreqCalibMsg calibMsg = readConfigFreqCalib();
        if (calibMsg == null) {
            log.accept("Ошибка получения частот");
            return;
        }
        log.accept("Установка коэффициентов");
        // Tables are filled in the iteration order of the returned map's values.
        List<FreqCalib> freqCalib = calibMsg.getFreqModesCalib().values().stream().toList();

        int i = 0;
        for (FreqCalib fc : freqCalib) {
            int len = fc.getFreqsMHz().length;
            int[] lvls = new int[len];
            if (i < freqLvls.length) { // в базе может быть меньше уровней, чем частот
                System.arraycopy(freqLvls, i, lvls, 0, Math.min(len, freqLvls.length - i));
            }
            i += len;
            fc.setfLvls(lvls);
        }
        if (i != freqLvls.length) {
            log.accept("ВНИМАНИЕ! Несовпадения данных!");
            log.accept("Количество частот и коэффициентов из базы не совпадает");
        }
        writeConfigFreqCalib(calibMsg);
        log.accept("Успешно");
    }

    @TermCmd(desc = "Считать EwHardware")
    public EwHardwareMsg readEwHardware() throws IOException {
        return (EwHardwareMsg) readByRequest(MsgType.GET_EW_HARDWARE, MsgType.EW_HARDWARE);
    }

    @TermCmd(desc = "Считать ConfigEw")
    public ConfigEwMsg readConfigEw() throws IOException {
        return (ConfigEwMsg) readByRequest(MsgType.GET_CONFIG_EW, MsgType.CONFIG_EW);
    }

    @TermCmd(desc = "Отправить ConfigEw")
    public void writeConfigEw(@TermArg(name = "configEwMsg", desc = "Сообщение со списком целей") ConfigEwMsg configEwMsg)
            throws IOException {
        readByRequest(configEwMsg, MsgType.OK);
    }

    @TermCmd(desc = "Отправить SwitchEwOutputMsg")
    public void switchEwOutput(@TermArg(name = "switchEwOutputMsg", desc = "Сообщение для управления выходами РЭБ") SwitchEwOutputMsg switchEwOutputMsg)
            throws IOException {
        readByRequest(switchEwOutputMsg, MsgType.OK);
    }

    @TermCmd(desc = "Считать ослабления по частотам")
    public FreqRangeAttenMsg readFreqRangeAtten() throws IOException {
        return (FreqRangeAttenMsg) readByRequest(MsgType.GET_FREQ_RANGE_ATTEN, MsgType.FREQ_RANGE_ATTEN);
    }

    @TermCmd(desc = "Отправить ослабление по частотам")
    public void writeFreqRangeAtten(@TermArg(name = "freqRangeAttenMsg", desc = "Сообщение с ослаблением по частотам") FreqRangeAttenMsg freqRangeAttenMsg)
            throws IOException {
        readByRequest(freqRangeAttenMsg, MsgType.OK);
    }

    public void forEachLogRecord(Consumer<ScanResultMsg> logConsumer, Consumer<String> log) throws IOException {
        // Reads from record 0 until the device returns an empty record.
        forStartStopLogRecord(0, Integer.MAX_VALUE, logConsumer, log);
    }

    public void forStartStopLogRecord(int start, int stop, Consumer<ScanResultMsg> logConsumer, Consumer<String> log)
            throws IOException {
        // Reads log records by index from start to stop inclusive, or until the device returns an
        // empty record. Each record is Base64 binary decoded into a scan. Unparsable or empty
        // records are logged and skipped without ending the loop. A final null tells the consumer
        // the reading is over. Example: start 0 and stop 2 read indexes 0, 1 and 2.
        checkUsbInterface();
        int i = Math.max(start, 0);
        log.accept("Запущено чтение логов");
        do {
            // i is advanced here, so the messages below use i - 1 for the current index; i itself
            // is the count read so far when start is 0.
            LogRecordMsg logMsg = (LogRecordMsg) readByRequest(new GetLogRecordMsg(i++), MsgType.LOG_RECORD);
            if (logMsg.getB64Record().isEmpty()) {
                break;
            }
            byte[] decoded = b64Dec.decode(logMsg.getB64Record());
            ScanResultMsg scan = ScanResultMsg.fromBinaryFormat(decoded);
            if (scan == null || scan.getFreqs().isEmpty()) {
                log.accept("Ошибка парсинга записи: " + (i - 1));
                log.accept("Данные записи:");
                log.accept(logMsg.getB64Record());
                continue;
            }
            logConsumer.accept(scan);
            log.accept("Прочитано " + i + " записей");

        } while (i <= stop);
        logConsumer.accept(null);
        log.accept("Чтение логов завершено");
    }

    @TermCmd(desc = "Считать ConfigA7Msg и записать isVoice")
    public boolean readAndWriteA7Voice(@TermArg(name = "isVoice", desc = "Записываемый isVoice") boolean isVoice)
            throws IOException {
        // Returns the value before the change. An unsupported protocol returns false without
        // writing, and an unchanged value skips the write.
        Proto proto = Proto.byConfig(readConfig());
        if (proto.supported(MsgType.CONFIG_A7) == false) {
            return false;
        }
        var confA7 = readConfigA7();
        boolean curVoice = confA7.isVoiceEn();
        if (curVoice == isVoice) {
            return curVoice;
        }
        confA7.setVoiceEn(isVoice);
        writeConfigA7(confA7);
        return curVoice;
    }

    @TermCmd(desc = "Очистить лог на устройстве")
    public void clearLog() throws IOException {
        // Clearing the log gets a longer 15 s wait.
        readByRequest(new ClearLogMsg(), MsgType.OK, 15000);
    }

    @TermCmd(desc = "Считать обнаруживаемые типы с устройства")
    public SigTypesMsg readSigTypes() throws IOException {
        return (SigTypesMsg) readByRequest(MsgType.GET_SIG_TYPES, MsgType.SIG_TYPES);
    }

    @TermCmd(desc = "Отправить типы сигналов для обнаружения")
    public void writeSigTypes(@TermArg(name = "sigTypes", desc = "Типы сигналов для обнаружения") SigType... sigTypes)
            throws IOException {
        readByRequest(new SigTypesMsg(Arrays.asList(sigTypes)), MsgType.OK);
    }


    public static Map<Class, Function> getArgParsers() {
        // Builds a string-to-object parser for each message type that appears as a parameter of
        // Detector's public methods. Msg itself is parsed with Msg.parseMsg; direct subclasses of
        // Msg are read from JSON with Gson. The keys are found by reflection, so adding such a
        // parameter to a public method adds a parser.
        Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();
        Map<Class, Function> result = new HashMap<>();
        List<Class> req = new ArrayList<>();
        Arrays.stream(Detector.class.getMethods())
                .forEach(m -> {
                    Arrays.stream(m.getParameterTypes()).forEach(par -> {
                        if ((req.contains(par) == false) && par == Msg.class || par.getSuperclass() == Msg.class) {
                            req.add(par);
                        }
                    });
                });
        req.forEach(cl -> result.put(cl, str -> cl == Msg.class ? Msg.parseMsg((String) str) : gson.fromJson((String) str, cl)));
        return result;
    }

    public void search(int timeoutMs) throws IOException {
        searchDetInterface(timeoutMs);
    }

    public void close() throws IOException {
        // Drops the layout cache, then closes the link if one exists. The field keeps the closed
        // interface, which isReady reports as not ready.
        flexDiap = null;
        if (usbInterface == null) {
            return;
        }
        usbInterface.close();
    }

    public boolean isReady() {
        // Ready means an interface is set and not closed.
        return !(usbInterface == null || usbInterface.isClosed());
    }

    public boolean openDev(Consumer<String> log) throws IOException {
        // Up to three searches of 10 s each, stopping as soon as a device is ready; the log shows
        // the attempts left (2, 1, 0).
        int att = 3;
        while (att-- > 0 && !isReady()) {
            log.accept("Поиск устройства. Попытка " + att);
            this.search(10000);
        }
        if (isReady()) {
            log.accept("Найдено устройство: " + usbInterface.getPortName());
        }
        return isReady();
    }

    public static List<String> getMasterModeNames(MasterFreqMode[] mModes) {
        return Arrays.stream(mModes).map(MasterFreqMode::getViewName).toList();
    }

    public static long epoch() {
        // Current Unix time in whole seconds.
        return System.currentTimeMillis() / 1000L;
    }

    public static long getVersNum(String version) {
        // Uses the hardware version parser for any version string.
        return OnlineFirmware.getHwVersionNum(version);
    }

    public static boolean isEarlierVers(String earlyVers, String laterVers) {
        // True only when the first version's number is strictly lower; equal versions give false.
        return getVersNum(earlyVers) < getVersNum(laterVers);
    }

    public boolean openWlink(Consumer<String> log) throws IOException {
        // Probes the wlink tool up to 30 times with a 1 s status call, pausing 1 s after each
        // failure, and echoes the tool's output to standard output. Returns whether any probe
        // succeeded. The first probe also extracts the executable.
        boolean result = false;
        int att = 30;
        while (att-- > 0) {
            log.accept("Поиск wlink. Попытка " + att);
            try {
                this.wlinkDo(List.of("status"), 1, System.out, System.out);
                result = true;
                break;
            } catch (Exception ex) {
                this.sleep(1000);
            }
        }
        return result;
    }

    public List<FreqDiapBool> readMeasFreqs(Proto proto) throws IOException {
        // Protocols without MEAS_FREQS have no per-band switches, so every configured range is
        // reported as enabled.
        if (proto.supported(MsgType.MEAS_FREQS) == false) {
            ConfigMsg config = readConfig();
            return config.getRanges().stream()
                    .map(range -> new FreqDiapBool(range.getMinFreq(), range.getMaxFreq(), true))
                    .collect(Collectors.toList());
        } else {
            MeasFreqsMsg responce = (MeasFreqsMsg) readByRequest(new GetMeasFreqsMsg(), MsgType.MEAS_FREQS);
            return responce.getDiaps();
        }
    }

    public LinearFreqCalibMsg readLinearCalib() throws IOException {
        return (LinearFreqCalibMsg) readByRequest(new GetLinearFreqCalibMsg(), MsgType.LINEAR_FREQ_CALIB);
    }

    public void writeLinearCalib(LinearFreqCalibMsg linearCalib) throws IOException {
        this.readByRequest(linearCalib, MsgType.OK);
    }

    public LinearFreqAttenMsg readLinearAtten() throws IOException {
        return (LinearFreqAttenMsg) readByRequest(new GetLinearFreqAttenMsg(), MsgType.LINEAR_FREQ_ATTEN);
    }

    public void writeLinearAtten(LinearFreqAttenMsg linearAtten) throws IOException {
        this.readByRequest(linearAtten, MsgType.OK);
    }

    public DiapBoundsMsg readDiapBounds() throws IOException {
        return (DiapBoundsMsg) readByRequest(new GetDiapBoundsMsg(), MsgType.DIAP_BOUNDS);
    }

    public Optional<DiapBoundsMsg> readOptDiapBounds() {
        // IO failures, including timeouts and FAIL replies, are logged and give an empty Optional
        // instead of an exception.
        try {
            return Optional.of((DiapBoundsMsg) readByRequest(new GetDiapBoundsMsg(), MsgType.DIAP_BOUNDS));
        } catch (IOException ex) {
            log.warn("Cant read diapbounds", ex);
        }
        return Optional.empty();
    }

    public void writeDiapBounds(DiapBoundsMsg diaps) throws IOException {
        this.readByRequest(diaps, MsgType.OK);
    }

    /**
     * Frequency-band view of one protocol. Protocols without DIAP_BOUNDS (oldRanges) use fixed
     * master-mode ranges and switch bands by rewriting the config's range list. Newer ones split
     * the protocol's whole span at bounds supplied by the device and switch bands with MEAS_FREQS
     * messages. optBounds caches the bounds, and Detector's listener replaces it when the device
     * reports new ones.
     */
    public static class FlexDiap {
        /**
         * Largest number of band switches sent in one message.
         */
        public static final int MAX_FREQ_DIAP_BY_MSG = 16;
        Detector det;
        Proto proto;
        boolean oldRanges;
        Optional<List<Float>> optBounds;

        public FlexDiap(Detector det, Proto proto, Optional<List<Float>> optBounds) {
            this.det = det;
            this.proto = proto;
            this.oldRanges = !proto.supported(MsgType.DIAP_BOUNDS);
            this.optBounds = optBounds;
        }

        /**
         * Получить диапазоны, которые задействованы для работы
         */
        public List<FreqDiap> readRanges() throws IOException {
            // Old protocols ignore bounds; newer ones use the cached bounds, or read them when
            // none are cached.
            if (oldRanges) {
                return getRanges(proto, Optional.empty());
            } else {
                Optional<List<Float>> bounds = readOrCachedDiapBounds();
                return getRanges(proto, bounds);
            }
        }

        /**
         * Записать список включения диапазонов, для работы
         */
        public void writeSwitchRanges(List<FreqDiapBool> switchRanges, Optional<ConfigMsg> currentConfig)
                throws IOException {
            if (oldRanges) {
                // Uses the caller's config when one is given, else reads one; any read failure
                // becomes null and then an IOException.
                ConfigMsg config = currentConfig.orElseGet(() -> {
                    try {
                        return (ConfigMsg) det.readByRequest(new GetConfigMsg(), MsgType.CONFIG);
                    } catch (Exception ex) {
                        return null;
                    }
                });
                if (config == null) {
                    throw new IOException("Не удалось считать конфигурацию");
                }

                // Only the range list changes; the rest of the config is written back as read.
                List<FreqMode> newRanges = updateModesListByFreqDiaps(switchRanges, config.getRanges(), config.getProto());
                config.setRanges(newRanges);
                det.writeConfig(config);
            } else {
                // Switches are sent in batches of up to 16, each waiting for OK; a failed batch
                // throws and the remaining batches are not sent.
                List<List<FreqDiapBool>> byMsgs = splitByMsg(switchRanges, MAX_FREQ_DIAP_BY_MSG);
                for (List<FreqDiapBool> subListByMsg : byMsgs) {
                    det.readByRequest(new MeasFreqsMsg(subListByMsg), MsgType.OK);
                }
            }
        }

        public List<FreqDiap> readMeasRanges() throws IOException {
            return det.readMeasFreqs(proto).stream().map(frb -> frb.freqDiap()).collect(Collectors.toList());
        }

        /**
         * Получить все диапазоны, как сумму поддиапазонов
         */
        public List<FreqDiap> getStdExtSubRanges(FreqDiap diap) {
            if (oldRanges) {
                Optional<MasterFreqMode> mmode = getMasterModeByDiap(diap);
                if (mmode.isEmpty()) {
                    return List.of(diap, diap);
                }
                return Arrays.stream(mmode.get().getModes())
                        .map(fm -> new FreqDiap(fm.getMinFreq(), fm.getMaxFreq()))
                        .collect(Collectors.toList());
            } else {
                // With bounds-based layouts, a band has no sub-ranges and stands alone.
                return List.of(diap);
            }
        }

        /**
         * Получить все диапазоны
         */
        public static List<FreqDiap> getRanges(Proto proto, Optional<List<Float>> optBounds) {
            // Without bounds, there is one band per master mode: its widest range. With bounds, n
            // bounds give n+1 consecutive bands over the protocol's span, each ending delta below
            // the next bound. Example: span 100..500, bounds 200 and 300, delta 1 gives 100..199,
            // 200..299 and 300..500.
            if (optBounds.isEmpty()) {
                return Arrays.stream(proto.getMasterModes()).map(MasterFreqMode::getMaxRangeFreqMode)
                        .map(range -> new FreqDiap(range.getMinFreq(), range.getMaxFreq())).collect(Collectors.toList());
            } else {
                List<Float> bounds = optBounds.get();
                FreqDiap allRange = proto.getFreqDiap();
                // The AtomicReference lets the lambda carry the previous bound: getAndSet returns
                // the start of the current band and stores the start of the next one.
                AtomicReference<Float> startBound = new AtomicReference<>(allRange.getMin());
                ArrayList<FreqDiap> result = new ArrayList<>(bounds.size() + 1);
                float delta = proto.getDeltaFreqMHz();
                bounds.forEach(f -> result.add(new FreqDiap(startBound.getAndSet(f), f - delta)));
                result.add(new FreqDiap(startBound.get(), allRange.getMax()));
                return result;
            }
        }

        public Optional<FreqMode> getModeByDiap(FreqDiap diap) {
            return getModeByDiap(diap, proto);
        }

        public Optional<MasterFreqMode> getMasterModeByDiap(FreqDiap diap) {
            return getMasterFreqMode(diap, proto);
        }

        public static Optional<FreqMode> getModeByDiap(FreqDiap diap, Proto proto) {
            // Exact float equality on both ends; a band that differs slightly from a mode's limits
            // finds nothing.
            return Arrays.stream(proto.getFreqModes())
                    .filter(fm -> fm.getMinFreq() == diap.getMin() && fm.getMaxFreq() == diap.getMax()).findAny();
        }

        public static Optional<MasterFreqMode> getMasterFreqMode(FreqDiap diap, Proto proto) {
            // Finds the master mode that holds the matching FreqMode, comparing modes by identity.
            Optional<FreqMode> optMode = getModeByDiap(diap, proto);
            if (optMode.isEmpty()) {
                return Optional.empty();
            }
            FreqMode fmode = optMode.get();
            for (MasterFreqMode mm : proto.getMasterModes()) {
                for (FreqMode fm : mm.getModes()) {
                    if (fmode == fm) {
                        return Optional.of(mm);
                    }
                }
            }
            return Optional.empty();
        }

        public Optional<List<Float>> getOptBounds() {
            return optBounds;
        }

        public void setOptBounds(Optional<List<Float>> optBounds) {
            this.optBounds = optBounds;
        }

        protected static List<FreqMode> updateModesListByFreqDiaps(List<FreqDiapBool> switchRanges,
                List<FreqMode> currentModes, Proto proto) {
            // Applies band switches to a copy of the current range list; switches whose band
            // matches no FreqMode exactly are ignored. Switching on a band that is not yet active
            // first removes every mode of the master modes that contain it, so each such master
            // mode is left with only this mode; switching a band off removes it. Example: active
            // [A1] and A2 of the same master mode switched on give [A2].
            ArrayList<FreqMode> newRanges = new ArrayList<>(currentModes);
            switchRanges.stream().map(diap -> Map.entry(diap, getModeByDiap(diap.freqDiap(), proto)))
                    .filter(e -> e.getValue().isPresent()).forEach(e -> {
                        FreqMode mode = e.getValue().get();
                        boolean diapSwitchOn = e.getKey().isVal();
                        if (diapSwitchOn && !newRanges.contains(mode)) {
                            Arrays.stream(proto.getMasterModes()).filter(mm -> {
                                // filter that contains mode
                                for (FreqMode fm : mm.getModes()) {
                                    if (fm == mode) {
                                        return true;
                                    }
                                }
                                return false;
                            }).forEach(mm -> {
                                // remove all ranges
                                for (FreqMode fm : mm.getModes()) {
                                    newRanges.remove(fm);
                                }
                            });
                            newRanges.add(mode);
                        } else {
                            newRanges.remove(mode);
                        }
                    });
            return newRanges;
        }

        protected static <T> List<List<T>> splitByMsg(List<T> longList, int maxCount) {
            // Cuts the list into consecutive chunks of at most maxCount, for example 35 items with
            // 16 give 16, 16 and 3. The chunks are subList views of the input, so the input must
            // not change while they are in use. An empty list gives no chunks.
            int size = longList.size();
            ArrayList<List<T>> result = new ArrayList<>(size / maxCount + 1);
            for (int i = 0; i < size; i += maxCount) {
                result.add(longList.subList(i, Math.min(size, i + maxCount)));
            }
            return result;
        }

        protected Optional<List<Float>> readOrCachedDiapBounds() throws IOException {
            // Returns the cached bounds when present; otherwise reads them from the device without
            // storing them in optBounds.
            return optBounds.isEmpty()
                    ? Optional.of(((DiapBoundsMsg) det.readByRequest(new GetDiapBoundsMsg(), MsgType.DIAP_BOUNDS))
                            .getBounds())
                    : optBounds;
        }

        public static List<Float> getLinearFreqs(Collection<FreqDiap> fDiaps) {
            // Sorts bands by lower edge and flattens them into edge pairs, for example 300..400
            // and 100..200 give 100, 200, 300, 400.
            return fDiaps.stream().sorted((f1, f2) -> Float.compare(f1.getMin(), f2.getMin()))
                    .flatMap(fd -> {
                        return Stream.of(fd.getMin(), fd.getMax());
                    }).collect(Collectors.toList());
        }
    }
}
