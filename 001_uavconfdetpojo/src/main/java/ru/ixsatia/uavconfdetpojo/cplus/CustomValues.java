/*
 * Holds hand-written C++ additions for selected Java model classes, keyed by the Java class. Each
 * value pairs extra include lines with declarations (methods, nested enums, classes and structs)
 * that are added alongside what is generated for that class. The map is built once when the class
 * initialises and is read through getCustomMethods.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.util.List;
import java.util.Map;

import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.cplus.ClassFile.MethodHolder;
import ru.ixsatia.uavconfdetpojo.msg.MaskFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.MeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

/**
 * Includes are written as they appear after #include, either in angle brackets or as quoted paths
 * such as the FreqDiapBool header needed by FreqDiap's freqDiapBool. Each MethodHolder holds a key
 * name, the C++ text pasted in, and an access label of public or protected. The second
 * getFreqBlocks overload gets its own key, getFreqBlocks2.
 */
public class CustomValues {
    /**
     * Map.of builds a map of eight entries and throws during class initialisation on a duplicate
     * key or a null. ScanResultMsg gets the most additions. Its BinFormat wrapper's getByCode
     * accepts only codes 0 to 2, matching the three BinFormatEnum values, and returns std::nullopt
     * otherwise. Its FreqBlock struct compares all three fields. Stat's operator<< on a
     * FreqScanResult counts it per type, as a drone signal for FPV or DIG, and as analysable when
     * rssi reaches MIN_LEVEL_ANALYS. On a ScanResultMsg it counts the scan once, once per type
     * present, and once for drones or analysable signals, however many frequencies match.
     */
    static final Map<Class, Map.Entry<List<String>, List<ClassFile.MethodHolder>>> customMethods =
            Map.of(ScanResultMsg.class, Map.entry(List.of(
                    "<functional>"
                    ),
                    List.of(
                    new MethodHolder("ScanResultMsg", "ScanResultMsg(ScanResultMsg* other);", "public"),

                    new MethodHolder("getFreqs", "std::vector<std::shared_ptr<FreqScanResult>> getFreqs();", "public"),
                    new MethodHolder("pack", "std::vector<uint8_t> pack();", "public"),
                    new MethodHolder("unpack", "static std::shared_ptr<ScanResultMsg> unpack(std::vector<uint8_t> buf);", "public"),
                    new MethodHolder("BinFormatEnum", "enum class BinFormatEnum : int {\n" +
                            "LOG_PACK = 0,\n" +
                            "BIN_PACK = 1,\n" +
                            "SHORT_LOG_PACK = 2,\n};\n", "public"),
                    new MethodHolder("BinFormat", "class BinFormat {\n" +
                            "public:\n" +
                            "BinFormat(BinFormatEnum value) : value(value) {}\n" +
                            "BinFormatEnum getValue() { return value; }\n" +
                            "int getCode() { return static_cast<int>(value); }\n" +
                            "static std::optional<BinFormat> getByCode(int code) {\n" +
                            "if (code < 0 || code > 2) return std::nullopt;\n" +
                            "return BinFormat{BinFormatEnum(code)};\n" +
                            "}\n" +
                            "private:\n" +
                            "BinFormatEnum value;\n};\n", "public"),
                    new MethodHolder("toBinaryFormat", "std::vector<uint8_t> toBinaryFormat(BinFormat format, std::optional<bool> typedOnly);", "public"),
                    new MethodHolder("fromBinaryFormat", "static std::shared_ptr<ScanResultMsg> fromBinaryFormat(std::vector<uint8_t> buf);", "public"),
                    new MethodHolder("sliceByTypes", "std::shared_ptr<ScanResultMsg> sliceByTypes(std::vector<SigTypeEnum> types);", "public"),
                    new MethodHolder("FreqBlock", "struct FreqBlock {\n" +
                            "int freqMHz;\n" +
                            "int stepMHz;\n" +
                            "int count;\n" +
                            "FreqBlock(const int& freqMHz, const int& stepMHz, const int& count);\n\n" +
                            "void forEachFreq(const std::function<void(int, float)>& consumer);\n" +
                            "void forEachFreq(const std::function<void(float)>& consumer);\n" +
                            "void putToByteBuffer(std::vector<uint8_t>& bb);\n" +
                            "static FreqBlock readFromByteBuffer(const std::vector<uint8_t>& bb, std::vector<uint8_t>::iterator &pos);\n\n" +
                            "bool operator==(FreqBlock other) const {\n" +
                            "return this->freqMHz == other.freqMHz &&\n" +
                            "this->stepMHz == other.stepMHz &&\n" +
                            "this->count == other.count;\n" +
                            "}\n" +
                            "};\n", "public"),
                    new MethodHolder("getFreqBlocks", "std::vector<FreqBlock> getFreqBlocks();", "public"),
                    new MethodHolder("getFreqBlocks2", "std::vector<FreqBlock> getFreqBlocks(int maxStep);", "public"),
                    new MethodHolder("equals", "bool equals(std::shared_ptr<Msg> obj);", "public"),
                    new MethodHolder("softEquals", "bool softEquals(std::shared_ptr<Msg> obj, int maxDeltaRssi = 2);", "public"),
                    new MethodHolder("constraintRssi", "static int constraintRssi(const int& inRssi);\n" +
                            "static int constraintRssi(const int& in, const int& min, const int& max);\n", "protected"),
                    new MethodHolder("castFromUnsigned", "template<typename U, typename T>\n" +
                            "static U castFromUnsigned(T uval);", "protected"),
                    new MethodHolder("binPack", "std::vector<uint8_t> binPack(bool typedOnly);", "protected"),
                    new MethodHolder("fromBinPack", "static std::shared_ptr<ScanResultMsg> fromBinPack(std::vector<uint8_t> bb);", "protected"),
                    new MethodHolder("shortBinPack", "std::vector<uint8_t> shortBinPack();", "protected"),
                    new MethodHolder("fromShortBinPack", "static std::shared_ptr<ScanResultMsg> fromShortBinPack(std::vector<uint8_t> bb);", "protected"),
                    new MethodHolder("addFreqBlocks", "void addFreqBlocks(int freq, int step, int count, std::function<void(FreqBlock)> addToColl);", "protected"),
                    new MethodHolder("countBytesForFsr", "static int countBytesForFsr(int countFsr, int bitPerFsr);", "protected"),
                    new MethodHolder("countFsrForBitByLevel", "static int countFsrForBitByLevel(std::vector<std::shared_ptr<FreqScanResult>> freqs,\n" +
                            "int offset, int maxCount, int maxBit, float maxFreqDelta);", "protected"),
                    new MethodHolder("Stat", "class Stat\n" +
                            "{\n" +
                            "public:\n" +
                            "    NLOHMANN_DEFINE_TYPE_INTRUSIVE_WITH_DEFAULT(Stat,\n" +
                            "                                                    countBySigType,\n" +
                            "                                                    types,\n" +
                            "                                                    countWithDrones,\n" +
                            "                                                    count,\n" +
                            "                                                    countAnalys)\n\n" +
                            "    std::map<SigTypeEnum, int> countBySigType;\n" +
                            "    std::set<SigTypeEnum> types;\n" +
                            "    int countWithDrones = 0;\n" +
                            "    int count = 0;\n" +
                            "    int countAnalys = 0;\n\n" +
                            "    std::string to_string() const;\n\n" +
                            "    void add(Stat stat);\n\n" +
                            "    void operator<<(const std::shared_ptr<FreqScanResult> fsr) {\n" +
                            "        auto type = fsr->getType();\n" +
                            "        types.insert(type);\n" +
                            "        countBySigType[type] = (countBySigType.count(type) == 0) ? 1 : (countBySigType[type]+1);\n" +
                            "        if (type == SigTypeEnum::FPV || type == SigTypeEnum::DIG){\n" +
                            "            ++countWithDrones;\n" +
                            "        }\n" +
                            "        if (fsr->getRssi() >= MIN_LEVEL_ANALYS){\n" +
                            "            ++countAnalys;\n" +
                            "        }\n" +
                            "        ++count;\n" +
                            "    }\n" +
                            "    void operator<<(const std::shared_ptr<ScanResultMsg> srm) {\n" +
                            "        ++count;\n" +
                            "        Stat scanStat;\n" +
                            "        auto freqs = srm->getFreqs();\n" +
                            "        for(const auto& fsr : freqs){\n" +
                            "            scanStat << fsr;\n" +
                            "        }\n" +
                            "        for (const auto& type : scanStat.types){\n" +
                            "            if (countBySigType.count(type) != 0) countBySigType[type] += 1;\n" +
                            "            else countBySigType[type] = 1;\n" +
                            "        }\n" +
                            "        if (scanStat.countWithDrones > 0) ++countWithDrones;\n" +
                            "        if (scanStat.countAnalys > 0) ++countAnalys;\n" +
                            "    }\n" +
                            "};\n", "public"),
                    new MethodHolder("getStat", "Stat getStat();", "public"),
                    new MethodHolder("parseInputStream", "static std::vector<std::shared_ptr<ScanResultMsg>> parseInputStream(std::vector<uint8_t> data);", "public"))
            ),
                    SigType.class, Map.entry(List.of(), List.of(
                    new MethodHolder("detectTypes", "static std::vector<SigTypeEnum> detectTypes();", "public"),
                    new MethodHolder("getByCode", "static std::optional<SigTypeEnum> getByCode(int code);", "public")
            )),
                    MsgType.class, Map.entry(List.of(), List.of(
                    new MethodHolder("checkSupportedProto", "bool checkSupportedProto(ProtoEnum proto);", "public")
            )),
                    FreqScanResult.class, Map.entry(List.of(), List.of(
                    new MethodHolder("softEquals", "bool softEquals(std::shared_ptr<FreqScanResult> other, int maxDeltaRssi = 1);", "public")
            )),
                    FreqDiap.class, Map.entry(List.of(
                            "<vector>",
                            "\"uavconfdetpojo/freq-diap-bool.h\""
                    ), List.of(
                    new MethodHolder("inDiap", "bool inDiap(const float& f) const;", "public"),
                    new MethodHolder("freqDiapBool", "std::shared_ptr<FreqDiapBool> freqDiapBool(const bool& value) const;", "public"),
                    new MethodHolder("listByString", "static std::vector<std::shared_ptr<FreqDiap>> listByString(const std::string& freqDiapLine);", "public"),
                    new MethodHolder("inAnyDiap", "static bool inAnyDiap(const float& f, const std::vector<std::shared_ptr<FreqDiap>>& diaps);", "public")
            )),
                    FreqDiapBool.class, Map.entry(List.of(
                            "<vector>",
                            "<string>"
                    ), List.of(
                    new MethodHolder("fromBinary", "static std::vector<std::shared_ptr<FreqDiapBool>> fromBinary(const std::string& b64);", "public"),
                    new MethodHolder("fromBinProto", "static std::vector<std::shared_ptr<FreqDiapBool>> fromBinProto(const std::vector<uint8_t>& bb);", "public")
            )),
                    MaskFreqsMsg.class, Map.entry(List.of(), List.of(
                    new MethodHolder("getDiaps", "std::vector<std::shared_ptr<FreqDiapBool>> getDiaps();","public")
            )),
                    MeasFreqsMsg.class, Map.entry(List.of(), List.of(
                    new MethodHolder("getDiaps", "std::vector<std::shared_ptr<FreqDiapBool>> getDiaps();","public")
            ))
            );

    /**
     * Returns the shared map itself; Map.of makes it unmodifiable, so callers cannot add or change
     * entries.
     */
    public static Map<Class, Map.Entry<List<String>, List<ClassFile.MethodHolder>>> getCustomMethods() {
        return customMethods;
    }
}
