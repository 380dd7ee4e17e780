/*
 * Stores one record per device as a semicolon-separated line in a local text database file, and
 * keeps that file's directory synchronised through the system git command. toCsvLine turns the
 * held configuration, range, calibration and scan messages into such a line, with list-valued
 * fields joined by commas. The static readers and removeByField reread the whole file on every
 * call and address fields by the F_ positions. A serial number is a 12-character prefix of date,
 * part and group plus a three-digit counter, and getNextSerial takes one more than the highest
 * counter already stored under that prefix. Every git step runs through doSystem in the parent
 * directory of DB_FILE, capped at ten seconds.
 */
package ru.solvetra.uavclient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ru.ixsatia.uavconfdetpojo.msg.ConfigFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

/** Формат БД:
 * [ _серийный_ номер_ ; _MD5_ серийного _номера_ ;
 *  HW версия; BOOT версия; FW_версия;
 *  RefLvl для каждого диапазона через ',';
 *  уровни калибровки частот для каждого диапазона через ',';
 *  RSSI для каждого диапазона через ',']
 */
public class DBRecord {
    /**
     * Relative path, so it resolves against the process working directory; every overload without
     * a file argument reads it, and its parent directory is where all git commands run.
     */
    public static final String DB_FILE = "alissum_db/db.csv"; // "alissum_db" необходимо при первичном клонировании репозитария
    public static final String DB_GIT_URL = "ssh://git@git.host.example:443/git/alissum_db.git";
    public static final String DB_GIT_URL_PROPERTY = "alissum.db.git.url"; // системное свойство, заменяющее DB_GIT_URL

    /**
     * Minute-precision timestamp appended to each commit message, formatted in the default time
     * zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
    /**
     * Gives the eight leading digits of a serial number.
     */
    private static final SimpleDateFormat sdfSerial = new SimpleDateFormat("yyyyMMdd");
    /**
     * Field positions in a record after splitting on ';', in the order toCsvLine writes them.
     */
    public static final int F_SERIAL = 0;
    public static final int F_MD5_SERIAL = 1;
    public static final int F_HW_VERS = 2;
    public static final int F_BOOT_VERS = 3;
    public static final int F_FW_VERS = 4;
    public static final int F_REF_LVLS = 5;
    public static final int F_FREQ_CALIB = 6;
    public static final int F_SCAN = 7;


    /**
     * Source data for toCsvLine only; the no-argument constructor leaves all of it null, and
     * toCsvLine needs serial, config, configRanges and scan set, while freqCalib may stay null.
     */
    protected String serial;
    protected ConfigMsg config;
    protected ConfigRangesMsg configRanges;
    protected ScanResultMsg scan;
    protected ConfigFreqCalibMsg freqCalib;

    public DBRecord(String serial, ConfigMsg config, ConfigRangesMsg configRanges, ScanResultMsg scan, ConfigFreqCalibMsg freqCalib) {
        this.serial = serial;
        this.config = config;
        this.configRanges = configRanges;
        this.scan = scan;
        this.freqCalib = freqCalib;
    }

    public DBRecord() {
    }

    /**
     * Produces eight fields: serial, then MD5, hardware, boot and firmware versions from config,
     * then reference levels, calibration levels and RSSI values as comma lists. Readers split on
     * ';' and ',', so no value may contain either character.
     */
    public String toCsvLine() {
        ArrayList<String> listFields = new ArrayList<>(List.of(serial, config.getMd5Serial(),
                        config.getHwVers(), config.getBootVers(), config.getFwVers()));

        // Sorted by the ordinal of each range key so the order does not depend on the map type;
        // each value gets a leading comma that substring(1) drops, e.g. levels 500 and 480 give
        // ",500,480" and then "500,480". An empty range map would leave "" and make substring(1)
        // throw, so at least one range is required.
        listFields.add(
                configRanges.getCfgRanges().entrySet().stream().sorted((e1, e2) -> e1.getKey().ordinal()-e2.getKey().ordinal())
                        .map(e -> e.getValue().getRefLvl()).map(r -> "" + r)
                        .collect(StringBuilder::new, (sb, i) -> {
                            sb.append(",");
                            sb.append(i);
                        }, (sb1, sb2) -> {
                            sb1.append(",");
                            sb1.append(sb2);
                        }).toString().substring(1));
        // Empty field when there is no calibration; otherwise all levels of all modes are
        // flattened in the map's own iteration order, which unlike the reference levels is not
        // sorted. getFreqLvls turns an empty field into a conversion IOException.
        listFields.add(freqCalib == null || freqCalib.getFreqModesCalib() == null || freqCalib.getFreqModesCalib().isEmpty() ? ""
                : freqCalib.getFreqModesCalib().values().stream().flatMapToInt(fc -> Arrays.stream(fc.getfLvls()))
                .collect(StringBuilder::new, (sb, i) -> {
                    // Comma only before non-first values, so nothing needs stripping here.
                    if (!sb.isEmpty()) sb.append(",");
                    sb.append(i);
                }, StringBuilder::append)
                .toString());

        // Null scan entries are skipped; Locale.ROOT forces a '.' decimal separator, since a
        // locale comma would split one value in two, and one decimal is kept, e.g. -72.46 becomes
        // "-72.5".
        listFields.add(
                scan.getFreqs().stream().filter(fsr -> fsr != null).map(fsr -> String.format(Locale.ROOT, "%.1f", fsr.getRssi()))
                        .collect(StringBuilder::new, (sb, s) -> sb.append((sb.isEmpty() ? "" : ",") + s), (sb1, sb2) -> {
                            sb1.append(",");
                            sb1.append(sb2);
                        }).toString());

        // Same leading-separator step as above: each field gets ';' in front and substring(1)
        // removes the first.
        return listFields.stream().collect(StringBuilder::new, (sb, s) -> sb.append(";"+s), (sb1, sb2) -> {
                    sb1.append(";");
                    sb1.append(sb2);
                }).toString().substring(1);
    }

    /**
     * Вернет следующее значение серийного номера счетчика по полученной части серийного номера
     * @param startOfRecord часть серийника из 8 цифр - год, месяц, день, 2 + 2 дополнительных знака (части и группы)
     * @return следующее значение серийного номера
     */
    public static int getNextId(String startOfRecord) throws IOException {
        return getNextId(startOfRecord, DB_FILE);
    }

    /**
     * Takes the first field of every line that has a ';', keeps those starting with the prefix and
     * at least three characters long, parses their last three characters and returns the maximum
     * plus one. Example: serials P007 and P012 under prefix P give 13; a missing file gives 1 and
     * no match gives 0 + 1 = 1. Last three characters that are not digits raise
     * NumberFormatException unwrapped.
     */
    public static int getNextId(String startOfRecord, String dbFile) throws IOException {
        if (!Files.exists(Path.of(dbFile))) {
            return 1;
        }
        return Files.readAllLines(Path.of(dbFile)).stream()
                .filter(l -> l.indexOf(';') >= 0)
                .map(l -> l.substring(0, l.indexOf(';')))
                .filter(s -> s.startsWith(startOfRecord))
                .filter(s -> s.length() > 2)
                .map(s -> s.substring(s.length() - 3, s.length()))
                .mapToInt(Integer::parseInt)
                .max()
                .orElse(0) + 1;
    }

    /**
     * Вернет следующий id
     * @param date дата производства
     * @param part номер части
     * @param group номер группы
     */
    public static int getNextId(Date date, int part, int group) throws IOException {
        // Formats the prefix from the date, part and group and scans DB_FILE with it.
        return getNextId(formatToSerialPrefix(date, part, group));
    }

    /**
     * Проверит, содержится ли значение fieldValue в БД в определенном поле fieldNum
     * @param fieldNum номер поля
     * @param fieldValue значение
     */
    public static boolean isContains(int fieldNum, String fieldValue) throws IOException {
        return isContains(fieldNum, fieldValue, DB_FILE);
    }

    /**
     * Exact match on one field; a missing file counts as absent. split drops trailing empty
     * strings, so an empty trailing field is missing from the array and cannot match an empty
     * fieldValue.
     */
    public static boolean isContains(int fieldNum, String fieldValue, String dbFile) throws IOException {
        Path path = Path.of(dbFile);
        if (!Files.exists(path)) {
            return false;
        }
        return Files.readAllLines(path).stream()
                .map(s -> s.split(";"))
                .anyMatch(flds -> flds.length > fieldNum && flds[fieldNum].equals(fieldValue));
    }

    /**
     * Удалит из БД строки по наличию в определенном поле заданного значения
     * @param fieldNum - номер поля
     * @param fieldValue - значение
     */
    public static void removeByField(int fieldNum, String fieldValue) throws IOException {
        removeByField(fieldNum, fieldValue, DB_FILE);
    }

    /**
     * Copies every line whose field fieldNum differs from fieldValue, or that has too few fields,
     * into a temporary file and then moves it over the database, so the database is replaced only
     * after all kept lines are written.
     */
    public static void removeByField(int fieldNum, String fieldValue, String dbPathToFile) throws IOException {
        File dbFile = new File(dbPathToFile);
        Path dbPath = dbFile.toPath();
        // Created in the system temporary directory, not next to the database.
        File tmpFile = File.createTempFile("tmp-uavutil-db", ".csv");
        Path tmpPath = tmpFile.toPath();

        // Opened before reading, so the failure branch below has to close it and delete the file.
        BufferedWriter writer = Files.newBufferedWriter(tmpPath);
        AtomicReference<IOException> writeExcept = new AtomicReference<>(null);

        List<String> lines;
        try {
            lines = Files.readAllLines(dbPath);
        } catch (IOException ex) {
            writer.close();
            Files.delete(tmpPath);
            throw ex;
        }
        // Kept lines are rebuilt by rejoining the split fields with ';', and split drops trailing
        // empties, so a line "a;b;;" is written back as "a;b".
        lines.stream().map(s -> s.split(";"))
                .filter(sa -> sa.length <= fieldNum || !sa[fieldNum].equals(fieldValue)) // если строка НЕ содержит в определенном поле значение
                .map(sa -> {
                    // A line made only of separators such as ";;" splits into zero fields and is
                    // written back as an empty line.
                    if (sa.length == 0) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder(sa[0]);
                    for (int i = 1; i < sa.length; i++) {
                        sb.append(";");
                        sb.append(sa[i]);
                    }
                    return sb.toString();
                }).forEach(s -> {
                    try {
                        writer.write(s);
                        writer.newLine();
                    } catch (IOException ex) {
                        writeExcept.set(ex);
                    }
                });

        // Closing flushes the buffer, which has to happen before the move.
        writer.close();

        // On a write failure the database file is left untouched.
        if (writeExcept.get() != null) {
            throw writeExcept.get();
        }

        Files.move(tmpPath, dbPath, StandardCopyOption.REPLACE_EXISTING);
    }


    public static List<String> getRecord(String serial) throws IOException {
        return getRecord(serial, DB_FILE);
    }

    /**
     * Matches a line if the serial appears anywhere in it, not only in the first field, so a
     * shorter serial can hit a longer one or another field; one match is split on ';' into an
     * unmodifiable list. A missing file and no match both raise IOException.
     */
    public static List<String> getRecord(String serial, String dbFile) throws IOException {
        Path path = Path.of(dbFile);
        if (!Files.exists(path)) {
            throw new IOException("Ошибка открытия файла");
        }

        return Files.readAllLines(path).stream()
                .filter(line -> line.contains(serial))
                .findAny()
                .map(str -> Arrays.stream(str.split(";")).toList())
                .orElseThrow(() -> new IOException("Серийный номер " + serial + " не найден"));
    }

    /**
     * Вернет записи, серийный номер которых оканчивается на заданную часть
     *
     * @param serialId последние цифры серийника
     * @return все найденные записи из БД, соответствующие ключу
     */
    public static List<List<String>> getAllRecordsBySerialEnding(String serialId) throws IOException {
        return getAllRecordsBySerialEnding(serialId, DB_FILE);
    }

    /**
     * contains is a cheap pre-filter and the real test is that the first field ends with serialId,
     * e.g. "007" matches a serial ending in 007 but not one ending in 0071, though both lines
     * contain it. A missing file raises IOException; no match returns an empty list.
     */
    public static List<List<String>> getAllRecordsBySerialEnding(String serialId, String dbFile) throws IOException {
        Path path = Path.of(dbFile);
        if (!Files.exists(path)) {
            throw new IOException("Ошибка открытия файла");
        }

        return Files.readAllLines(path).stream().filter(line -> line.contains(serialId))
                .map(str -> Arrays.stream(str.split(";")).toList())
                .filter(data -> data.get(0).endsWith(serialId))
                .toList();
    }


    /**
     * Trailing empty fields are dropped by split, so asking for one of them throws
     * IndexOutOfBoundsException rather than IOException.
     */
    private static String getFieldBySerial(String serial, int param, String dbFile) throws IOException {
        List<String> rec = getRecord(serial, dbFile);
        return rec.get(param);
    }

    /**
     * Вернет значения Диапазонных опорных уровней для переданного серийного номера
     *
     * @return массив, по числу поддиапазонов, опорный уровень каждого, в порядке их следования
     */
    public static int[] getRefLvls(String serial) throws IOException {
        return getRefLvls(serial, DB_FILE);
    }

    /**
     * Splits the reference-level field on ',' and parses each, e.g. "500,480" gives [500, 480] in
     * the order toCsvLine sorted them; a non-numeric entry becomes IOException.
     */
    public static int[] getRefLvls(String serial, String dbFile) throws IOException {
        try {
            String[] params = getFieldBySerial(serial, F_REF_LVLS, dbFile).split(",");
            return Arrays.stream(params).mapToInt(Integer::parseInt).toArray();
        } catch (NumberFormatException e) {
            throw new IOException("Ошибка конвертации чисел");
        }
    }

    /**
     * Вернет значения частот диапазонных уровней для переданного серийного номера
     * @return массив частот уровней по порядку диапазонов
     */
    public static int[] getFreqLvls(String serial) throws IOException {
        return getFreqLvls(serial, DB_FILE);
    }

    /**
     * Same parsing for the calibration field; an empty field splits to one empty string, which
     * fails to parse and becomes IOException.
     */
    public static int[] getFreqLvls(String serial, String dbFile) throws IOException {
        try {
            String[] params = getFieldBySerial(serial, F_FREQ_CALIB, dbFile).split(",");
            return Arrays.stream(params).mapToInt(Integer::parseInt).toArray();
        } catch (NumberFormatException e) {
            throw new IOException("Ошибка конвертации чисел");
        }
    }

    /**
     * Создаст _пустой_ локальный файл БД, если его нет, если файл (или каталог) существует, то функция ничего не сделает
     */
    public static boolean createEmptyDbWithoutGit() {
        // Returns true if anything already exists at DB_FILE, even a directory. The parent is not
        // null here because DB_FILE has a directory part; createNewFile returns false if the file
        // appeared in the meantime.
        File dbFile = new File(DB_FILE);
        if (dbFile.exists()) {
            return true;
        }

        File parent = dbFile.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return dbFile.createNewFile();
        } catch (IOException ex) {
            // TODO log
            return false;
        }
    }

    /**
     * True only when git starts, finishes within ten seconds and exits 0; its output is discarded.
     */
    public static boolean checkSystemGit() {
        return doSystem("git", "-v");
    }

    public static boolean cloneDb() {
        // Clones into the working directory; without a target argument git names the new directory
        // after the repository, so DB_FILE is found afterwards only when that name matches its
        // directory. Output goes to standard output.
        return doSystem(System.out::println, "git", "clone", System.getProperty(DB_GIT_URL_PROPERTY, DB_GIT_URL));
    }

    public static boolean isGitDbControl() { // TODO это изначально для clone сделано. а для pull уже получается не так?!
        // Looks for a .git directory inside the database directory itself.
        Path gitDir = Path.of(getDbDir(), ".git");
        return gitDir.toFile().isDirectory();
    }

    public static boolean gitAddCommitPush(Consumer<String> log) {
        // && runs each step only after the previous one succeeds; git commit exits non-zero when
        // nothing is staged, so with no changes push is skipped and the result is false. The
        // message is the USER variable, "null" when unset, plus the timestamp; each step, push
        // included, is cut off after ten seconds.
        return doSystem(log, "git", "-C", getDbDir(), "add", ".") &&
                doSystem(log, "git", "-C", getDbDir(), "commit", "-m", System.getenv("USER") + " " + sdf.format(new Date())) &&
                doSystem(log, "git", "-C", getDbDir(), "push");
    }

    public static boolean gitPull() {
        // Clones first when the database file is missing and fails if the clone fails; after a
        // clone the pull still runs.
        if (!new File(DB_FILE).exists() && !cloneDb()) {
            return false;
        }

        return doSystem(System.out::println, "git", "-C", getDbDir(), "pull");
    }

    /**
     * Runs git diff on the database file, resolved in the database directory through -C, which
     * compares the working tree to the index, so lines already staged are not reported. Each
     * output line is echoed with a "--:" prefix; a line starting with '+' and a digit yields its
     * first field without the '+', e.g. "+123;..." gives "123", while the "+++" header does not
     * match. If git fails the list is empty.
     */
    public static List<String> getAddedIdsFromGitDiff() {
        File dbFile = new File(DB_FILE);
        ArrayList<String> ids = new ArrayList<>();
        /**
         * MinGw сюрпризы: она не парсит "diff" с опциями перед ContextFile
         * git -C /e/xxx/uav2 diff --color=never alissum_db/db.csv | grep "\+[0-9]"
         * еще и с "" надо
         */
        doSystem(l -> {
            System.out.println("--:"  + l);
            if (!l.isBlank() && l.matches("\\+[0-9].*")) {
                String id = l.split(";")[0].substring(1);
                // Rejects ids with non-digit characters such as "12a".
                if (!id.matches("[0-9]*")) {
                    return;
                }
                ids.add(id);
            }
        }, "git", "--no-pager", "-C", getDbDir(), "diff", "--color=never", dbFile.getName());
        return ids;
    }

    /**
     * Output is collected but not shown.
     */
    private static boolean doSystem(String... cmd) {
        return doSystem(null, cmd);
    }

    /**
     * Merges stderr into stdout and drains it on a daemon thread so a full pipe cannot block the
     * child while this thread waits. After ten seconds the process is killed and false is returned
     * with nothing logged; otherwise the command line and each output line, decoded with the
     * platform charset, go to log. True only on exit code 0; a start failure, such as git not on
     * the path, or an interrupt gives false.
     */
    private static boolean doSystem(Consumer<String> log, String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Thread reader = new Thread(() -> { // вывод читается параллельно: ожидание ограничено таймаутом
                try {
                    p.getInputStream().transferTo(baos);
                } catch (IOException ignore) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (!p.waitFor(10l, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return false;
            }
            // After exit the stream ends, so the join normally returns at once; it makes sure all
            // output is in baos before it is read.
            reader.join(10_000L);
            if (log != null) {
                log.accept(">>> " + String.join(" ", cmd));
                new BufferedReader(new StringReader(new String(baos.toByteArray()))).lines().forEach(log::accept);
            }
            return p.exitValue() == 0;
        } catch (IOException | InterruptedException ex) {
            return false;
        }
    }

    private static String getDbDir() {
        // Absolute form of DB_FILE's parent, resolved against the working directory.
        return new File(DB_FILE).getParentFile().getAbsolutePath();
    }

    /**
     * Отбрасывает начало/ставит 0 в начале, что бы cтрока была указанной длины
     */
    public static String trimToLen(String str, int len) {
        int strLen = str.length();
        if (strLen > len) {
            return str.substring(strLen - len, strLen);
        } else if (strLen < len) {
            for (int i = 0; i < len - strLen; i++) {
                str = "0" + str;
            }
            return str;
        }
        return str;
    }

    /**
     * Always 12 characters: 8 for the date, 2 for the part and 2 for the group, e.g. part "3" and
     * group "12" become "03" and "12".
     */
    public static String formatToSerialPrefix(String date, String part, String group) {
        return trimToLen(date, 8) + trimToLen(part, 2) + trimToLen(group, 2);
    }

    /**
     * ГГГГММДД ПП ГГ
     */
    public static String formatToSerialPrefix(Date date, int part, int group) {
        // The date is formatted in the default time zone.
        return formatToSerialPrefix(sdfSerial.format(date), Integer.toString(part), Integer.toString(group));
    }

    public static String formatToSerial(String date, String part, String group, String serNum) {
        return formatToSerialPrefix(date, part, group) + trimToLen(serNum, 3);
    }

    public static String formatToSerial(Date date, int part, int group, int serNum) {
        // The counter keeps only its last three digits, so 1000 becomes "000".
        return formatToSerialPrefix(date, part, group) + trimToLen(Integer.toString(serNum), 3);
    }

    /**
     * Вернет следующий свободный серийный номер для форматирования, для локального файла БД
     * @throws IOException в случае ошибки отсутствия БД или парсинга
     */
    public static String getNextSerial(Date date, int part, int group) throws IOException {
        // Reads DB_FILE: if the highest stored counter under the prefix is 41, the result is the
        // prefix plus "042".
        return formatToSerialPrefix(date, part, group) +
                trimToLen(Integer.toString(getNextId(date, part, group)), 3);
    }
}
