/*
 * Builds a fixed set of sample messages for the device protocol and turns them into reference
 * output. main has two modes. With --cpp-gen it hands the sample classes from getMsgs to the C++
 * generator. Otherwise it checks the MD5 and XOR helpers, reads the version, and fills a versioned
 * directory under /tmp. That directory gets a combined text dump from getTestJsons, one JSON file
 * per sample, one getProtoInfo report per Proto, and the generated docs and CSV, and the whole
 * directory is then zipped. The only shared state is the static pretty-printing Gson and the
 * version string, which main sets before naming the directory.
 */
package ru.ixsatia.uavconfdetpojo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import ru.ixsatia.uavconfdetpojo.cplus.CplusCodeGenerator;
import ru.ixsatia.uavconfdetpojo.doc.UavConfDocGenerator;
import ru.ixsatia.uavconfdetpojo.msg.AddBlockFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.AiDataMsg;
import ru.ixsatia.uavconfdetpojo.msg.AiModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.AiPriorMsg;
import ru.ixsatia.uavconfdetpojo.msg.ApplyExtMemoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.BlockFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.BluetoothMacMsg;
import ru.ixsatia.uavconfdetpojo.msg.BtSleepMsg;
import ru.ixsatia.uavconfdetpojo.msg.ButtonsMsg;
import ru.ixsatia.uavconfdetpojo.msg.ClearBlockFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.ClearLogMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA8Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigTTMsg;
import ru.ixsatia.uavconfdetpojo.msg.Defaults;
import ru.ixsatia.uavconfdetpojo.msg.DetSignalsMsg;
import ru.ixsatia.uavconfdetpojo.msg.DetSignalsResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.DiapBoundsMsg;
import ru.ixsatia.uavconfdetpojo.msg.DroneDetectionMsg;
import ru.ixsatia.uavconfdetpojo.msg.EpochMsg;
import ru.ixsatia.uavconfdetpojo.msg.EwHardwareMsg;
import ru.ixsatia.uavconfdetpojo.msg.EwOutputStatesMsg;
import ru.ixsatia.uavconfdetpojo.msg.FailMsg;
import ru.ixsatia.uavconfdetpojo.msg.FbModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.FbStateMsg;
import ru.ixsatia.uavconfdetpojo.msg.FilterModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.FineModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.FineResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.FreqRangeAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.FreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetAiPriorMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetBlockFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetBluetoothMacMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetButtonsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigA8Msg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigEwMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetDetSignalsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetDiapBoundsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetEpochMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetEwHardwareMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetEwOutputStatesMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetFbStateMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetFilterModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetFineModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetFreqRangeAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLinearFreqAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLinearFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLogRecordMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetLogSizeMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetMaskFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetMeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetOffsetLOMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetPultStateMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetRfPowerMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetScanCountMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetScanResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetScreenSelectMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetScreensMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetSigTypesMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetStateA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.GetStateMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetStaticMeasCfgMsg;
import ru.ixsatia.uavconfdetpojo.msg.GetTestFreqMsg;
import ru.ixsatia.uavconfdetpojo.msg.LinearFreqAttenMsg;
import ru.ixsatia.uavconfdetpojo.msg.LinearFreqCalibMsg;
import ru.ixsatia.uavconfdetpojo.msg.LogRecordMsg;
import ru.ixsatia.uavconfdetpojo.msg.LogSizeMsg;
import ru.ixsatia.uavconfdetpojo.msg.MaskFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.MaskResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.MeasFreqsMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.OffsetLOMsg;
import ru.ixsatia.uavconfdetpojo.msg.OkMsg;
import ru.ixsatia.uavconfdetpojo.msg.PressButtonMsg;
import ru.ixsatia.uavconfdetpojo.msg.PultStateMsg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.RfPowerMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanCountMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScreenSelectMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScreensMsg;
import ru.ixsatia.uavconfdetpojo.msg.SdrDataMsg;
import ru.ixsatia.uavconfdetpojo.msg.SdrModeMsg;
import ru.ixsatia.uavconfdetpojo.msg.SectorResultMsg;
import ru.ixsatia.uavconfdetpojo.msg.SetMaskMsg;
import ru.ixsatia.uavconfdetpojo.msg.SetMaskRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.ShutdownMsg;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;
import ru.ixsatia.uavconfdetpojo.msg.StateA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.StateMsg;
import ru.ixsatia.uavconfdetpojo.msg.StaticMeasCfgMsg;
import ru.ixsatia.uavconfdetpojo.msg.SwitchEwOutputMsg;
import ru.ixsatia.uavconfdetpojo.msg.TestFreqMsg;
import ru.ixsatia.uavconfdetpojo.msg.TestOutsMsg;
import ru.ixsatia.uavconfdetpojo.msg.ToAppMsg;
import ru.ixsatia.uavconfdetpojo.msg.UsbNodeInitMsg;
import ru.ixsatia.uavconfdetpojo.msg.WriteExtMemoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.EndFlashingMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.GetVersMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.SetFactoryMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.StartFlashing;
import ru.ixsatia.uavconfdetpojo.msg.firm.ToBootloadMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.VersMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.WriteFlashMsg;

/**
 * Holds only static members, so every helper can be called without an instance, whether from main
 * or from another tool.
 */
public class App 
{
    /**
     * One pretty-printing Gson serves every dump, so each message spans several indented lines and
     * the text outputs separate messages with blank lines.
     */
    static Gson gson =  new GsonBuilder().setPrettyPrinting().create();   
    /**
     * Stays "unknown" until main reads /version.txt, and is used only to name the output
     * directory; cppGenerate never reads it.
     */
    public static String version = "unknown";
    
    /**
     * Builds the plain-text report for one protocol: the message types it supports, its overall
     * frequency span, each frequency mode with bounds and step, then master modes, AI priors,
     * signal types and default messages as JSON. Every section after the first is headed with the
     * protocol name in brackets and ends with a blank line.
     */
    public static String getProtoInfo(Proto proto){
        StringBuilder msgs = new StringBuilder();
        msgs.append("PROTO: " + proto.name() + "\n\n");
        msgs.append("SUPPORT MSG:\n");
        // Types are listed in MsgType declaration order, keeping only those whose
        // checkSupportedProto accepts this protocol.
        Arrays.stream(MsgType.values())
            .filter(m -> m.checkSupportedProto(proto))
            .forEach(m->msgs.append("    " + m.name() + "\n"));
        msgs.append("\n");
        
        msgs.append("["+proto.name()+"] DIAP:\n");
        // The span comes straight from getFreqDiap, printed as min, a dash, then max, with default
        // float formatting.
        msgs.append(proto.getFreqDiap().getMin());
        msgs.append(" - ");
        msgs.append(proto.getFreqDiap().getMax());
        msgs.append("\n\n");

        msgs.append("["+proto.name()+"] RANGES:\n");

        // Each FreqMode of the protocol yields one line: its name, min and max frequency, and
        // step.
        for(FreqMode fm : proto.getFreqModes()){
            List<Float> fmFreqs = fm.getFreqList().getFreqs();
            // Only the gap between the first two frequencies is measured, so the printed step is
            // accurate only for an evenly spaced list. With fewer than two entries it stays 0, and
            // with 5509, 5519, 5529 it would be 10.
            float delta = 0;

            if (fmFreqs.size() > 1)
                delta = fmFreqs.get(1) - fmFreqs.get(0);

             // %.0f rounds to whole numbers, so a bound of 2435.5 would print as 2436 and a step
             // of 0.5 as 1.
             msgs.append("%s [%.0f %.0f] Δ: %.0f\n".formatted(
                fm.name(), 
                fm.getMinFreq(),
                fm.getMaxFreq(),
                delta)
            );
        }

        msgs.append("\n");
        msgs.append("["+proto.name()+"] CFG_RAGES:\n");

        // Only the names of the master modes are printed, one per line, with no bounds.
        for(MasterFreqMode fm : proto.getMasterModes()){
            msgs.append(fm.name() + "\n");
        }
        msgs.append("\n");
        msgs.append("["+proto.name()+"] AI_PRIORS:\n");

        for(AiPrior aiPrior : proto.getAiPriors()){
            msgs.append(aiPrior.name() + "\n");
        }
        msgs.append("\n");        
        msgs.append("["+proto.name()+"] SigTypes:\n");

        for(SigType sigType : proto.getSigTypes()){
            msgs.append(sigType.name() + "\n");
        }

        msgs.append("\n");
        msgs.append("["+proto.name()+"] DEFAULTS:\n");
        // Defaults.getDefaultsMsg supplies the default messages for this protocol, each serialized
        // with the shared gson and followed by a blank line.
        for(Msg defMsg : Defaults.getDefaultsMsg(proto)){
            msgs.append(gson.toJson(defMsg) + "\n\n");            
        }
        msgs.append("\n\n");
        return msgs.toString();
    }

    /**
     * Composes the full reference dump that main writes to all-jsons.txt. It lists the protocols
     * with descriptions and several enums, then the getProtoInfo report for every protocol. Next
     * comes each sample from getMsgs with its supported protocol ranges, and last the defaults of
     * every protocol again.
     */
    public static String getTestJsons(){
        StringBuilder msgs = new StringBuilder();
        msgs.append("\nPROTOS:\n");
        for(Proto p : Proto.values()){
            msgs.append(p.name() + " [" + p.getDesc() + "]\n");
        }
        msgs.append("\n");

        // Map.of fixes no iteration order, so these eight enum sections can appear in a different
        // order from one run to the next.
        Map.of(
            "MODES", DetMode.class,
            "SIG_TYPES", SigType.class,
            "HEAD_MODE", HeadMode.class,
            "CONF_PARAM_TYPE", ConfParamType.class,
            "EW_ACTIVATE", EwActivate.class,
            "EW_STATE", EwState.class,
            "IF_FILTER_MODE", IFFilterMode.class,
            "PULT_MODE", PultTTMode.class
        )
        .forEach((name, eClass) -> {
            msgs.append("\n"+name+":\n");
            // getEnumConstants returns constants in declaration order; the raw Enum type lets one
            // loop serve every class in the map.
            for(Enum e : eClass.getEnumConstants())
                msgs.append(e.name() + "\n");
            msgs.append("\n");            
        });

        for(Proto proto : Proto.values()){
            // The same text also goes to the per-protocol PROTO_ files in main, so the two outputs
            // stay in step.
            msgs.append(getProtoInfo(proto));
        }

        // getMsgs builds fresh objects on every call, and some samples take the current time. The
        // epoch values here can therefore differ from those in the separate files main writes.
        List<Msg> jsons = getMsgs();
        
        Proto[] allProtos = Proto.values();
        // Caps the characters of protocol names on one output line; the ", " separators are not
        // counted.
        int MAX_WIDTH = 50;
        for(Msg  msg : jsons){
            msgs
            .append("\n---TYPE MSG: ")
            .append(msg.getType().name())
            .append(" ---\n");

            // Each sample is framed by a header with its type name and followed by its supported
            // protocols.
            msgs.append(gson.toJson(msg)).append("\n");
            msgs.append("---" + msg.getType().name() + " supported protos - ");
            // Each map entry is an inclusive range of protocols by ordinal, from the key through
            // the value, as the loop below walks it with <=.
            Map<Proto, Proto> map = msg.getType().getSinceBeforeProto();
            // ALL is printed only for a single range as long as the whole Proto list. With five
            // protocols, a range from ordinal 0 to ordinal 4 gives 4 - 0 + 1 = 5 and matches.
            if(map.size() == 1 && 
                ((Proto)map.values().toArray()[0]).ordinal() - 
                ((Proto)map.keySet().toArray()[0]).ordinal() + 1 == allProtos.length){
                msgs.append("ALL ---\n\n");                    
                continue;
            }
            msgs.append("[\n");
            // Each range goes on its own indented line ending in ";", with names joined by commas
            // and wrapped by width.
            msg.getType().getSinceBeforeProto().forEach((s, b)->{
                msgs.append("  ");
                int w = 0;
                for(int i = s.ordinal(); i <= b.ordinal(); i++){
                    String protoName = allProtos[i].name();
                    // The comma is written before the width check, so a wrapped line leaves its ",
                    // " at the end of the previous line.
                    if(w != 0) msgs.append(", ");
                    // Wrapping example: with w at 45 and a name of 8 characters, 53 exceeds 50. A
                    // newline and four spaces are written, w resets to 0, and the name is counted
                    // anew.
                    if(w + protoName.length() > MAX_WIDTH) {
                        msgs.append("\n    ");
                        w = 0;
                    }
                    msgs.append(protoName);
                    w += protoName.length();
                }
                msgs.append(";\n");
            });
            msgs.append("]---\n\n");                    
        }
        msgs.append("\n\n---DEFAULTS:\n\n");
        // Repeats the defaults of every protocol under a per-protocol header, apart from the
        // copies inside each getProtoInfo section.
        for(Proto proto : Proto.values()){
            msgs.append("---DEFAULT SETTINGS [proto: " + proto.name() + "]---\n");
            for(Msg msg : Defaults.getDefaultsMsg(proto)){
                msgs.append(gson.toJson(msg) + "\n\n");
            }
        }
        return msgs.toString();
    }

    /**
     * Returns one or more filled sample objects for each message type, as an immutable List.of.
     * Several types occur twice, for example ScanResultMsg, StateMsg, ToBootloadMsg,
     * SwitchEwOutputMsg, AiModeMsg and the log-record pair. The order matters: main numbers
     * repeated types in this order, and cppGenerate collects classes in it.
     */
    public static List<Msg> getMsgs(){
        // This scan result is built first because the second ScanResultMsg sample carries it again
        // as Base64 of its LOG_PACK binary form, with the list argument null.
        ScanResultMsg srm = new ScanResultMsg(
                List.of(
                    new FreqScanResult(2450, 20.5f, true, SigType.WIFI),
                    new FreqScanResult(2455, 0.5f, false, SigType.NONE),
                    new FreqScanResult(2460, 0.7f, false, SigType.NONE),
                    new FreqScanResult(2465, 15.4f, true, SigType.FPV)
                ), 
                true, 
                List.of(MasterFreqMode.R_2400, MasterFreqMode.R_5800));

        // Each message is built with fixed sample values; only the two epoch-bearing samples and
        // the packed scan time take the current clock. Every element is non-null, as List.of
        // requires.
        return List.of(
            new ConfigMsg(true, true, true, 75, 100, DetMode.BASE, true, true, 0, FreqMode.EXT_2400, FreqMode.STD_4900),
            new OkMsg(MsgType.CONFIG),
            new FailMsg(MsgType.GET_CONFIG, "IO error"),
            new GetConfigMsg(),
            new ScanMsg(true),        
            srm, 
            new ScanResultMsg(null, 
                Base64.getEncoder().encodeToString(
                    srm.toBinaryFormat(ScanResultMsg.BinFormat.LOG_PACK)
                ),
                true, 
                List.of(MasterFreqMode.R_2400, MasterFreqMode.R_5800),
                new Date().getTime()/1000
            ),        
            new FreqsMsg(new FreqList(new float[] {5509, 5519, 5529})),
            new StateMsg(99, false),
            new StateMsg(100, (float)4.9, false, 
                Map.of(
                    MasterFreqMode.R_1200, new StateRange(false, false),
                    MasterFreqMode.R_2400, new StateRange(false, false),
                    MasterFreqMode.R_4900, new StateRange(false, true),
                    MasterFreqMode.R_5800, new StateRange(true, false)
                ),
                (float)36.6, false, false, false),
            new GetStateMsg(),
            new GetConfigRangesMsg(),
            new ConfigRangesMsg(Map.of(
                MasterFreqMode.R_1200, new FreqModeSetting(100),
                MasterFreqMode.R_2400, new FreqModeSetting(200),
                MasterFreqMode.R_4900, new FreqModeSetting(220),
                MasterFreqMode.R_5800, new FreqModeSetting(330)
            )),
            new SetMaskMsg(),
            new MaskResultMsg(true),
            new SetMaskRangesMsg(List.of(MasterFreqMode.R_1200, MasterFreqMode.R_4900)),
            new ToBootloadMsg(),
            (
                (Supplier<ToBootloadMsg>) () -> {
                    // The Supplier lambda lets the setter run inside the List.of expression; the
                    // result is a second ToBootloadMsg sample carrying device id 1 beside the
                    // plain one.
                    var toBootWithId = new ToBootloadMsg();
                    toBootWithId.setDeviceId(1);                    
                    return toBootWithId;
                }
            ).get(),
            new StartFlashing("202cb962ac59075b964b07152d234b70"),
            new WriteFlashMsg("XhaptXVJUdA9z9w4O2HQ6eCj0IqIrPTxxWhIb0fGmqQ1T1SDihxrKwN1SemQX9plt/MRB6q6+NvSLRIKuk/i3hvmDNe4/hr+HYwivZSfN7oUdPp/iONW63+EFIf1h5oIPfRt9EqLm+xoJmH5uUI7SNNBzVnI8kW0Vt6jG48B/qEX4NR77M28Lqldz73nMaOeq22Y2x76NF+TDuzvdBY0wlP2jkgT66qKMiaB4A6GxYC08vP8nnIhJoLhtWnIabswOrahI7cD0qPj7zz1oHr1tOTbU7RGMOKnE6+JmWzyNVnuWzrs9IqyXx1eM328JBrlGoy2FrZNFys52vWDrVp++A=="),
            new EndFlashingMsg(),
            new SetFactoryMsg("20240123000001"),
            new GetVersMsg(),
            new VersMsg("4.0", "2.2", "4.2"),
            new ShutdownMsg(),
            new TestOutsMsg(true, false, false),
            new SdrModeMsg((float)4800.0, 20),
            new SdrDataMsg((float) 4800.0, new int[] {1009, 1008, 1015, 1008, 1015, 1006, 1016, 1002, 1006, 1003, 1011, 1012, 1006, 1019, 1001, 1012, 1010, 1010, 1011, 1002}),
            new GetAiPriorMsg(),
            new AiPriorMsg(AiPrior.CITY),
            new WriteExtMemoryMsg(65535, "0LrQvtGA0LDQsdC70Lgg0LvQsNCy0LjRgNC+0LLQsNC70Lgg0LvQsNCy0LjRgNC+0LLQsNC70LgK"),
            new ApplyExtMemoryMsg(),
            new GetConfigFreqCalibMsg(),
            new ConfigFreqCalibMsg(Map.of(
                MasterFreqMode.R_1200, new FreqCalib(new float[] {830f, 840f, 850f, 860f, 870f}, new int[] {600, 650, 660, 640, 620}),
                MasterFreqMode.R_2400, new FreqCalib(new float[] {2350f, 2360f, 2370f, 2380f, 2390f}, new int[] {700, 750, 760, 740, 720}),
                MasterFreqMode.R_4900, new FreqCalib(new float[] {4800f, 4810f, 4820f, 4830f, 4840f}, new int[] {670, 700, 710, 690, 670}),
                MasterFreqMode.R_5800, new FreqCalib(new float[] {5725f, 5735f, 5745f, 5755f, 5765f}, new int[] {570, 500, 510, 590, 570})
            )),
            new GetConfigA7Msg(),
            new ConfigA7Msg(true, 60, 20, 75, HeadMode.EW_CONTROL, true, -8, -94),
            new GetStateA7Msg(),
            new StateA7Msg(true, "AA:BB:CC:11:22:33"),
            new ToAppMsg(),
            new GetEwHardwareMsg(),
            new EwHardwareMsg(List.of(
                new EwOutput(0, "out0", "Реле №1", List.of()),
                new EwOutput(1, "out1", "Реле №2", null),
                new EwOutput(2, "gen", "Генератор", List.of(
                    new ConfParam("freq", "Частота, МГц", ConfParamType.NUMBER, 2000.0, 3400.0, null),
                    new ConfParam("band", "Полоса, МГц", ConfParamType.NUMBER, 0.1, 20.0, null),
                    new ConfParam("eco", "Экономичный режим", ConfParamType.BOOLEAN, null, null, null),
                    new ConfParam("sigType", "Тип сигнала", ConfParamType.STRING, null, null, "WHITE|DRV|IMPULSE")
                ))
            )),
            new GetConfigEwMsg(),
            new ConfigEwMsg(List.of(
                new EwTarget(2401, 2405, SigType.NONE, 4, -90, 0, EwActivate.TIMEOUT, 20, 0, null),
                new EwTarget(2431, 2435.5f, SigType.FPV, 20, -87, 1, EwActivate.ALWAYS, null, 1, null),
                new EwTarget(3231.5f, 3233.5f, SigType.DIG, 0, -92, 0, EwActivate.ALWAYS, null, 2, Map.of(
                    "freq", (float)3232,
                    "band", (float)2,
                    "eco", false,
                    "sigType", "IMPULSE"
                ))
            )),
            new GetEwOutputStatesMsg(),
            new EwOutputStatesMsg(List.of(
                new EwOutputState(0, EwState.OFF, null),
                new EwOutputState(1, EwState.DISABLE, null),
                new EwOutputState(2, EwState.ERROR, "CAN bus error")
            )),
            new SwitchEwOutputMsg(0, true, null),
            new SwitchEwOutputMsg(2, true, Map.of(
                "freq", (float)2100,
                "band", (float)20,
                "eco", true,
                "sigType", "WHITE"
            )),
            new GetFreqRangeAttenMsg(),
            new FreqRangeAttenMsg(Map.of(
                MasterFreqMode.R_1200, 1,
                MasterFreqMode.R_2400, 2,
                MasterFreqMode.R_4900, 3,
                MasterFreqMode.R_5800, 5
            )),
            new AiModeMsg(true, (float)1150, (float)1170),
            AiModeMsg.offMsg(),
            new AiDataMsg((float)1155, SigType.WIFI, 0, new int[] {158, 115, 112, 115, 110, 112, 108, 126, 120, 112, 122, 104}),
            new GetBluetoothMacMsg(),
            new BluetoothMacMsg("54:14:A7:63:AA:CE"),
            new GetLogRecordMsg(0),
            new LogRecordMsg(0, "Afln/zhqAwM+ClsJLgoVEsAKg5cAlwCXAJcAlwCXAJcAmQCXAJcAlwChAJoAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCcAJcAmgCXAJkAlwCXAJgAlwCXAJcAnACXAJoAlwCZAJkAmgCdAJ4AoACdAKEAnQCiAJ4CngCcAJsAlwCXAJcAlwCXAJcAogKyApcAlwCcAKICmwCdApoAmQCaAJoAmQCZAJgAlwCXAJcAlwCXAJgAmACXAJcAlwCXAJcAlwCXAJgAmACXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAmACXAJwAlwCXAJcAlwCXAJgAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAlwCXAJcAmACYAJcAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAJgAmACYAA=="),
            new GetLogRecordMsg(1),
            new LogRecordMsg(1, ""),
            new GetLogSizeMsg(),
            new LogSizeMsg(3072),
            new ClearLogMsg(),
            new BtSleepMsg(70, 100),
            new GetPultStateMsg(),
            new PultStateMsg(true, PultTTMode.SCAN_EW, true, true),
            new ConfigTTMsg(PultTTMode.OFF, false),
            new GetConfigA8Msg(),
            new ConfigA8Msg(IFFilterMode.BAND_LOW, 100, 500),
            new GetEpochMsg(),
            new EpochMsg(System.currentTimeMillis()/1000, 4),
            new AddBlockFreqsMsg(5640, 5660),
            new ClearBlockFreqsMsg(),
            new GetFineModeMsg(),
            new FineModeMsg(true),
            new FineResultMsg(
                List.of(
                    new FreqScanResult(2453.3f, -72.5f, true, SigType.FPV),
                    new FreqScanResult(2454.8f, -80.1f, true, SigType.DIG),
                    new FreqScanResult(2467f, -98.9f, true, SigType.WIFI),
                    new FreqScanResult(5498.2f, -92.3f, true, SigType.FPV)
                )
            ),                    
            new GetFbStateMsg(),
            new FbStateMsg(FbMode.SCAN, SigType.FPV, 3400.0f, false, 3, -96.1f),
            new FbModeMsg(FbMode.OFF),
            new GetRfPowerMsg(),
            new RfPowerMsg(true),
            new DroneDetectionMsg(
                new DroneDetection(SigType.FPV, 1773396015, 1773398318, 
                    List.of(
                        new FreqScanResult(1250, -78, true,   SigType.FPV), 
                        new FreqScanResult(1250, -80.1f, true,  SigType.DIG),
                        new FreqScanResult(1250, -98.9f, true, SigType.WIFI)
                    ), 
                    1250f, 
                    1250f, 
                    1250f
                ),
                DroneDetectionStatus.DRONE_IN),
            new GetSigTypesMsg(),
            new SigTypesMsg(List.of(SigType.FPV, SigType.DIG, SigType.WIFINS)),
            new SectorResultMsg(List.of(
                new SectorScanResult(
                    new FreqScanResult(1250, -78, true,   SigType.FPV),                     
                    30, 35
                ),
                new SectorScanResult(
                    new FreqScanResult(2500, -84.2f, true,   SigType.DIG),
                    280, 300
                )
            )),
            new GetScanResultMsg(),
        new GetDetSignalsMsg(),
        new DetSignalsMsg(true),
        new DetSignalsResultMsg(
                List.of(
                    new FreqScanResult(1250, -78, true,   SigType.FPV), 
                    new FreqScanResult(1250, -80.1f, true,  SigType.DIG),
                    new FreqScanResult(1250, -98.9f, true, SigType.WIFI)
                ), 
                List.of(MasterFreqMode.R8_4900, MasterFreqMode.R8_9000),
                List.of(MasterFreqMode.R8D_500, MasterFreqMode.R8D12_7200),
                new Date().getTime()/1000
            ),
            new GetMeasFreqsMsg(),
            new MeasFreqsMsg(
                List.of(
                    new FreqDiapBool(300, 1200, true),
                    new FreqDiapBool(2400, 8000, true),
                    new FreqDiapBool(2450, 2460, false)
                ),
                "dGVzdF8x"
            ),
            new GetLinearFreqCalibMsg(),
            new LinearFreqCalibMsg(
                List.of(300f, 1000f, 2000f, 8000f),
                List.of(600, 750, 750, 450)
            ),
            new GetLinearFreqAttenMsg(),
            new LinearFreqAttenMsg(
                List.of(300f, 1000f, 2000f, 8000f),
                List.of(0, 12, 12, 6)
            ),            
            new GetButtonsMsg(),
            new ButtonsMsg(new int[] {0, 1, 2, 3, 4}, new String[] {"power", "view", "up", "enter", "down"}),
            new PressButtonMsg(new int[] {0, 1}, false),
            new GetScreensMsg(),
            new ScreensMsg(new int[] {0, 1, 2, 3}, new String[] {"split", "echo", "spect", "max_freqs"}),
            new GetScreenSelectMsg(),
            new ScreenSelectMsg(1),
            new GetFilterModeMsg(),
            new FilterModeMsg(IFFilterMode.BAND_HIGH),
            new GetTestFreqMsg(),
            new TestFreqMsg(2450f),
            new GetOffsetLOMsg(),
            new OffsetLOMsg(0.15f),
            new GetBlockFreqsMsg(),
            new BlockFreqsMsg(
                List.of(
                    new FreqDiapBool(250, 990, true),
                    new FreqDiapBool(1000, 2990, true),
                    new FreqDiapBool(9000, 10990, false)
                ),
                "dGVzdF8x"
            ),
            new GetMaskFreqsMsg(),
            new MaskFreqsMsg(
                List.of(
                    new FreqDiapBool(3000, 4990, true),
                    new FreqDiapBool(11000, 12000, true),
                    new FreqDiapBool(9000, 10990, false)
                ),
                "dGVzdF8x"
            ),
            new GetDiapBoundsMsg(),
            new DiapBoundsMsg(
                List.of(1000f, 3000f, 5000f, 7000f, 9000f, 11000f)
            ),
            new GetStaticMeasCfgMsg(),
            new StaticMeasCfgMsg(2048, 5),
            new GetScanCountMsg(),
            new ScanCountMsg(0,  true)        
        );
    }

    /**
     * Takes either "--cpp-gen <dir>" or "--cpp-gen --cpp-tests <dir>" for C++ output, where the
     * directory is the last argument. Any other arguments lead to the JSON and documentation
     * export below.
     */
    public static void main( String[] args ) throws IOException, InterruptedException
    {
        // The cpp branch needs at least two arguments, and the tests variant needs a third,
        // holding the target directory.
        if(args.length > 1 && args[0].equals("--cpp-gen")){
            if(args.length > 2 && args[1].equals("--cpp-tests"))
                cppGenerate(args[2], true);
            else 
                cppGenerate(args[1], false);
            // Returning here means the C++ mode never touches the /tmp output or the version file.
            return;
        }

        // self-check of the hashing and xor helpers before generating output
        if(!Util.toHex(Util.md5("123")).equals("202cb962ac59075b964b07152d234b70")){
            // On a mismatch only the expected and computed hex are printed, and nothing is
            // written, since all output work lives in the else branch.
            System.err.println("MD5 algorithm error !");
            System.out.println("MD5('123')");
            System.out.println("must be: 202cb962ac59075b964b07152d234b70");
            System.out.println("calced : " + Util.toHex(Util.md5("123")));
        } else {
            
            // XORing twice with the same salt must give back the original digest bytes; if it does
            // not, main stops before writing anything.
            byte[] md5123 = Util.md5("123");
            byte[] salt = "fDeW$3W_".getBytes();
            
            if(!Arrays.equals(Util.xor(Util.xor(md5123, salt), salt), md5123)){
                System.err.println("XOR algorithm error !");
                return;
            }

            // The resource content is used unchanged as the version, so any whitespace in the file
            // becomes part of the directory name.
            try (var versionStream = App.class.getResourceAsStream("/version.txt")) {
                version = new String(versionStream.readAllBytes());
            }
            
            // The directory name carries the version, so each version gets its own directory and
            // zip archive.
            var outDir = new File("/tmp/uavconf-jsons-" + version);
            if(outDir.exists()){
                // Paths are sorted in reverse so that files are deleted before the directories
                // holding them. peek prints each path, and allMatch stops at the first failed
                // delete, which triggers the warning.
                try (var walk = Files.walk(Path.of(outDir.getPath()))) {
                    if(!(walk
                        .sorted(Comparator.reverseOrder())
                        .peek(System.out::println)
                        .map(Path::toFile)
                        .allMatch(File::delete))
                    ) System.err.println("WARN: cant remove outDir: " + outDir.getPath());
                }
            }

            // A failed mkdir only prints a warning; the writes below then throw an IOException if
            // the directory is still missing.
            if(!outDir.mkdir())
                System.err.println("WARN: cant create outDir: " + outDir.getPath());

            // The combined dump goes to all-jsons.txt.
            Files.writeString(
                Path.of(outDir.getPath(), "all-jsons.txt"),
                getTestJsons()
            );

            // Counts samples per type. merge stores 1 for the first sample and returns the running
            // sum afterward, so the second StateMsg sample gets the count 2.
            var samplesOfType = new HashMap<MsgType, Integer>();
            for(var msg : getMsgs()){
                // a later sample of the same type goes to TYPE-2.txt, TYPE-3.txt, ...
                int sampleNum = samplesOfType.merge(msg.getType(), 1, Integer::sum);
                // A count of 1 gives the bare type name; later counts add the suffix, so neither
                // sample overwrites the other.
                Files.writeString(
                    Path.of(outDir.getPath(), msg.getType().name() + (sampleNum > 1 ? "-" + sampleNum : "") + ".txt"),
                    gson.toJson(msg)
                );
            }

            // Each protocol gets its own PROTO_<name>.txt with the same report text as inside
            // all-jsons.txt.
            for(var proto : Proto.values()){
                Files.writeString(
                Path.of(outDir.getPath(), "PROTO_" + proto.name() + ".txt"),
                getProtoInfo(proto));
            }


            // The docs and CSV are written into the same directory before the zip step, so the
            // archive includes them.
            UavConfDocGenerator.printMsgsDoc(outDir);
            UavConfDocGenerator.printMsgsCsv(outDir);

            // Runs the external zip command to write <dir>.zip beside the directory. waitFor
            // blocks until it exits and returns the exit code, which is only printed.
            Process p = new ProcessBuilder(
                "zip", "-r", outDir.getPath() + ".zip", outDir.getPath()
            ).start();
            System.out.println("zip result: " + p.waitFor());                        
        }
    }

    /**
     * Writes C++ code for every sample message class, plus UsbNodeInitMsg, which has no sample,
     * into the given directory. The mkdir result is not checked, so an existing directory is
     * simply reused.
     */
    public static void cppGenerate(String path, boolean generateTests){
        new File(path).mkdir();
        CplusCodeGenerator cgen = new CplusCodeGenerator();
        var msgs = new ArrayList<Class>();
            
        List<Msg> msgList = getMsgs();
        // Classes are collected once per sample, so a type with two samples appears twice in the
        // list passed to parse.
        msgList.forEach(m->msgs.add(m.getClass()));
        msgs.add(UsbNodeInitMsg.class);
        cgen.parse(msgs, path);

        if(generateTests){
            // The JSON parse tests receive the sample instances themselves, not just their
            // classes; generateTests receives only the output path.
            cgen.generateJsonParseTests(msgList, path);
            cgen.generateTests(path);
        }

    }
}
