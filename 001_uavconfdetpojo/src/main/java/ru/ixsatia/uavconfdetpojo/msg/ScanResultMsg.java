/*
 * Holds one radio scan: per-frequency signal readings, a masking state and a timestamp in seconds,
 * and converts it to and from three compact binary layouts told apart by the high nibble of the
 * first byte. Each encoder first compresses the frequency list into runs of evenly spaced
 * frequencies (FreqBlock), then writes level and type data per reading in its own bit packing;
 * fromBinaryFormat dispatches on the nibble to the matching decoder. parseInputStream reads such
 * records back to back, using getPackLen to learn each record's length before decoding it. The
 * reading list may instead arrive as base64 in binB64; getFreqs decodes it on first use, and
 * equality, hashing, slicing, packing and statistics all read readings through it. Stat and the
 * calcer factories sum counts per frequency or per scan across many messages.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.Util;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Результат сканирования")
public class ScanResultMsg extends Msg {
    
    private static final Logger log = LoggerFactory.getLogger(ScanResultMsg.class);

    /**
     * Stays null or empty when the message was built from binB64; getFreqs fills it on demand.
     */
    @UavDoc("Состояние сигналов по частотам")
    @UavPlus("ru.ixsatia.uavconfdetpojo.FreqScanResult")
    List<FreqScanResult> freqs;

    @UavDoc("Состояние маскирования")
    boolean mask;

    @UavDoc("Состояние маскирования по диапазонам")
    @UavPlus("ru.ixsatia.uavconfdetpojo.MasterFreqMode")
    List<MasterFreqMode> maskedModes = null;

    @UavDoc("Временная метка")
    long epoch = System.currentTimeMillis() / 1000;

    @UavDoc("Бинарное представление сигналов по частотам в base64")
    String binB64;
    
    /**
     * Readings at or above this level count toward Stat.countAnalys.
     */
    @UavPlus("-100")
    private static final float MIN_LEVEL_ANALYS = -100.0f;

    /**
     * Keeps the low 12 bits of the first two bytes, i.e. the record length without the format
     * nibble.
     */
    @UavPlus("4095")
    private static final int PACK_LEN_MASK = 4095;

    private static final Base64.Decoder b64 = Base64.getDecoder();

    @UavPlus("2")
    private static final int PACK_REC_LEN = Short.BYTES;

    @UavPlus("4")
    private static final int PACK_EPOCH_LEN = Integer.BYTES;

    @UavPlus("1")
    private static final int PACK_COUNT_FREQ_BLOCK_LEN = 1;

    /**
     * LOG_PACK header: 2-byte length, 4-byte epoch and 1-byte block count, 7 bytes in all.
     */
    @UavPlus("PACK_REC_LEN + PACK_EPOCH_LEN + PACK_COUNT_FREQ_BLOCK_LEN")
    private static final int PACK_HEAD_LEN = PACK_REC_LEN + PACK_EPOCH_LEN + PACK_COUNT_FREQ_BLOCK_LEN;

    @UavPlus("4")
    private static final int PACK_FREQ_BLOCK_LEN = Short.BYTES + 2 * Byte.BYTES;

    @UavPlus("2")
    private static final int PACK_FSR_LEN = Byte.BYTES + Byte.BYTES;

    /**
     * One header, one block and one reading: 7 + 4 + 2 = 13 bytes.
     */
    @UavPlus("PACK_HEAD_LEN + PACK_FREQ_BLOCK_LEN + PACK_FSR_LEN")
    private static final int PACK_MIN_SIZE = PACK_HEAD_LEN + PACK_FREQ_BLOCK_LEN + PACK_FSR_LEN;

    /**
     * Largest count a block's count byte can hold; addFreqBlocks splits longer runs at this size.
     */
    @UavPlus("255")
    private static final int MAX_FREQ_BLOCK_LEN = 0xff;

    /**
     * Clamp range for the compact formats: 32 dBm values, which when halved fit a 4-bit code
     * 0..15.
     */
    @UavPlus("-105")
    public static final int MIN_RSSI = -105;

    @UavPlus("-74")
    public static final int MAX_RSSI = -74;

    /**
     * Passed to getFreqBlocks as the largest step binPack allows between neighbouring frequencies.
     */
    @UavPlus("16")
    public static final int MAX_FREQ_BLOCKS = 0x10;

    /**
     * Each FreqScanResult is rebuilt as a new object and maskedModes gets a new list sharing its
     * elements; binB64, epoch and deviceId are taken as they are.
     */
    public ScanResultMsg(ScanResultMsg original) {
        super(MsgType.SCAN_RESULT);
        if (original.freqs != null) {
            freqs = new ArrayList<>();
            for (FreqScanResult freq : original.freqs) {
                freqs.add(new FreqScanResult(freq.getFreqMHz(), freq.getRssi(), freq.isVisible(), freq.getType()));
            }
        }
        binB64 = original.binB64;
        mask = original.mask;
        if (original.maskedModes != null)
            maskedModes = new ArrayList<>(original.maskedModes);
        epoch = original.epoch;
        deviceId = original.deviceId;
    }

    /**
     * Stores the given references directly, without copying the lists.
     */
    public ScanResultMsg(List<FreqScanResult> freqs, String binB64, boolean mask, List<MasterFreqMode> maskedModes, long epoch) {
        super(MsgType.SCAN_RESULT);
        this.freqs = freqs;
        this.binB64 = binB64;
        this.mask = mask;
        this.maskedModes = maskedModes;
        this.epoch = epoch;
    }

    public ScanResultMsg(List<FreqScanResult> freqs, boolean mask, List<MasterFreqMode> maskedModes, long epoch) {
        this(freqs, null, mask, maskedModes, epoch);
    }

    /**
     * Converts the Date's milliseconds to whole seconds, e.g. 1500 ms becomes 1.
     */
    public ScanResultMsg(List<FreqScanResult> freqs, boolean mask, List<MasterFreqMode> maskedModes, Date epoch) {
        this(freqs, mask, maskedModes, epoch.getTime() / 1000);
    }

    /**
     * Leaves maskedModes null and sets epoch to 0.
     */
    public ScanResultMsg(List<FreqScanResult> freqs, boolean mask) {
        this(freqs, mask, null, 0);
    }

    public ScanResultMsg(List<FreqScanResult> freqs, boolean mask, List<MasterFreqMode> maskedModes) {
        this(freqs, mask);
        this.maskedModes = maskedModes;
    }

    /**
     * Decodes binB64 only when freqs is null or empty and binB64 is non-empty. Any decoding
     * exception is dropped and freqs is returned as it was, possibly null. The decoded list
     * replaces the field, so later calls reuse it.
     */
    public List<FreqScanResult> getFreqs() {
        if ((freqs == null || freqs.isEmpty())
                && binB64 != null && binB64.length() > 0) {
            try {
                freqs = ScanResultMsg.fromBinaryFormat(b64.decode(binB64)).freqs;
            } catch (Exception e) { // lazy parsing
            }
        }
        return freqs;
    }

    public boolean isMask() {
        return mask;
    }

    public List<MasterFreqMode> getMaskedModes() {
        return maskedModes;
    }

    public void setMaskedModes(List<MasterFreqMode> maskedModes) {
        this.maskedModes = maskedModes;
    }

    public long getEpoch() {
        return epoch;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public String getBinB64() {
        return binB64;
    }

    public void setBinB64(String binB64) {
        this.binB64 = binB64;
    }

    /**
     * Goes through getFreqs, so a message holding only binB64 hashes like one holding the decoded
     * list; epoch and binB64 are left out, as in equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(getFreqs());
        hash = 79 * hash + (this.mask ? 1 : 0);
        hash = 79 * hash + Objects.hashCode(this.maskedModes);
        return hash;
    }

    /**
     * Keeps readings whose frequency lies in the closed range [minFreq, maxFreq]; the new message
     * keeps mask, maskedModes and epoch but has no binB64.
     */
    public ScanResultMsg slice(double minFreq, double maxFreq) {
        return new ScanResultMsg(
                getFreqs().stream().filter(t -> t.getFreqMHz() >= minFreq && t.getFreqMHz() <= maxFreq).collect(Collectors.toList()),
                mask, maskedModes, epoch);
    }

    /**
     * Stream.toList yields an unmodifiable list, so nothing may be added to the slice's freqs.
     */
    public ScanResultMsg sliceByTypes(Set<SigType> types) {

        return new ScanResultMsg(
                getFreqs().stream().filter(t -> types.contains(t.getType())).toList(),
                mask, maskedModes, epoch);
    }

    /**
     * Requires the exact same class and compares readings, mask and maskedModes; epoch is not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        final ScanResultMsg other = (ScanResultMsg) obj;
        if (this.mask != other.mask) {
            return false;
        }
        if (!Objects.equals(getFreqs(), other.getFreqs())) {
            return false;
        }
        return Objects.equals(this.maskedModes, other.maskedModes);
    }

    /**
     * Uses an RSSI tolerance of 2.
     */
    public boolean softEquals(Object obj) {
        return softEquals(obj, 2);
    }

    /**
     * Unlike equals, accepts subclasses through instanceof and compares readings pairwise in list
     * order with FreqScanResult.softEquals at the given tolerance; lists of different length never
     * match.
     */
    public boolean softEquals(Object obj, int maxDeltaRssi) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof final ScanResultMsg other)) {
            return false;
        }
        if (this.mask != other.mask) {
            return false;
        }
        if (getFreqs().size() == other.getFreqs().size()) {
            for (int i = 0; i < getFreqs().size(); ++i) {
                if (!getFreqs().get(i).softEquals(other.getFreqs().get(i), maxDeltaRssi)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return Objects.equals(this.maskedModes, other.maskedModes);
    }

    @Override
    public String toString() {
        return "ScanResultMsg{" + "freqs=" + getFreqs() + ", mask=" + mask + ", maskedModes=" + maskedModes + ", epoch=" + epoch + '}';
    }

    /**
     * LOG_PACK layout: 2-byte total length, 4-byte epoch, block count byte, 4 bytes per block,
     * then one RSSI byte and one type byte per reading in list order. Example: 10 evenly spaced
     * readings form one block, so the length is 7 + 4 + 20 = 31 bytes.
     */
    protected byte[] pack() {
        List<FreqBlock> freqBlocks = getFreqBlocks();

        int commonLen = PACK_HEAD_LEN
                + PACK_FREQ_BLOCK_LEN * freqBlocks.size()
                + PACK_FSR_LEN * getFreqs().size();

        byte[] result = new byte[commonLen];

        ByteBuffer bb = ByteBuffer.wrap(result);

        // The whole 16 bits are written, but getPackLen reads the high nibble as the format and
        // only the low 12 bits as length; LOG_PACK's code is 0, so a record is recognised while
        // its length stays below 4096.
        bb.putShort((short) commonLen);
        // Truncated to 32 bits; unpack reads it back as unsigned.
        bb.putInt((int) epoch);
        bb.put((byte) freqBlocks.size());

        for (FreqBlock freqBlock : freqBlocks) {
            freqBlock.putToByteBuffer(bb);
        }

        for (FreqScanResult fsr : getFreqs()) {
            // Rounded to the nearest dBm and stored as a signed byte; the type is written as its
            // enum ordinal.
            final byte rssi = (byte) Math.round(fsr.getRssi());
            final byte sigType = (byte) fsr.getType().ordinal();

            bb.put(rssi);
            bb.put(sigType);
        }

        return result;
    }

    /**
     * Reads a LOG_PACK record from the buffer's current position, in the fixed field order pack
     * writes; the length is used only to reject a buffer holding too few bytes.
     */
    protected static ScanResultMsg unpack(ByteBuffer bb) {
        int bytesInRecord = Short.toUnsignedInt(bb.getShort());
        
        // The length counts its own two bytes, which have already been consumed, so PACK_REC_LEN
        // is subtracted.
        if (bb.remaining() < bytesInRecord - PACK_REC_LEN) {
            throw new IllegalArgumentException("small data in bytebuffer. remain: " + bb.remaining() 
                    + " needed: " + (bytesInRecord - PACK_REC_LEN));
        }

        long epoch = Integer.toUnsignedLong(bb.getInt());
        int countFreqBlocks = Byte.toUnsignedInt(bb.get());

        ArrayList<FreqBlock> freqBlocks = new ArrayList<>();

        for (int i = 0; i < countFreqBlocks; ++i) {
            freqBlocks.add(FreqBlock.readFromByteBuffer(bb));
        }

        ScanResultMsg result = new ScanResultMsg(new ArrayList<>(), false, List.of(), epoch);

        // Readings carry no frequency of their own, so the blocks supply frequencies in the order
        // pack wrote the readings. Java evaluates the two bb.get() arguments left to right: RSSI
        // byte first, then type byte. Every decoded reading is marked visible.
        for (FreqBlock freqBlock : freqBlocks) {
            freqBlock.forEachFreq(freq -> result.getFreqs().add(
                    new FreqScanResult(freq, bb.get(), true, SigType.getByCode(Byte.toUnsignedInt(bb.get()))))
            );
        }

        return result;
    }

    public static ScanResultMsg unpack(byte buf[]) {
        return unpack(ByteBuffer.wrap(buf));
    }

    /**
     * Returns a lazy iterator over records laid end to end in the stream. An element is
     * Optional.empty when a record had zero length, was cut short or failed to decode, so callers
     * can carry on past bad records.
     */
    public static Iterator<Optional<ScanResultMsg>> parseInputStream(InputStream is) {
        return new Iterator<Optional<ScanResultMsg>>() {

            DataInputStream data = new DataInputStream(is);
            // Holds a record that hasNext has already read, so repeated hasNext calls consume no
            // more input; null means nothing is buffered.
            Optional<ScanResultMsg> next = null;

            @Override
            public boolean hasNext() {
                try {
                    if (next != null) {
                        return true;
                    }
                    PackLenBuffer packLen = getPackLen(data);

                    // An unknown format nibble ends iteration. At end of stream read returns -1,
                    // whose high nibble 15 matches no format, so a normal end also arrives here
                    // and is logged.
                    if (packLen.getLengthPacket().isEmpty()) {
                        log.error("packet with bad length");
                        next = null;
                        return false;
                    }

                    int currentLen = packLen.getLengthPacket().get();
                    // A zero length yields an empty element and reads nothing more.
                    if (currentLen == 0) {
                        next = Optional.empty();
                        return true;
                    }
                    // getPackLen has already consumed part of the record (two bytes for
                    // length-prefixed formats, the whole record for BIN_PACK, where clearLen is
                    // 0). Only the remainder is read, and it is appended after those bytes.
                    int clearLen = currentLen - packLen.getReadedBuffer().length;
                    ByteBuffer bb = ByteBuffer.allocate(currentLen);
                    bb.put(packLen.getReadedBuffer());
                    byte buf[] = new byte[clearLen];

                    // A short read yields an empty element; the next hasNext call then tries a new
                    // record from wherever the stream stopped.
                    if (clearLen > 0 && data.readNBytes(buf, 0, clearLen) != clearLen) {
                        next = Optional.empty();
                        return true;
                    }

                    bb.put(buf);
                    // Flipping puts the record at index 0, which fromBinaryFormat inspects for the
                    // format.
                    bb.flip();
                    try {
                        next = Optional.of(fromBinaryFormat(bb));
                    } catch (Exception e) {
                        log.error("scan result binary parse exception"
                                + ".bb: {} bb array: {}", bb.toString(), Util.toHexDump(bb.array()), e);
                        next = Optional.empty();
                    }
                    return true;
                } catch (IOException ex) {
                    log.error("read scan result failed", ex);
                    return false;
                }
            }

            @Override
            public Optional<ScanResultMsg> next() {
                // Returns null rather than throwing once the stream is exhausted.
                if (next == null && !hasNext()) {
                    return null;
                }

                Optional<ScanResultMsg> result = next;
                next = null;
                return result;
            }
        };
    }

    /**
     * parses stream and append to ArrayList
     *
     * @param is input stream to parse
     * @return all scan result messages that are physically parsed
     */
    public List<ScanResultMsg> parseToList(InputStream is) {
        // Empty elements from unreadable records are dropped.
        Iterator<Optional<ScanResultMsg>> iter = parseInputStream(is);
        List<ScanResultMsg> list = new ArrayList<>();
        while (iter.hasNext()) {
            iter.next().ifPresent(list::add);
        }
        return list;
    }

    /**
     * One run of count frequencies starting at freqMHz and spaced stepMHz apart; a one-frequency
     * run from getFreqBlocks has step 0.
     */
    protected record FreqBlock(int freqMHz, int stepMHz, int count) {

        /**
         * Passes each index with its frequency, e.g. (2400, 2, 3) yields 2400, 2402 and 2404.
         */
        public void forEachFreq(BiConsumer<Integer, Float> cons) {
            for (int i = 0; i < count; i++) {
                cons.accept(i, (float) (freqMHz + i * stepMHz));
            }
        }

        public void forEachFreq(Consumer<Float> cons) {
            forEachFreq((i, f) -> cons.accept(f));
        }

        /**
         * Four bytes: the frequency as 16 bits, then step and count as one byte each; values wider
         * than these lose their high bits.
         */
        public void putToByteBuffer(ByteBuffer bb) {
            bb.putShort((short) freqMHz);
            bb.put((byte) stepMHz);
            bb.put((byte) count);
        }

        /**
         * Reads the same four bytes back as unsigned values.
         */
        public static FreqBlock readFromByteBuffer(ByteBuffer bb) {
            return new FreqBlock(Short.toUnsignedInt(bb.getShort()), Byte.toUnsignedInt(bb.get()), Byte.toUnsignedInt(bb.get()));
        }
    }

    protected List<FreqBlock> getFreqBlocks() {
        return getFreqBlocks(0xff); // the log pack keeps a block's step in one byte
    }
    
    /**
     * Groups readings, in list order, into runs of equal spacing. A run opens on one frequency and
     * its second frequency fixes the step. Each later frequency extends the run only if it equals
     * start + step * count; otherwise the run is emitted and a new one opens. If the first gap
     * exceeds maxStep, the lone frequency is emitted as a step-0 block. Frequencies are truncated
     * to whole MHz. Example with maxStep 16: 100, 102, 104, 110 gives (100,2,3) then (110,0,1).
     */
    protected List<FreqBlock> getFreqBlocks(int maxStep) {
        int freq, count = 0, currentStep = 0, currentFreq = 0; // NOPMD

        ArrayList<FreqBlock> resultList = new ArrayList<>();

        for (FreqScanResult fsr : getFreqs()) {
            freq = (int) fsr.getFreqMHz();
            // A currentFreq of 0 marks that no run is open yet.
            if (currentFreq == 0) {
                currentFreq = freq;
                count = 1;
            } else {
                if (currentStep == 0) {
                    currentStep = freq - currentFreq;
                    if (currentStep > maxStep) {
                        addFreqBlocks(currentFreq, 0, 1, resultList::add);
                        currentFreq = freq;
                        currentStep = 0;
                        count = 1;
                    } else {
                        count = 2;
                    }
                } else {
                    if (currentFreq + currentStep * count == freq) {
                        ++count;
                    } else {
                        addFreqBlocks(currentFreq, currentStep, count, resultList::add);
                        currentFreq = freq;
                        currentStep = 0;
                        count = 1;
                    }
                }
            }
        }

        // Emits the last open run; for an empty list count is 0 and nothing is added.
        addFreqBlocks(currentFreq, currentStep, count, resultList::add);

        return resultList;
    }

    /**
     * Splits runs longer than 255 into full blocks, moving the start forward each time: 600
     * readings from 1000 MHz at step 2 become (1000,2,255), (1510,2,255) and (2020,2,90).
     */
    protected void addFreqBlocks(int freq, int step, int count, Consumer<FreqBlock> addToColl) {
        int curFreq = freq;
        while (count > MAX_FREQ_BLOCK_LEN) {
            addToColl.accept(new FreqBlock(curFreq, step, MAX_FREQ_BLOCK_LEN));
            count -= MAX_FREQ_BLOCK_LEN;
            curFreq += MAX_FREQ_BLOCK_LEN * step;
        }
        if (count > 0) {
            addToColl.accept(new FreqBlock(curFreq, step, count));
        }
    }


    /**
     * Counters summed either per reading (getStat, getStatCalcer) or per scan
     * (getStatPerScanCalcer), depending on how the Stat is filled.
     */
    public static class Stat {
        public Map<SigType, Integer> countBySigType = new HashMap<>();
        public Set<SigType> types = new HashSet<>();
        /**
         * Readings typed FPV or DIG, or when filled per scan, scans with at least one such
         * reading.
         */
        public int countWithDrones = 0;
        public int count = 0;
        public int countAnalys = 0;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            countBySigType.forEach((type, count) -> sb.append(type.name() + " " + count + "\n"));
            sb.append("WITH_DRONES " + countWithDrones + "\n");
            sb.append("COUNT_ANALYS " + countAnalys + "\n");
            sb.append("COUNT " + count + "\n");
            return sb.toString();
        }

        /**
         * Adds another Stat's counters to this one, merging per-type counts and recording each
         * type it contains.
         */
        public void add(Stat stat) {
            stat.countBySigType.forEach((t, c) -> {
                int typeCount = countBySigType.getOrDefault(t, 0);
                countBySigType.put(t, typeCount + c);
                types.add(t);
            });
            countWithDrones += stat.countWithDrones;
            count += stat.count;
            countAnalys += stat.countAnalys;
        }
    }

    /**
     * Counts this scan's readings per type, those typed FPV or DIG, and those at or above
     * MIN_LEVEL_ANALYS.
     */
    public Stat getStat() {

        Stat result = new Stat();
        result.count = getFreqs().size();

        for (FreqScanResult fsr : getFreqs()) {
            SigType type = fsr.getType();
            result.types.add(type);
            Map<SigType, Integer> countMap = result.countBySigType;
            if (countMap.containsKey(type))
                countMap.put(type, countMap.get(type) + 1);
            else
                countMap.put(type, 1);
            if (type == SigType.FPV || type == SigType.DIG)
                ++result.countWithDrones;
            if (fsr.getRssi() >= MIN_LEVEL_ANALYS)
                ++result.countAnalys;
        }
        return result;
    }

    /**
     * Drains the iterator; each scan adds 1 to count and at most 1 to each other counter.
     */
    public static Stat getStatPerScan(Iterator<ScanResultMsg> scanIter) {
        Stat result = new Stat();

        Consumer<ScanResultMsg> statCalcer = getStatPerScanCalcer(result);
        while (scanIter.hasNext()) {
            statCalcer.accept(scanIter.next());
        }

        return result;
    }

    /**
     * Adds each scan's per-reading counts to result.
     */
    public static Consumer<ScanResultMsg> getStatCalcer(Stat result) {
        return scan -> result.add(scan.getStat());
    }

    /**
     * Each scan adds at most 1 per type present, so countBySigType ends as the number of scans
     * showing each type; types is not filled here.
     */
    public static Consumer<ScanResultMsg> getStatPerScanCalcer(Stat result) {
        return scan -> {
            ++result.count;
            Stat scanStat = scan.getStat();
            Map<SigType, Integer> countMap = result.countBySigType;
            
            for (SigType type : scanStat.types) {
                if (countMap.containsKey(type)) {
                    countMap.put(type, countMap.get(type) + 1);
                } else {
                    countMap.put(type, 1);
                }
            }

            if (scanStat.countWithDrones > 0) {
                ++result.countWithDrones;
            }
            if (scanStat.countAnalys > 0) {
                ++result.countAnalys;
            }
        };
    }

    /**
     * The code sits in the high nibble of a record's first byte, which is how getPackLen and
     * fromBinaryFormat tell the layouts apart.
     */
    public static enum BinFormat {
        LOG_PACK(0b0000),
        BIN_PACK(0b0001),
        SHORT_LOG_PACK(0b0010);

        int code;

        private BinFormat(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for a code that matches no format.
         */
        public static BinFormat getByCode(int code) {
            for (BinFormat f : BinFormat.values()) {
                if (f.code == code) {
                    return f;
                }
            }
            return null;
        }
    }
    
    public static int constraintRssi(int inRssi) {
        return constraintRssi(inRssi, MIN_RSSI, MAX_RSSI);
    }
    
    /**
     * Clamps in to [min, max]; with the defaults, -120 becomes -105 and -60 becomes -74.
     */
    public static int constraintRssi(int in, int min, int max) { 
        if (in < min)
            in = min;
        if (in > max)
            in = max;
        return in;
    }

    /**
     * BIN_PACK layout: a header byte (format in bits 4-7, typedOnly flag in bit 3, block count in
     * bits 0-2), three bytes per block, then groups of readings, each a header byte followed by
     * packed 2- or 4-bit levels. There is no length field; getPackLen recovers the length by
     * walking this structure. With typedOnly, only readings whose type is in SigType.detectTypes()
     * are encoded.
     */
    protected byte[] binPack(boolean typedOnly) throws IllegalArgumentException {
        ScanResultMsg scanResult = typedOnly ? this.sliceByTypes(SigType.detectTypes()) : this;

        List<FreqBlock> freqBlocks = scanResult.getFreqBlocks(MAX_FREQ_BLOCKS);
        int freqBlocksCnt = freqBlocks.size();
        // Only three header bits hold the block count.
        if (freqBlocksCnt > 7) { // вышли за пределы формата
            throw new IllegalArgumentException("freq blocks count > 7: " + freqBlocksCnt);
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write((BinFormat.BIN_PACK.getCode() << 4) | (typedOnly ? 8 : 0) | freqBlocksCnt);

        for (FreqBlock freqBlock : freqBlocks) {
            // The step is stored as a 3-bit code, step / 2 - 1, so only even steps from 2 to 16
            // fit; a step-0 block is written as code 0.
            if (freqBlock.stepMHz % 2 != 0 || freqBlock.stepMHz > 16) { // вышли за пределы формата
                throw new IllegalArgumentException("freq block step is not even or > 16: " + freqBlock.stepMHz);
            }
            int stepCode = freqBlock.stepMHz / 2 - 1;
            if (stepCode < 0)
                stepCode = 0;
            // Frequency is split into its low byte and bits 8-12 shifted into bits 3-7 of the next
            // byte, beside the step code. Example: 2400 = 0x960 gives 0x60 and 0x48 | stepCode;
            // fromBinPack reverses this, so frequencies are limited to 13 bits.
            result.write(freqBlock.freqMHz & 0xff);
            result.write(((freqBlock.freqMHz & 0x1f00) >> 5) | (stepCode));
            result.write(freqBlock.count());
        }

        List<FreqScanResult> srFreqs = scanResult.getFreqs();

        int iFreq = 0;
        int iBlock = 0, blockEnd = 0;

        // для каждого варианта блока: бит на значение RSSI и максимум значений в блоке
        int BIT_PER_LVL[] = {2, 4, 2, 4};
        // Four group variants: indexes 0 and 2 use 2-bit levels, 1 and 3 use 4-bit levels; they
        // hold up to 32 readings, or only 4 and 2, so a short run can close with a one-byte
        // payload.
        int MAX_COUNT[] = {32, 32, 4, 2};
        
        int LVL_SIZE = 4;
        // Three consecutive groups are planned together before any of them is written.
        int ANALYS_DEPTH = 3;

        // Each pass writes up to three groups starting at iFreq and advances iFreq past them.
        // blockEnd first moves to the end of the block holding iFreq, so no group crosses a block
        // boundary, since the decoder counts groups per block.
        while (iFreq < srFreqs.size()) {
            while (iFreq >= blockEnd) blockEnd += freqBlocks.get(iBlock++).count();
            {
                // выбор сочетания из трёх блоков с наибольшей плотностью упаковки
                float densityMat[][][] = new float[LVL_SIZE][LVL_SIZE][LVL_SIZE];
                int maxIJK[] = {0, 0, 0};
                int maxCounts[] = {0, 0, 0};
                float maxDens = 0;

                // Tries all 64 variant choices for the three groups and keeps the one with the
                // most readings per byte; on a tie the first one found wins.
                for (int i = 0; i < LVL_SIZE; i++) {
                    for (int j = 0; j < LVL_SIZE; j++) {
                        for (int k = 0; k < LVL_SIZE; k++) {
                            int countFsr[] = new int[ANALYS_DEPTH];
                            int countBytes[] = new int[ANALYS_DEPTH];
                            int ijk[] = {i, j, k};

                            for (int l = 0; l < ANALYS_DEPTH; l++) {
                                int bitPerLvl = BIT_PER_LVL[ijk[l]];
                                int maxCount = MAX_COUNT[ijk[l]];
                                int prevCount = 0;
                                for (int m = 0; m < l; m++) {
                                    prevCount += countFsr[m];
                                }
                                // Counts how many readings from that offset can share one group:
                                // same type, gaps of at most 16 MHz, and a level small enough.
                                // maxBit is one more than the level width because levels are
                                // stored halved; for 2 bits a reading fits while rssi + 105 < 8,
                                // i.e. up to -98 dBm.
                                countFsr[l] = countFsrForBitByLevel(srFreqs, iFreq + prevCount, Math.min(maxCount, blockEnd - iFreq - prevCount), bitPerLvl + 1, 16.0f);
                                countBytes[l] = countBytesForFsr(countFsr[l], bitPerLvl);
                            }

                            // Example: two 2-bit groups of 32 and a 4-bit group of 2 hold 66
                            // readings in 9 + 9 + 2 = 20 bytes, a density of 3.3.
                            densityMat[i][j][k] = 1.0f * Arrays.stream(countFsr).sum()
                                    / Arrays.stream(countBytes).sum();
                            if (maxDens < densityMat[i][j][k]) {
                                System.arraycopy(ijk, 0, maxIJK, 0, maxIJK.length);
                                System.arraycopy(countFsr, 0, maxCounts, 0, countFsr.length);
                                maxDens = densityMat[i][j][k];
                            }
                        }
                    }
                }

                for (int maxIdx = 0; maxIdx < maxIJK.length; maxIdx++) {
                    int maxCount = maxCounts[maxIdx];
                    // A group planned as empty is skipped and writes nothing.
                    if (maxCount == 0) {
                        continue;
                    }
                    SigType sigType = srFreqs.get(iFreq).getType();
                    // The group header keeps the type in two bits, so type codes above 3 are
                    // written as NONE.
                    if (sigType.getCode() > 3) {
                        System.err.println("WARNING: change sigType " + sigType.name() + " to NONE");
                        sigType = SigType.NONE; // data loss!!
                    }
                    int bitPerLvl = BIT_PER_LVL[maxIJK[maxIdx]];
                    int flagPerLvl = bitPerLvl == 2 ? 0 : 0b00100000;

                    // Group header: type in bits 6-7, bit 5 set for 4-bit levels, count - 1 in
                    // bits 0-4, covering counts 1 to 32.
                    result.write((sigType.getCode() << 6) | flagPerLvl | (maxCount - 1));
                    int countLvlByByte = 8 / bitPerLvl;

                    int perCountByte = 0x00;
                    for (int i = 0; i < maxCount; i++) {
                        FreqScanResult fsr = srFreqs.get(iFreq + i);
                        int inRssi = constraintRssi((int) fsr.getRssi());

                        if (bitPerLvl == 2) {
                            // Levels are packed most significant first, and each stored code is
                            // (rssi + 105) / 2. Example: -101 dBm gives 2, placed in bits 6-7 for
                            // the first reading of a byte.
                            perCountByte |= (((inRssi + -MIN_RSSI) / 2) & 0b00000011) << (6 - (2 * (i % 4)));

                        } else {
                            // With 4-bit levels the first reading of a byte takes the high nibble.
                            perCountByte |= (((inRssi + -MIN_RSSI) / 2) & 0b00001111) << (4 - (4 * (i % 2)));
                        }
                        // A byte is written as soon as it is full.
                        if (i % countLvlByByte == countLvlByByte - 1) {
                            result.write(perCountByte);
                            perCountByte = 0x0;
                        }
                    }
                    // A partly filled last byte is written with its unused low bits left zero.
                    if (maxCount % countLvlByByte != 0) {
                        result.write(perCountByte);
                    }

                    iFreq += maxCount;
                }
            }
        }

        return result.toByteArray();
    }
    
    /**
     * SHORT_LOG_PACK layout: format nibble plus 12-bit length in two bytes, 4-byte big-endian
     * epoch, block count byte, 4 bytes per block as in FreqBlock.putToByteBuffer, then one byte
     * per reading with type code in the high nibble and level code in the low nibble.
     */
    protected byte[] shortBinPack() {
        final int baseFreqSizeBits = 16; // в мегагерцах
        final int freqStepSizeBits = 8; // в мегагерцах
        final int freqCountBits = 8;

        int maxStep = 0x10;


        List<FreqBlock> freqBlocks = getFreqBlocks(maxStep);
        int freqBlocksCount = freqBlocks.size();
        List<FreqScanResult> srFreqs = getFreqs();

        if (freqBlocksCount > 16) {
            throw new IllegalArgumentException("freq blocks count > 16: " + freqBlocksCount);
        }

        int recordLength, recordLengthBits;

        int freqBlocksCountSize = freqBlocksCount * (baseFreqSizeBits + freqStepSizeBits + freqCountBits);
        int scanResultFreqsSize = srFreqs.size() * 8;

        // Bits for the length, epoch and count fields, plus blocks and readings; e.g. one block
        // and 10 readings give 56 + 32 + 80 = 168 bits, 21 bytes.
        recordLengthBits = 16 + 32 + 8 + freqBlocksCountSize + scanResultFreqsSize;
        recordLength = recordLengthBits / 8;
        int recordLengthMax = 0xfff;
        if (recordLengthMax < recordLength) {
            throw new IllegalArgumentException("record is too long");
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The length's top four bits share the first byte with the format code.
        result.write((byte) ((BinFormat.SHORT_LOG_PACK.getCode() << 4) | ((recordLength & 0xf00) >> 8)));
        result.write((byte) (recordLength & 0xff));

        for (int i = 3; i >= 0; i--) {
            result.write((byte)((epoch >> (8 * i)) & 0xff));
        }

        result.write((byte) freqBlocksCount);

        for (FreqBlock freqBlock : freqBlocks) {
            if (freqBlock.stepMHz % 2 != 0 || freqBlock.stepMHz > 16) { // вышли за пределы формата
                throw new IllegalArgumentException("freq block step is not even or > 16: " + freqBlock.stepMHz);
            }

            result.write((byte) ((freqBlock.freqMHz & 0xff00) >> 8));
            result.write((byte) (freqBlock.freqMHz & 0xff));
            if (freqBlock.stepMHz > 0xff) {
                throw new IllegalArgumentException("stepMHz > 255");
            }
            result.write((byte) (freqBlock.stepMHz & 0xff));

            result.write((byte) freqBlock.count());
        }

        for (int i = 0; i < srFreqs.size(); i++) {
            FreqScanResult fsr = srFreqs.get(i);
            SigType sigType = fsr.getType();
            // The type shares its byte with the level and gets four bits, so codes above 15 are
            // written as NONE.
            if (sigType.getCode() > 15) {
                System.err.println("WARNING: change sigType " + sigType.name() + " to NONE");
                sigType = SigType.NONE; // data loss!!
            }
            
            int inRssi = constraintRssi((int) fsr.getRssi());
            // Example: -90 dBm gives (15 / 2) & 15 = 7, which decodes back as 7 * 2 - 105 = -91,
            // so odd offsets lose 1 dB.
            inRssi = ((inRssi + -MIN_RSSI) / 2) & 15;

            result.write((byte) ((sigType.getCode() << 4) | (inRssi)));
        }
        return result.toByteArray();
    }

    /**
     * Number of bytes for a header byte plus countFsr values of bitPerFsr bits each.
     */
    protected static int countBytesForFsr(int countFsr, int bitPerFsr) {
        // Example: 5 values of 4 bits make 20 bits, rounded up to 3 bytes, plus the header byte, 4
        // in all.
        int bits = countFsr * bitPerFsr;
        int bytes = bits / 8;
        if (bits % 8 != 0)
            ++bytes;
        return bytes + 1;
    }

    /**
     * Counts readings from offset until maxCount is reached, the type changes, a gap exceeds
     * maxFreqDelta or a level needs more than maxBit bits; all the work happens in the loop
     * header, so its body is empty. An offset past the end returns 0.
     */
    protected static int countFsrForBitByLevel(List<FreqScanResult> freqs, int offset, int maxCount, int maxBit, float maxFreqDelta) {
        int result = 0;
        SigType sigType = offset < freqs.size() ? freqs.get(offset).getType() : SigType.NONE;
        for (int i = offset; i < freqs.size() && result < maxCount
                && freqs.get(i).getType() == sigType
                && (i == offset || freqs.get(i).getFreqMHz() - freqs.get(i - 1).getFreqMHz() <= maxFreqDelta)
                && constraintRssi((int) freqs.get(i).getRssi()) + -MIN_RSSI < (1 << maxBit);
                ++i, ++result) {
        }
        return result;
    }

    /**
     * Readings per byte for count 2-bit levels, with two bytes of overhead and count / 4 bytes by
     * integer division.
     */
    protected double densityBytesForTwoBitPerLevel(int count) {
        return count / (2.0 + count / 4);
    }

    /**
     * Same as above for 4-bit levels, two to a byte.
     */
    protected double densityBytesForFourBitPerLevel(int count) {
        return count / (2.0 + count / 2);
    }

    /**
     * Decodes BIN_PACK. The header's typedOnly flag is not read back, and the decoded message has
     * epoch 0, mask false and an empty maskedModes list.
     */
    protected static ScanResultMsg fromBinPack(ByteBuffer bb) throws IllegalArgumentException { // NOPMD
        int b = Byte.toUnsignedInt(bb.get());

        int freqBlockCnt = (b & 0b111);

        ArrayList<FreqBlock> freqBlocks = new ArrayList<>();

        for (int i = 0; i < freqBlockCnt; i++) {
            int b0 = Byte.toUnsignedInt(bb.get());
            int b1 = Byte.toUnsignedInt(bb.get());
            int b2 = Byte.toUnsignedInt(bb.get());

            // Rebuilds the 13-bit frequency from the low byte and the top five bits of b1.
            int baseFreq = b0 | ((b1 & 0b11111000) << 5);
            // Turns the 3-bit code back into an even step, e.g. code 1 gives 4 MHz.
            int stepFreq = ((b1 & 0b111) + 1) * 2;
            int countFreq = b2;

            freqBlocks.add(new FreqBlock(baseFreq, stepFreq, countFreq));
        }

        ArrayList<FreqScanResult> freqScans = new ArrayList<>();
        for (FreqBlock freqBlock : freqBlocks) {
            int f = freqBlock.freqMHz, step = freqBlock.stepMHz;
            int count;

            // Groups are read until they cover the block's count; f keeps advancing across groups
            // of the same block.
            for (int totalCount = freqBlock.count; totalCount > 0; totalCount -= count) {
                int title = Byte.toUnsignedInt(bb.get());
                SigType sigType = SigType.getByCode(title >> 6);
                int is4bitPerLvl = (title & 0b00100000) >> 5;
                count = (title & 0b00011111) + 1;

                int loadedResults = 0;
                int bitsPerLvl = is4bitPerLvl * 2 + 2;
                int bitVol = count * bitsPerLvl;
                int resultCount = (bitVol / 8) + (bitVol % 8 == 0 ? 0 : 1);
                for (int i = 0; i < resultCount; i++) {
                    int result = Byte.toUnsignedInt(bb.get());
                    // Reads 4 or 2 levels per byte and stops early once the group is full, leaving
                    // the last byte's unused bits unread.
                    for (int j = 0; j < 4 - is4bitPerLvl * 2 & loadedResults < count; ++loadedResults, ++j) {
                        // By operator precedence the mask is 0xC0 or 0xF0 and the shift is 6 or 4,
                        // taking the top level of the byte; the byte is then shifted left so the
                        // next level moves to the top.
                        int rssi = (result & 0b11000000 + 0b00110000 * is4bitPerLvl) >> 8 - bitsPerLvl;
                        // Turns the code back into dBm, e.g. 2 becomes -101.
                        rssi = rssi * 2 + MIN_RSSI;
                        freqScans.add(new FreqScanResult(f, rssi, true, sigType));

                        result = (result << bitsPerLvl) & 0xff;
                        f += step;
                    }
                }
            }
        }

        return new ScanResultMsg(freqScans, false, List.of());
    }

    /**
     * Decodes SHORT_LOG_PACK: the mask drops the format nibble from the length, each reading's
     * level is code * 2 - 105 and its type comes from the high nibble; mask is false and
     * maskedModes empty.
     */
    protected static ScanResultMsg fromShortBinPack(ByteBuffer bb) throws IllegalArgumentException { // NOPMD
        int bytesInRecord = PACK_LEN_MASK & Short.toUnsignedInt(bb.getShort());

        if (bb.remaining() < bytesInRecord - PACK_REC_LEN) {
            throw new IllegalArgumentException("not enough data in bytebuffer. remain: " + bb.remaining() + " needed: " + (bytesInRecord - PACK_REC_LEN));
        }

        long epoch = Integer.toUnsignedLong(bb.getInt());
        int countFreqBlocks = Byte.toUnsignedInt(bb.get());

        ArrayList<FreqBlock> freqBlocks = new ArrayList<>();

        for (int i = 0; i < countFreqBlocks; ++i) {
            freqBlocks.add(FreqBlock.readFromByteBuffer(bb));
        }

        ScanResultMsg result = new ScanResultMsg(new ArrayList<>(), false, List.of(), epoch);


        for (FreqBlock freqBlock : freqBlocks) {
            freqBlock.forEachFreq(freq -> {
                int freqScanBin = Byte.toUnsignedInt(bb.get());
                result.getFreqs().add(
                        new FreqScanResult(freq, (freqScanBin & 0b00001111) * 2 + MIN_RSSI, true,
                                SigType.getByCode((freqScanBin >> 4) & 0b00001111)));
            });

        }
        return result;
    }

    /**
     * For BIN_PACK a Boolean first parameter is taken as typedOnly, and anything else means false;
     * the other formats ignore params.
     */
    public byte[] toBinaryFormat(BinFormat format, Object... params) throws IllegalArgumentException {
        return switch (format) {
            case LOG_PACK ->
                pack();
            case BIN_PACK ->
                binPack(params.length > 0 && params[0] instanceof Boolean typedOnly && typedOnly);
            case SHORT_LOG_PACK ->
                shortBinPack();
        };
    }

    /**
     * What getPackLen learned about the next record: its format, its total length when known, and
     * the bytes already consumed from the stream, which the caller must put first.
     */
    static class PackLenBuffer {

        Optional<BinFormat> format;
        Optional<Integer> lengthPacket;
        byte[] readedBuffer;

        public PackLenBuffer(Optional<BinFormat> format, Optional<Integer> lengthPacket, byte[] readedBuffer) {
            this.format = format;
            this.lengthPacket = lengthPacket;
            this.readedBuffer = readedBuffer;
        }

        public Optional<BinFormat> getFormat() {
            return format;
        }

        public Optional<Integer> getLengthPacket() {
            return lengthPacket;
        }

        public byte[] getReadedBuffer() {
            return readedBuffer;
        }
    }

    /**
     *
     * @return all bytes of packet length in one record or
     * Optional.empty<Integer> if len incorrect
     */
    private static PackLenBuffer getPackLen(DataInputStream is) throws IOException {
        int startByte = is.read();

        BinFormat binFormat = BinFormat.getByCode((startByte >> 4) & 0xf);
        // An unknown nibble, including the -1 returned at end of stream, gives no format and no
        // length.
        if (binFormat == null) {
            return new PackLenBuffer(Optional.empty(), Optional.empty(), new byte[]{(byte) startByte});
        }

        PackLenBuffer buffer;

        switch (binFormat) {
            case BIN_PACK:
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(startByte);

                int freqBlockCount = startByte & 0b111;
                byte freqBlockBuf[] = new byte[3];

                int freqCount = 0;
                for (int iBlock = 0; iBlock < freqBlockCount; iBlock++) {
                    is.readFully(freqBlockBuf);
                    bos.write(freqBlockBuf);
                    freqCount += Byte.toUnsignedInt(freqBlockBuf[2]);
                }

                // Each group header gives its count and level width, e.g. header 0x25 means 4-bit
                // levels and 6 readings, so ceil(24 / 8) = 3 payload bytes follow.
                for (; freqCount > 0;) {
                    int resultHeader = is.read();
                    bos.write(resultHeader);

                    int bitsPerLevel = (resultHeader & 0b00100000) != 0 ? 4 : 2;
                    int resultFreqCount = (resultHeader & 0b00011111) + 1;

                    int resultBlockBytes = (int) Math.ceil(bitsPerLevel * resultFreqCount / 8.0);
                    bos.write(is.readNBytes(resultBlockBytes));
                    freqCount -= resultFreqCount;
                }

                buffer = new PackLenBuffer(Optional.of(binFormat), Optional.of(bos.size()), bos.toByteArray());
                break;

            case LOG_PACK:
            case SHORT_LOG_PACK:
                int secondByte = is.read();
                // Length is the first byte's low nibble followed by the second byte, 12 bits in
                // all.
                int len = ((startByte & 0xf) << 8) | secondByte;
                buffer = new PackLenBuffer(
                        Optional.of(binFormat),
                        Optional.of(len),
                        new byte[]{(byte) startByte, (byte) secondByte}
                );
                break;

            default:
                throw new IllegalArgumentException();
        }
        
        return buffer;
    }

    /**
     * Reads index 0 absolutely, without moving the position, so the format comes from index 0 of
     * the buffer whatever its position; each decoder then reads that first byte again itself.
     */
    public static ScanResultMsg fromBinaryFormat(ByteBuffer bb) throws IllegalArgumentException {
        int formatCode = (Byte.toUnsignedInt(bb.get(0)) & 0xf0) >> 4;
        BinFormat binFormat = BinFormat.getByCode(formatCode);
        
        if (binFormat == null) {
            throw new IllegalArgumentException("Unknown bin format code: " + formatCode);
        }

        ScanResultMsg msg = switch (binFormat) {
            case LOG_PACK ->
                unpack(bb);
            case BIN_PACK ->
                fromBinPack(bb);
            case SHORT_LOG_PACK ->
                fromShortBinPack(bb);
        };
        
        // The switch covers every format, so a null here could only come from a decoder.
        return Objects.requireNonNull(msg);
    }

    public static ScanResultMsg fromBinaryFormat(byte[] buf) throws IllegalArgumentException {
        return fromBinaryFormat(ByteBuffer.wrap(buf));
    }
}
