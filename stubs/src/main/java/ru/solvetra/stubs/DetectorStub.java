package ru.solvetra.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ixsatia.uavconfdetpojo.EwOutput;
import ru.ixsatia.uavconfdetpojo.FreqCalib;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.FreqMode;
import ru.ixsatia.uavconfdetpojo.FreqModeSetting;
import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.Util;
import ru.ixsatia.uavconfdetpojo.msg.AiDataMsg;
import ru.ixsatia.uavconfdetpojo.msg.AiModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.Defaults;
import ru.ixsatia.uavconfdetpojo.msg.DiapBoundsMsg;
import ru.ixsatia.uavconfdetpojo.msg.EwHardwareMsg;
import ru.ixsatia.uavconfdetpojo.msg.FailMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLogRecordMsg;
import ru.ixsatia.uavconfdetpojo.msg.LogRecordMsg;
import ru.ixsatia.uavconfdetpojo.msg.MaskResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.MeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.OkMsg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.ScanMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.SdrDataMsg;
import ru.ixsatia.uavconfdetpojo.msg.SdrModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;
import ru.ixsatia.uavconfdetpojo.msg.StateMsg;
import ru.ixsatia.uavconfdetpojo.msg.WriteExtMemoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.SetFactoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.StartFlashing;
import ru.ixsatia.uavconfdetpojo.msg.firm.VersMsg;

/**
 * ЗАГЛУШКА: программная замена (stand-in) аппаратного детектора Alissum, которого нет на машинах разработки.
 * <p>
 * Говорит JSON-протоколом устройства (сообщения пакета ru.ixsatia.uavconfdetpojo.msg) через последовательный
 * порт (поток ввода/вывода, например pty) или через TCP на loopback. Ответы вычисляются из присланного:
 * хранит настройки, отвечает на GET-запросы сохраненным, ведет лог сканов, загрузчик, прошивку и внешнюю память.
 * После SCAN true раз в секунду шлет SCAN_RESULT по частотам настроенных диапазонов: шум у пола и
 * сигнал дрона, который держится на одной частоте несколько сканов. Это не модель радиотракта.
 * <p>
 * Запуск: {@code java -jar stubs-1.0.0-all.jar [--proto NAME] [--tcp PORT] [--tty PATH]}
 */
public class DetectorStub implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(DetectorStub.class.getSimpleName());
    public static final Proto DEFAULT_PROTO = Proto.A8DEEFREES;
    /** Серийный номер, md5 которого лежит в начальной конфигурации */
    public static final String SERIAL = "00000001";
    public static final String HW_VERS = "4.0";
    public static final String BOOT_VERS = "1.0";
    public static final String FW_VERS = "4.2";
    private static final int MAX_SCAN_FREQS = 200;
    private static final int QUIET_TIMEOUT_MS = 5000;
    private static final int RSSI_MIN = -105;
    private static final int RSSI_MAX = -75;
    private static final int RSSI_FLOOR = -100;
    private static final int SDR_ZERO = 2048;
    private static final int AI_DATA_LEN = 64;

    /** запрос GET_X -> тип хранимой настройки X (обратная MsgType.getRequestMsg) */
    private static final Map<MsgType, MsgType> SETTING_BY_REQUEST = new EnumMap<>(MsgType.class);

    static {
        for (MsgType t : MsgType.values()) {
            Msg req = t.getRequestMsg();
            if (req != null) {
                SETTING_BY_REQUEST.put(req.getType(), t);
            }
        }
    }

    final Proto proto;
    final Gson gson = new Gson();
    final Random rnd = new Random();
    final Map<MsgType, Msg> settings = new EnumMap<>(MsgType.class);
    final List<String> scanLog = new ArrayList<>();
    final TreeMap<Long, byte[]> extMem = new TreeMap<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    final List<Closeable> servers = new CopyOnWriteArrayList<>();
    final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-ticker");
        t.setDaemon(true);
        return t;
    });
    final CountDownLatch closedLatch = new CountDownLatch(1);

    boolean bootload = false;
    boolean mask = false;
    String flashMd5 = null;
    ByteArrayOutputStream flashData = null;
    long lastEpoch = 0;
    Float droneFreq = null;
    SigType droneType = SigType.FPV;
    int droneRssi = -80;
    int droneScansLeft = 0;
    int pauseScans = 2;
    volatile boolean closed = false;

    public DetectorStub(Proto proto) {
        this.proto = proto;
        for (Msg m : Defaults.getDefaultsMsg(proto)) {
            settings.put(m.getType(), m);
        }
        ConfigMsg config = ConfigMsg.getDefault(proto);
        config.setMd5Serial(md5Hex(SERIAL));
        config.setHwVers(HW_VERS);
        config.setBootVers(BOOT_VERS);
        config.setFwVers(FW_VERS);
        settings.put(MsgType.CONFIG, config);
        // что читает клиент при подключении, а заводские настройки не содержат
        initSetting(MsgType.EW_HARDWARE, () -> new EwHardwareMsg(List.of(new EwOutput(0, "out0", "Реле 1", List.of()))));
        initSetting(MsgType.CONFIG_EW, ConfigEwMsg::new);
        initSetting(MsgType.CONFIG_RANGES, () -> {
            Map<MasterFreqMode, FreqModeSetting> cfgRanges = new EnumMap<>(MasterFreqMode.class);
            for (MasterFreqMode mm : proto.getMasterModes()) {
                cfgRanges.put(mm, new FreqModeSetting(700));
            }
            return new ConfigRangesMsg(cfgRanges);
        });
        initSetting(MsgType.CONFIG_FREQ_CALIB, () -> {
            Map<MasterFreqMode, FreqCalib> calib = new EnumMap<>(MasterFreqMode.class);
            for (MasterFreqMode mm : proto.getMasterModes()) {
                calib.put(mm, new FreqCalib(new float[0], new int[0]));
            }
            return new ConfigFreqCalibMsg(calib);
        });
        initSetting(MsgType.MEAS_FREQS, () -> new MeasFreqsMsg(new ArrayList<>(List.of(
                new FreqDiapBool(proto.getFreqDiap().getMin(), proto.getFreqDiap().getMax(), true)))));
        initSetting(MsgType.DIAP_BOUNDS, () -> new DiapBoundsMsg(new ArrayList<>()));
        ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    private void initSetting(MsgType type, Supplier<Msg> init) {
        if (proto.supported(type) && !settings.containsKey(type)) {
            settings.put(type, init.get());
        }
    }

    /**
     * Обслуживать TCP на 127.0.0.1 (каждое подключение - отдельный сеанс с общим состоянием устройства)
     *
     * @param port порт, 0 - любой свободный
     * @return занятый порт
     */
    public int serveTcp(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        servers.add(server);
        Thread acceptThread = new Thread(() -> {
            while (!closed && !server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread sessionThread = new Thread(() -> {
                        try (socket) {
                            serve(socket.getInputStream(), socket.getOutputStream(), false);
                        } catch (IOException ex) {
                            log.debug("tcp session: {}", ex.getMessage());
                        }
                    }, "stub-tcp-" + socket.getPort());
                    sessionThread.setDaemon(true);
                    sessionThread.start();
                } catch (IOException ex) {
                    if (!server.isClosed()) {
                        log.warn("accept: {}", ex.getMessage());
                    }
                }
            }
        }, "stub-tcp-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server.getLocalPort();
    }

    /**
     * Обслуживать последовательную линию: читает запросы из in, отвечает в out. Возвращается по концу потока,
     * ошибке чтения или close(). Закрытие порта клиентом на линии не видно, поэтому сканы и данные ИИ
     * прекращаются, когда клиент молчит дольше QUIET_TIMEOUT_MS.
     */
    public void serve(InputStream in, OutputStream out) {
        serve(in, out, true);
    }

    void serve(InputStream in, OutputStream out, boolean stopWhenQuiet) {
        Session session = new Session(out, in, stopWhenQuiet);
        sessions.add(session);
        try {
            InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonReader jr = newJsonReader(reader);
            while (!closed) {
                JsonObject json;
                try {
                    JsonToken token = jr.peek();
                    if (token == JsonToken.END_DOCUMENT) {
                        break;
                    }
                    if (token != JsonToken.BEGIN_OBJECT) {
                        jr.skipValue();
                        continue;
                    }
                    json = JsonParser.parseReader(jr).getAsJsonObject();
                } catch (MalformedJsonException | JsonParseException | IllegalStateException ex) {
                    log.warn("bad input: {}", ex.getMessage());
                    jr = newJsonReader(reader);
                    continue;
                }
                handle(session, json);
            }
        } catch (IOException ex) {
            if (!closed) {
                log.debug("serial session: {}", ex.getMessage());
            }
        } finally {
            sessions.remove(session);
        }
    }

    private static JsonReader newJsonReader(InputStreamReader reader) {
        JsonReader jr = new JsonReader(reader);
        jr.setStrictness(Strictness.LENIENT);
        return jr;
    }

    void handle(Session session, JsonObject json) throws IOException {
        Msg msg;
        try {
            msg = Msg.parseMsg(json.toString());
        } catch (RuntimeException ex) {
            log.warn("unknown message: {}", json);
            return;
        }
        if (msg == null || msg.getType() == null) {
            log.warn("unknown message: {}", json);
            return;
        }
        session.lastRequestMs = System.currentTimeMillis();
        session.deviceId = msg.getDeviceId();
        Msg reply = reply(session, msg, json);
        if (reply != null) {
            session.send(reply);
        }
        if (msg.getType() == MsgType.SHUTDOWN) {
            close();
        }
    }

    /**
     * Ответ устройства на сообщение (null - без ответа)
     */
    synchronized Msg reply(Session session, Msg msg, JsonObject json) {
        MsgType type = msg.getType();
        if (!proto.supported(type)) {
            return new FailMsg(type, "unsupported");
        }
        switch (type) {
            case GET_STATE: {
                StateMsg state = new StateMsg(100, bootload);
                state.setMask(mask);
                return state;
            }
            case GET_VERS: {
                ConfigMsg config = (ConfigMsg) settings.get(MsgType.CONFIG);
                return new VersMsg(config.getHwVers(), config.getFwVers(), config.getBootVers());
            }
            case SCAN:
                session.scanning = ((ScanMsg) msg).isScan();
                return new OkMsg(type);
            case SET_MASK:
                mask = !mask;
                return new MaskResultMsg(mask);
            case SET_FACTORY:
                ((ConfigMsg) settings.get(MsgType.CONFIG)).setMd5Serial(md5Hex(((SetFactoryMsg) msg).getSerial()));
                return new OkMsg(type);
            case TO_BOOTLOAD:
                bootload = true;
                return new OkMsg(type);
            case START_FLASHING:
                if (!bootload) {
                    return new FailMsg(type, "not in bootloader");
                }
                flashMd5 = ((StartFlashing) msg).getMd5File();
                flashData = new ByteArrayOutputStream();
                return new OkMsg(type);
            case WRITE_FLASH:
                if (flashData == null) {
                    return new FailMsg(type, "flashing not started");
                }
                flashData.writeBytes(Base64.getDecoder().decode(json.get("b64Buffer").getAsString()));
                return new OkMsg(type);
            case END_FLASHING: {
                if (flashData == null) {
                    return new FailMsg(type, "flashing not started");
                }
                String md5 = Util.toHex(md5(flashData.toByteArray()));
                boolean good = md5.equalsIgnoreCase(flashMd5);
                flashData = null;
                flashMd5 = null;
                bootload = false;
                return good ? new OkMsg(type) : new FailMsg(type, "md5 mismatch: " + md5);
            }
            case WRITE_EXT_MEM: {
                WriteExtMemoryMsg wr = (WriteExtMemoryMsg) msg;
                extMem.put(wr.getOffset(), Base64.getDecoder().decode(wr.getData()));
                return new OkMsg(type);
            }
            case GET_LOG_RECORD: {
                int recNum = ((GetLogRecordMsg) msg).getRecNum();
                String rec = recNum >= 0 && recNum < scanLog.size() ? scanLog.get(recNum) : "";
                return new LogRecordMsg(recNum, rec);
            }
            case CLEAR_LOG:
                scanLog.clear();
                return new OkMsg(type);
            case AI_MODE:
                session.aiMode = ((AiModeMsg) msg).isOn() ? (AiModeMsg) msg : null;
                return new OkMsg(type);
            case SDR_MODE: {
                SdrModeMsg sdr = (SdrModeMsg) msg;
                int[] data = new int[Math.max(sdr.getCount(), 0)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = SDR_ZERO + (int) Math.round(rnd.nextGaussian() * 40);
                }
                return new SdrDataMsg(sdr.getFreqMHz(), data);
            }
            case SHUTDOWN:
                return null;
            default:
        }
        MsgType setting = SETTING_BY_REQUEST.get(type);
        if (setting != null) {
            Msg stored = settings.get(setting);
            return stored != null ? stored : new FailMsg(type, "no data");
        }
        if (type.name().startsWith("GET_")) {
            return new FailMsg(type, "no data");
        }
        if (msg instanceof ConfigMsg newConfig) {
            // прото, серийный и версии задает устройство, а не клиент
            ConfigMsg config = (ConfigMsg) settings.get(MsgType.CONFIG);
            newConfig.setProto(proto);
            newConfig.setMd5Serial(config.getMd5Serial());
            newConfig.setHwVers(config.getHwVers());
            newConfig.setBootVers(config.getBootVers());
            newConfig.setFwVers(config.getFwVers());
        }
        if (msg instanceof ConfigFreqCalibMsg newCalib) {
            // калибровка хранится по диапазонам: запись меняет только присланные
            Map<MasterFreqMode, FreqCalib> calib = new EnumMap<>(MasterFreqMode.class);
            calib.putAll(((ConfigFreqCalibMsg) settings.get(type)).getFreqModesCalib());
            calib.putAll(newCalib.getFreqModesCalib());
            newCalib.setFreqModesCalib(calib);
        }
        settings.put(type, msg);
        return new OkMsg(type);
    }

    /** Раз в секунду: сканы и данные ИИ тем сеансам, что их включили и не замолчали */
    void tick() {
        try {
            long now = System.currentTimeMillis();
            boolean anyScanning = false;
            for (Session s : sessions) {
                if (s.stopWhenQuiet && now - s.lastRequestMs > QUIET_TIMEOUT_MS) {
                    s.scanning = false;
                    s.aiMode = null;
                }
                anyScanning |= s.scanning;
            }
            ScanResultMsg scan = anyScanning ? nextScan() : null;
            for (Session s : sessions) {
                try {
                    if (scan != null && s.scanning) {
                        s.send(scan);
                    }
                    AiModeMsg ai = s.aiMode;
                    if (ai != null) {
                        s.send(nextAiData(ai));
                    }
                } catch (IOException ex) {
                    log.debug("push failed: {}", ex.getMessage());
                    s.close();
                }
            }
        } catch (RuntimeException ex) {
            log.error("tick", ex);
        }
    }

    /** Очередной скан (попадает в лог устройства) */
    synchronized ScanResultMsg nextScan() {
        List<Float> grid = scanGrid();
        if (droneFreq != null && (droneScansLeft-- <= 0 || !grid.contains(droneFreq))) {
            droneFreq = null;
            pauseScans = 4 + rnd.nextInt(4);
        }
        List<SigType> droneTypes = droneTypes();
        if (droneFreq == null && pauseScans-- <= 0 && !grid.isEmpty() && !droneTypes.isEmpty()) {
            droneFreq = grid.get(rnd.nextInt(grid.size()));
            droneType = droneTypes.get(rnd.nextInt(droneTypes.size()));
            droneRssi = -84 + rnd.nextInt(7);
            droneScansLeft = 3 + rnd.nextInt(6);
        }
        List<FreqScanResult> freqs = new ArrayList<>(grid.size());
        for (Float f : grid) {
            if (f.equals(droneFreq)) {
                freqs.add(new FreqScanResult(f, clampRssi(droneRssi + rnd.nextInt(3) - 1), true, droneType));
            } else {
                freqs.add(new FreqScanResult(f, clampRssi(RSSI_FLOOR + (int) Math.round(rnd.nextGaussian() * 2)),
                        true, SigType.NONE));
            }
        }
        lastEpoch = Math.max(lastEpoch, System.currentTimeMillis() / 1000);
        ScanResultMsg scan = new ScanResultMsg(freqs, mask, new ArrayList<>(), lastEpoch);
        scanLog.add(Base64.getEncoder().encodeToString(scan.toBinaryFormat(ScanResultMsg.BinFormat.LOG_PACK)));
        return scan;
    }

    /**
     * Неизменная сетка частот настроенных диапазонов (CONFIG.ranges, иначе включенные MEAS_FREQS, иначе весь
     * диапазон прото) с шагом, кратным 10 МГц, не более MAX_SCAN_FREQS точек
     */
    List<Float> scanGrid() {
        List<FreqDiap> diaps = new ArrayList<>();
        ConfigMsg config = (ConfigMsg) settings.get(MsgType.CONFIG);
        if (config.getRanges() != null) {
            for (FreqMode fm : config.getRanges()) {
                if (fm != null && fm.getMaxFreq() > 0) {
                    diaps.add(new FreqDiap(fm.getMinFreq(), fm.getMaxFreq()));
                }
            }
        }
        if (diaps.isEmpty() && settings.get(MsgType.MEAS_FREQS) instanceof MeasFreqsMsg meas
                && meas.getDiaps() != null) {
            meas.getDiaps().stream().filter(FreqDiapBool::isVal).forEach(d -> diaps.add(d.freqDiap()));
        }
        if (diaps.isEmpty()) {
            diaps.add(proto.getFreqDiap());
        }
        FreqDiap all = proto.getFreqDiap();
        int span = (int) (all.getMax() - all.getMin());
        int step = Math.max(10, (span / MAX_SCAN_FREQS / 10 + 1) * 10);
        List<Float> grid = new ArrayList<>();
        for (float f = all.getMin(); f <= all.getMax(); f += step) {
            if (FreqDiap.inAnyDiap(f, diaps)) {
                grid.add(f);
            }
        }
        return grid;
    }

    /** Типы, которые устройство сейчас распознает (SIG_TYPES, иначе все типы прото) */
    List<SigType> droneTypes() {
        List<SigType> types = settings.get(MsgType.SIG_TYPES) instanceof SigTypesMsg st && st.getTypes() != null
                ? st.getTypes() : new ArrayList<>(proto.getSigTypes());
        return types.stream().filter(t -> t != null && t.isDetect()).sorted().toList();
    }

    synchronized AiDataMsg nextAiData(AiModeMsg ai) {
        List<SigType> types = droneTypes();
        SigType type = types.isEmpty() ? SigType.NONE : types.get(rnd.nextInt(types.size()));
        float freq = ai.getFreqMin() + rnd.nextFloat() * Math.max(0, ai.getFreqMax() - ai.getFreqMin());
        int[] data = new int[AI_DATA_LEN];
        for (int i = 0; i < data.length; i++) {
            data[i] = clampRssi(RSSI_FLOOR + (int) Math.round(rnd.nextGaussian() * 2));
        }
        return new AiDataMsg(Math.round(freq), type, 0, data);
    }

    private static int clampRssi(int rssi) {
        return Math.max(RSSI_MIN, Math.min(RSSI_MAX, rssi));
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String md5Hex(String s) {
        return Util.toHex(Util.md5(s));
    }

    /** Только ASCII: прочие символы - \\uXXXX (клиент разбирает поток байт подсчетом скобок) */
    static String toAscii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Ждать закрытия (SHUTDOWN или close()) */
    public void awaitClosed() throws InterruptedException {
        closedLatch.await();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        ticker.shutdownNow();
        for (Closeable c : servers) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
        for (Session s : sessions) {
            s.close();
        }
        closedLatch.countDown();
    }

    /** Сеанс одного клиента: единственный писатель в его поток */
    class Session {
        final OutputStream out;
        final InputStream in;
        final boolean stopWhenQuiet;
        volatile long lastRequestMs = System.currentTimeMillis();
        volatile boolean scanning = false;
        volatile AiModeMsg aiMode = null;
        volatile Integer deviceId = null;

        Session(OutputStream out, InputStream in, boolean stopWhenQuiet) {
            this.out = out;
            this.in = in;
            this.stopWhenQuiet = stopWhenQuiet;
        }

        /** Один объект JSON (компактный, ASCII) - одна запись и flush */
        synchronized void send(Msg msg) throws IOException {
            JsonObject json = gson.toJsonTree(msg).getAsJsonObject();
            json.remove("deviceId");
            if (deviceId != null) {
                json.addProperty("deviceId", deviceId);
            }
            out.write((toAscii(gson.toJson(json)) + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        void close() {
            try {
                in.close();
            } catch (IOException ignore) {
            }
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Proto proto = DEFAULT_PROTO;
        Integer tcpPort = null;
        String tty = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (i + 1 < args.length && arg.equals("--proto")) {
                proto = Proto.valueOf(args[++i]);
            } else if (i + 1 < args.length && arg.equals("--tcp")) {
                tcpPort = Integer.parseInt(args[++i]);
            } else if (i + 1 < args.length && arg.equals("--tty")) {
                tty = args[++i];
            } else {
                tcpPort = null;
                tty = null;
                break;
            }
        }
        if (tcpPort == null && tty == null) {
            System.err.println("Stand-in for the Alissum detector hardware.\n"
                    + "usage: java -jar stubs-1.0.0-all.jar [--proto NAME] [--tcp PORT] [--tty PATH]\n"
                    + "  --proto NAME  device protocol (default " + DEFAULT_PROTO + ")\n"
                    + "  --tcp PORT    serve TCP on 127.0.0.1:PORT (0 = any free port)\n"
                    + "  --tty PATH    serve the serial line PATH (e.g. one end of a socat pty pair)");
            System.exit(2);
        }
        DetectorStub stub = new DetectorStub(proto);
        if (tcpPort != null) {
            int port = stub.serveTcp(tcpPort);
            System.out.println("detector stand-in " + proto + ": tcp 127.0.0.1:" + port);
        }
        if (tty != null) {
            RandomAccessFile line = new RandomAccessFile(tty, "rw");
            FileInputStream in = new FileInputStream(line.getFD());
            FileOutputStream out = new FileOutputStream(line.getFD());
            System.out.println("detector stand-in " + proto + ": tty " + tty);
            Thread ttyThread = new Thread(() -> {
                stub.serve(in, out);
                stub.close();
            }, "stub-tty");
            ttyThread.setDaemon(true);
            ttyThread.start();
        }
        stub.awaitClosed();
    }
}
