/*
 * Answers sent messages itself: send maps each request type to a ready-made reply and queues it,
 * and run, on the reader thread from the superclass, polls that queue and hands each reply to the
 * listeners, so callers receive replies asynchronously on that thread. The held config is the only
 * state requests change: CONFIG updates part of it, setConfigProto replaces it, and later
 * GET_CONFIG and GET_CONFIG_RANGES replies follow it. close stops the loop by flag and interrupt.
 */
package ru.solvetra.uavclient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ixsatia.uavconfdetpojo.FreqModeSetting;
import ru.ixsatia.uavconfdetpojo.MasterFreqMode;
import ru.ixsatia.uavconfdetpojo.msg.AiPriorMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA7Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigA8Msg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;
import ru.ixsatia.uavconfdetpojo.msg.ConfigRangesMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.OkMsg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.SigTypesMsg;
import ru.ixsatia.uavconfdetpojo.msg.StateMsg;
import ru.ixsatia.uavconfdetpojo.msg.firm.VersMsg;

public class EmulInterface extends UsbInterface {

    private static final int LONG_TIMEOUT_MS = 1000*60*10;
    private static final Logger log = LoggerFactory.getLogger(EmulInterface.class.getSimpleName());
    /**
     * Ends the run loop; checked after each poll, which waits at most one second.
     */
    private boolean closed = false;
    /**
     * Unbounded queue, so put does not block in practice.
     */
    volatile LinkedBlockingQueue<Msg> inDataQueue = new LinkedBlockingQueue<>(); // поток чтения стартует в конструкторе SerialInterface, до этой строки
    /**
     * Starts as the protocol A1 default until setConfigProto replaces it.
     */
    private ConfigMsg config = ConfigMsg.getDefault(Proto.A1);
    /**
     * Returned unchanged for every GET_STATE.
     */
    private StateMsg stateMsg = new StateMsg(100, false);

    private final AtomicInteger trIdHolder = new AtomicInteger(0);

    @Override
    public void send(Msg msg) {
        // Replies are queued and reach listeners later on the reader thread; message types not
        // listed here get no reply.
        switch (msg.getType()) {
            case GET_CONFIG:
                putToQueueEvent(config);
                break;
            case CONFIG:
                setConfig((ConfigMsg) msg);
                break;
            case CONFIG_A7:
                putToQueueEvent(new OkMsg(MsgType.CONFIG_A7));
                break;
            case CONFIG_A8:
                putToQueueEvent(new OkMsg(MsgType.CONFIG_A8));
                break;
            case SIG_TYPES:
                putToQueueEvent(new OkMsg(MsgType.SIG_TYPES));
                break;
            case GET_STATE:
                putToQueueEvent(stateMsg);
                break;
            case GET_CONFIG_RANGES:
                // Builds a fresh map each time, with the same setting 500 for every master mode of
                // the current protocol.
                Map<MasterFreqMode, FreqModeSetting> cfgRanges = new HashMap<>();

                for (MasterFreqMode mm : config.getProto().getMasterModes()) {
                    cfgRanges.put(mm, new FreqModeSetting(500));

                }
                putToQueueEvent(new ConfigRangesMsg(cfgRanges));
                break;
            case GET_VERS:
                putToQueueEvent(new VersMsg("0.0.0", "0.0.0", "0.0.0"));
                break;

            case GET_CONFIG_A7:
                putToQueueEvent(new ConfigA7Msg());
                break;
            case GET_CONFIG_A8:
                putToQueueEvent(new ConfigA8Msg());
                break;
            case GET_AI_PRIOR:
                putToQueueEvent(new AiPriorMsg());
                break;
            case GET_SIG_TYPES:
                putToQueueEvent(new SigTypesMsg());
                break;


            default: break;
        }
    }

    /**
     * If interrupted while putting, the message is dropped and only logged.
     */
    public void putToQueueEvent(Msg msg) {
        try {
            inDataQueue.put(msg);
        } catch (InterruptedException e) {
            log.error("putToQueueEvent ERROR: " + e.getMessage());
        }
    }

    /**
     * Copies only the ranges and the two detection flags into the held object, changing it in
     * place; GET_CONFIG queues that same object, so a reply still in the queue shows later
     * changes.
     */
    public void setConfig(ConfigMsg config) {
        this.config.setRanges(config.getRanges());
        this.config.setUavDet(config.isUavDet());
        this.config.setWifiDet(config.isWifiDet());

        putToQueueEvent(new OkMsg(MsgType.CONFIG));
    }

    public void setConfigProto(Proto proto) {
        // Replaces the config with the protocol's defaults and pushes it to listeners unasked.
        config = ConfigMsg.getDefault(proto);
        putToQueueEvent(config);
    }

    public void recvMsg(Msg msg) {
        // Copies both listener collections first, transaction listeners before message listeners,
        // so a listener that registers or removes listeners does not disturb this loop; one
        // listener's exception is logged and the rest still run.
        for (Consumer<Msg> l : Stream.concat(transactionListeners.stream(), msgListeners.stream()).toList()) {
            try {
                l.accept(msg);
            } catch (Exception ex) {
                log.error("listener error: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void close() throws IOException {
        closed = true;
        // The interrupt wakes a waiting poll so the loop sees closed at once instead of after up
        // to a second.
        readThread.interrupt();
        super.close();
    }

    @Override
    public void run() {
        Msg partData;
        while (!closed) {
            try {
                // The null check covers the reader thread starting before this field is assigned.
                partData = inDataQueue == null ? null : inDataQueue.poll(1, TimeUnit.SECONDS);
                if (partData != null) {
                    if (logToFile) {
                        try {
                            // Writes the toString bytes in the platform charset with no separator
                            // between messages.
                            logFile.write((partData.toString()).getBytes());
                        } catch (IOException ex) {
                            log.warn("logFile write error: {}", ex.getMessage());
                        }
                    }
                    recvMsg(partData);
                }
            } catch (InterruptedException ignore) {
            }
        }
    }
}
