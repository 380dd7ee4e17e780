/*
 * Exercises Detector end to end against a DetectorStub for protocol A7EWL served over local TCP,
 * and also through EmulInterface, a Detector without a device for the wlink jobs, and App's
 * terminal commander. Each test opens a fresh stub and Detector and closes both afterwards, so
 * ranges, calibration, log and bootloader state do not carry over between tests. Calibration,
 * flashing, external memory, log and AI data tests check their results by reading the device or
 * output files back. The database tests run git through ProcessBuilder, set DBRecord's URL system
 * property and work in an alissum_db directory of the current working directory.
 */
package ru.solvetra.uavclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ixsatia.uavconfdetpojo.FreqCalib;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.FreqMode;
import ru.ixsatia.uavconfdetpojo.FreqModeSetting;
import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ConfigFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavpojo.misc.OnlineFirmware;
import ru.solvetra.stubs.DetectorStub;

/** Задачи Detector через TcpInterface к заглушке устройства (stubs) и через EmulInterface */
class DetectorTest {

    static final Proto PROTO = Proto.A7EWL; // с частотной калибровкой и логом
    static final MasterFreqMode BAND_1200 = MasterFreqMode.R_1200; // 830..1730 МГц, через 1024

    DetectorStub stub;
    Detector det;
    /**
     * Collects progress messages from callbacks; the thread-safe list lets any thread append to
     * it.
     */
    List<String> log = new CopyOnWriteArrayList<>();
    @TempDir
    Path tmp;

    @BeforeEach
    void open() throws IOException {
        stub = new DetectorStub(PROTO);
        // The Detector connects to whatever port serveTcp returned.
        det = new Detector(new TcpInterface("127.0.0.1", stub.serveTcp(0)));
    }

    @AfterEach
    void close() throws IOException {
        det.close();
        stub.close();
    }

    @Test
    void configStateAndVersionOverEmul() throws IOException {
        Detector emul = new Detector(new EmulInterface());
        try {
            assertFalse(emul.readState().isBootload());
            assertEquals("0.0.0", emul.readVers().getFwVers());
            // Flipping the value the emulator reports and writing it back inside a default A1
            // config proves the write took effect, whatever the starting state.
            boolean uavDet = !emul.readConfig().isUavDet();
            ConfigMsg cfg = ConfigMsg.getDefault(Proto.A1);
            cfg.setUavDet(uavDet);
            emul.writeConfig(cfg);
            assertEquals(uavDet, emul.readConfig().isUavDet());
        } finally {
            emul.close();
        }
    }

    @Test
    void rangesAndFreqCalib() throws IOException {
        Map<MasterFreqMode, FreqModeSetting> lvls = new EnumMap<>(MasterFreqMode.class);
        // Sets the same reference level 680 for every master mode the device reports, then checks
        // that each one was stored.
        det.readConfigRanges().getCfgRanges().keySet().forEach(mm -> lvls.put(mm, new FreqModeSetting(680)));
        det.writeConfigRanges(new ConfigRangesMsg(lvls));
        assertTrue(det.readConfigRanges().getCfgRanges().values().stream().allMatch(s -> s.getRefLvl() == 680));

        // The read-back list equals the written one in the same order.
        det.writeRanges(FreqMode.STD_2400, FreqMode.EXT_1200);
        assertEquals(List.of(FreqMode.STD_2400, FreqMode.EXT_1200), det.readConfig().getRanges());

        // Two points at 900 and 1100 for the 1200 band; clearing that band leaves its entry in
        // place with an empty level array.
        det.writeConfigFreqCalib(new ConfigFreqCalibMsg(Map.of(BAND_1200, new FreqCalib(new float[]{900, 1100}, new int[]{3, 5}))));
        assertArrayEquals(new int[]{3, 5}, det.readConfigFreqCalib().getFreqModesCalib().get(BAND_1200).getfLvls());
        det.clearConfigFreqCalib(new MasterFreqMode[]{BAND_1200});
        assertEquals(0, det.readConfigFreqCalib().getFreqModesCalib().get(BAND_1200).getfLvls().length);
    }

    @Test
    void scanOnceAndSdrData() throws IOException {
        det.writeScan(true);
        // One scan is taken with a limit of 3000 while scanning is on, and scanning is switched
        // off right after.
        ScanResultMsg scan = det.scanOnce(3000);
        det.writeScan(false);
        assertFalse(scan.getFreqs().isEmpty());
        // A request for 64 samples at 1200 must return exactly 64.
        assertEquals(64, det.readSdrData(1200f, 64).getData().length);
    }

    @Test
    void calibByLevelsAndByFreqs() throws IOException {
        ConfigMsg before = det.readConfig();
        // Reference level -100 for every master mode of the protocol, with frequency calibration
        // only for the 1200 band.
        Map<MasterFreqMode, Float> refLvls = Arrays.stream(PROTO.getMasterModes()).collect(Collectors.toMap(m -> m, m -> -100f));
        det.calib("", refLvls, Map.of(BAND_1200, true), log::add);

        FreqCalib freqCalib = det.readConfigFreqCalib().getFreqModesCalib().get(BAND_1200);
        assertTrue(freqCalib.getFreqsMHz().length > 10);
        assertEquals(freqCalib.getFreqsMHz().length, freqCalib.getfLvls().length);
        assertEquals(0, Arrays.stream(freqCalib.getfLvls()).min().getAsInt()); // без постоянной составляющей
        // полки: шум заглушки у -100 дБ при опорном -100 дБ дает базовый уровень 600
        det.readConfigRanges().getCfgRanges().forEach((mm, s) -> {
            if (mm != BAND_1200) {
                // A tolerance of 40 around 600 for every other band; the band name in the message
                // shows which one failed.
                assertEquals(600, s.getRefLvl(), 40, mm.name());
            }
        });
        // The configured ranges after calibration must equal those read before it.
        assertEquals(before.getRanges(), det.readConfig().getRanges());
    }

    @Test
    void calibWithoutRefLvlLeavesDeviceAsItWas() throws IOException {
        // A known calibration, the ranges, the mode and the shelves are recorded first. With
        // refLvls covering only BAND_1200, calib throws IOException, and every recorded value must
        // be unchanged afterwards.
        det.writeConfigFreqCalib(new ConfigFreqCalibMsg(Map.of(BAND_1200, new FreqCalib(new float[]{900, 1100}, new int[]{3, 5}))));
        ConfigMsg before = det.readConfig();
        Map<MasterFreqMode, Integer> shelves = det.readConfigRanges().getCfgRanges().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getRefLvl()));
        // опорный уровень задан не для всех диапазонов: калибровка прерывается
        assertThrows(IOException.class, () -> det.calib("", Map.of(BAND_1200, -100f), Map.of(), log::add));
        ConfigMsg after = det.readConfig();
        assertEquals(before.getRanges(), after.getRanges());
        assertEquals(before.getMode(), after.getMode());
        assertEquals(shelves, det.readConfigRanges().getCfgRanges().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue().getRefLvl())));
        assertArrayEquals(new int[]{3, 5}, det.readConfigFreqCalib().getFreqModesCalib().get(BAND_1200).getfLvls());
    }

    @Test
    void calibFreqMasterModeKeepsLevelsOnTheirFreqs() throws IOException {
        // уровень растет с частотой по всей полосе 830..1715 МГц - значит, и калибровка
        List<FreqScanResult> freqs = IntStream.range(0, 60)
                .mapToObj(i -> new FreqScanResult(830 + 15 * i, -110 + 0.5f * i, true, SigType.NONE)).toList();
        // Input is 60 points from 830 to 1715 MHz in steps of 15, with the level rising by 0.5
        // from -110 to -80.5; the first calibration frequency must stay at 830 and the levels must
        // come out sorted ascending, following the rising input.
        FreqCalib calib = Detector.calibFreqMasterMode(BAND_1200, "", -100f, List.of(new ScanResultMsg(freqs, false)), null);

        assertEquals(830f, calib.getFreqsMHz()[0]);
        assertArrayEquals(IntStream.of(calib.getfLvls()).sorted().toArray(), calib.getfLvls());
    }

    @Test
    void flashOverBootloader() throws Exception {
        // Firmware built from one 200-byte block and one 6-byte block.
        byte[] fw = firmware(new byte[200], "abcdef".getBytes());
        // The second flash call starts inside the bootloader and must write the image, log success
        // and leave bootloader mode.
        det.flash(new ByteArrayInputStream(fw), log::add); // не в буте: переводит в бут и выходит
        assertTrue(det.readState().isBootload());

        det.flash(new ByteArrayInputStream(fw), log::add);
        assertTrue(log.contains("Прошивка успешно выполнена"), log.toString());
        assertFalse(det.readState().isBootload());
    }

    /** Прошивка в формате FirmwareParser: 3 версии, блоки с байтом длины, 0, MD5 блоков */
    static byte[] firmware(byte[]... blocks) throws Exception {
        // Block bytes are also collected here, so the MD5 at the end covers all blocks
        // concatenated.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The header holds three 8-byte version numbers: 4.3, the stub's hardware version and 4.9;
        // the 1024-byte buffer must hold the whole image.
        ByteBuffer fw = ByteBuffer.allocate(1024)
                .putLong(OnlineFirmware.getHwVersionNum("4.3"))
                .putLong(OnlineFirmware.getHwVersionNum(DetectorStub.HW_VERS))
                .putLong(OnlineFirmware.getHwVersionNum("4.9"));
        for (byte[] blk : blocks) {
            // The length is stored in one byte, so 200 goes in as the unsigned byte 200 and a
            // block longer than 255 bytes would not fit this format.
            fw.put((byte) blk.length).put(blk);
            data.write(blk);
        }
        // A zero length ends the block list and the MD5 digest follows; copyOf trims the buffer to
        // the bytes actually written.
        fw.put((byte) 0).put(MessageDigest.getInstance("MD5").digest(data.toByteArray()));
        return Arrays.copyOf(fw.array(), fw.position());
    }

    @Test
    void extMemFromFile() throws IOException {
        Path file = tmp.resolve("ext.bin");
        Files.write(file, new byte[600]);
        det.fileToExtMem(0x1000, file.toString(), log::add);
        // 600 bytes from offset 0x1000 give three messages at 0x1000, 0x1100 and 0x1200, i.e.
        // chunks of 0x100 = 256 bytes: 256 + 256 + 88.
        assertEquals(List.of("Смещение 0x1000 записано", "Смещение 0x1100 записано", "Смещение 0x1200 записано"), log);
    }

    @Test
    void logRecords() throws IOException {
        // Two scans with scanning on must leave log records.
        det.writeScan(true);
        det.scanOnce(3000);
        det.scanOnce(3000);
        det.writeScan(false);
        List<ScanResultMsg> recs = new ArrayList<>();
        det.forEachLogRecord(recs::add, log::add);
        // The callback receives each record and then null as an end mark, hence at least three
        // calls, the last of them null.
        assertTrue(recs.size() >= 3);
        assertNull(recs.get(recs.size() - 1));
        assertFalse(recs.get(0).getFreqs().isEmpty());

        det.clearLog();
        recs.clear();
        det.forEachLogRecord(recs::add, log::add);
        // After clearLog only the null end mark arrives.
        assertEquals(Arrays.asList((ScanResultMsg) null), recs);
    }

    @Test
    void aiDataToFile() throws IOException {
        File out = tmp.resolve("ai.json").toFile();
        long end = System.currentTimeMillis() + 2500;
        // Collects AI data between 1000 and 2000 for about 2.5 s, as long as the supplier returns
        // true, into a file holding a JSON array whose first element must have type AI_DATA.
        det.collectAiData(1000f, 2000f, out, () -> System.currentTimeMillis() < end, log::add);
        JsonArray arr = JsonParser.parseString(Files.readString(out.toPath())).getAsJsonArray();
        assertFalse(arr.isEmpty());
        assertEquals("AI_DATA", arr.get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    void calibrationDatabase() throws Exception {
        Path bare = tmp.resolve("alissum_db.git");
        // A bare repository with branch master in the temp directory serves as the remote; its
        // path becomes DBRecord's git URL.
        git(tmp, "init", "-q", "--bare", "-b", "master", bare.toString());
        System.setProperty(DBRecord.DB_GIT_URL_PROPERTY, bare.toString());
        // Removing the local clone first forces recordToBase to clone the database.
        Path db = removeDbDir();
        // БД нет: recordToBase клонирует ее и добавляет запись устройства
        assertTrue(det.recordToBase("20240101010203", log::add, null, null));
        // recordToBase must succeed, and the record it adds is looked up by the device's MD5
        // serial.
        String md5 = det.readConfig().getMd5Serial();
        assertTrue(DBRecord.isContains(DBRecord.F_MD5_SERIAL, md5));
        // A git identity in the clone lets the commit inside gitAddCommitPush succeed.
        git(db, "config", "user.name", "test");
        git(db, "config", "user.email", "test@localhost");
        assertTrue(DBRecord.gitAddCommitPush(log::add));

        // чужая запись, отправленная из другого клона, приходит через gitPull
        Path other = tmp.resolve("other");
        git(tmp, "clone", "-q", bare.toString(), other.toString());
        // A second clone must see the pushed record, a line beginning with the serial, then the
        // MD5, separated by semicolons.
        assertTrue(Files.readString(other.resolve("db.csv")).startsWith("20240101010203;" + md5 + ";"));
        // A record with serial 20240101010299, added and pushed from the second clone, must appear
        // locally after gitPull.
        Files.writeString(other.resolve("db.csv"), "20240101010299;x;4.0;1.0;4.2;1,2,3;;-100.0\n", StandardOpenOption.APPEND);
        git(other, "-c", "user.name=test", "-c", "user.email=test@localhost", "commit", "-qam", "other");
        git(other, "push", "-q");
        assertTrue(DBRecord.gitPull());
        assertTrue(DBRecord.isContains(DBRecord.F_SERIAL, "20240101010299"));

        // полки устройства восстанавливаются из базы
        Map<MasterFreqMode, FreqModeSetting> lvls = new EnumMap<>(MasterFreqMode.class);
        // Every shelf is set to 650 first; after calibRangesFromBase each master mode must hold
        // the database value in protocol order, and 650 must not remain.
        Arrays.stream(PROTO.getMasterModes()).forEach(mm -> lvls.put(mm, new FreqModeSetting(650)));
        det.writeConfigRanges(new ConfigRangesMsg(lvls));
        det.calibRangesFromBase(md5, log::add);
        List<Integer> fromBase = Arrays.stream(DBRecord.getRefLvls(md5)).boxed().toList();
        Map<MasterFreqMode, FreqModeSetting> restored = det.readConfigRanges().getCfgRanges();
        assertEquals(fromBase, Arrays.stream(PROTO.getMasterModes()).map(mm -> restored.get(mm).getRefLvl()).toList());
        assertFalse(fromBase.contains(650));
    }

    /** Удалить alissum_db в текущем каталоге, как у DBRecord */
    static Path removeDbDir() throws IOException {
        // A relative path, so the database directory lives in the current working directory.
        Path db = Path.of("alissum_db");
        if (Files.exists(db)) {
            try (var files = Files.walk(db)) {
                // Reverse order deletes files before the directories that contain them.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        return db;
    }

    @Test
    void gitCloneFromSilentRemoteEndsByTimeout() throws Exception {
        removeDbDir();
        // With backlog 1 on loopback, connections complete but nothing is ever sent, so cloneDb
        // must give up by itself and return false within 30 s or the test fails.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // соединяет и молчит
            System.setProperty(DBRecord.DB_GIT_URL_PROPERTY, "git://127.0.0.1:" + silent.getLocalPort() + "/alissum_db.git");
            assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(30), DBRecord::cloneDb));
        } finally {
            // The property and directory are cleared even on failure so later tests start without
            // them.
            System.clearProperty(DBRecord.DB_GIT_URL_PROPERTY);
            removeDbDir();
        }
    }

    @Test
    void removeByFieldReleasesDbFile() throws IOException {
        Path db = tmp.resolve("db.csv");
        // Two records; removing by MD5 "a" must leave only the "b" line.
        Files.writeString(db, "20240101010201;a;4.0;1.0;4.2;1;;-100.0\n20240101010202;b;4.0;1.0;4.2;1;;-100.0\n");
        String dbName = db.toRealPath().toString();
        DBRecord.removeByField(DBRecord.F_MD5_SERIAL, "a", db.toString());
        assertEquals(List.of("20240101010202;b;4.0;1.0;4.2;1;;-100.0"), Files.readAllLines(db));
        // toRealPath resolves links, so the file can be compared with the targets of /proc/self/fd
        // entries; this check relies on the Linux proc file system.
        try (var fds = Files.list(Path.of("/proc/self/fd"))) { // ни один дескриптор процесса не держит файл БД
            assertFalse(fds.anyMatch(fd -> readLink(fd).startsWith(dbName)));
        }
    }

    static String readLink(Path link) {
        try {
            return Files.readSymbolicLink(link).toString();
        } catch (IOException e) {
            // A descriptor that vanished or cannot be read yields an empty string, which matches
            // no file.
            return "";
        }
    }

    static void git(Path dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("git", "-C", dir.toString()));
        cmd.addAll(List.of(args));
        // Fails with the command in the message if git exits non-zero; inheritIO sends git's
        // output to the test output.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor(), cmd.toString());
    }

    @Test
    void wlinkJobs() throws IOException {
        // The wlink jobs run on a Detector built without any interface.
        Detector noDev = new Detector();
        noDev.wlinkWrite(new ByteArrayInputStream(new byte[]{1, 2, 3}), log::add);
        noDev.wlinkRamCodeMod(RamCodeMod.CODE_256K_RAM_64K, log::add);
        noDev.wlinkReset();
        assertTrue(noDev.openWlink(log::add));
        assertTrue(log.containsAll(List.of("Прошивка выполнена успешно", "Готово")), log.toString());
    }

    @Test
    void commandThroughTermCommander() throws IOException {
        var tc = App.termCommander(det);
        // Uses App's commander with the stub; an "E: " prefix in a result marks an error.
        assertFalse(tc.doCmd("readState").startsWith("E: "));
        // сообщение с полями, набранное в терминале, уходит целиком: scan=true включает сканирование
        assertNull(tc.doCmd("writeAndWaitOk {\"type\":\"SCAN\",\"scan\":true}"));
        // Data from scanOnce proves the typed SCAN message with scan true reached the device
        // whole.
        assertFalse(det.scanOnce(3000).getFreqs().isEmpty());
    }

    @Test
    void flexDiapRanges() {
        // без границ: наибольший поддиапазон каждого основного диапазона
        List<FreqDiap> std = Detector.FlexDiap.getRanges(PROTO, Optional.empty());
        // Without borders there is one range per master mode, the first starting at the minimum of
        // the 1200 band's largest sub-mode.
        assertEquals(PROTO.getMasterModes().length, std.size());
        assertEquals(BAND_1200.getMaxRangeFreqMode().getMinFreq(), std.get(0).getMin());
        // с границами: весь диапазон прото, каждая часть кончается на шаг ниже следующей границы
        List<FreqDiap> split = Detector.FlexDiap.getRanges(PROTO, Optional.of(List.of(1000f, 3000f)));
        // With borders 1000 and 3000 the band splits into [min, 1000 - d], [1000, 3000 - d] and
        // [3000, max], where d is the protocol's frequency step.
        FreqDiap all = PROTO.getFreqDiap();
        float d = PROTO.getDeltaFreqMHz();
        assertEquals(List.of(all.getMin(), 1000f, 3000f), split.stream().map(FreqDiap::getMin).toList());
        assertEquals(List.of(1000f - d, 3000f - d, all.getMax()), split.stream().map(FreqDiap::getMax).toList());
        // включение поддиапазона заменяет другие поддиапазоны того же основного
        FreqMode std1200 = FreqMode.STD_1200;
        // Turning on STD_1200 replaces EXT_1200 of the same master band and keeps STD_2400, which
        // stays first in the result.
        assertEquals(List.of(FreqMode.STD_2400, std1200), Detector.FlexDiap.updateModesListByFreqDiaps(
                List.of(new FreqDiapBool(std1200.getMinFreq(), std1200.getMaxFreq(), true)),
                List.of(FreqMode.EXT_1200, FreqMode.STD_2400), PROTO));
    }
}
