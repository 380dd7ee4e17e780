/*
 * Base of a JSON message link over a byte stream: subclasses supply writeBytes and deliver
 * received chunks, and this class frames the chunks into JSON objects, decodes them into Msg
 * subtypes and passes them to listeners. Incoming chunks go through putReadedBytes into
 * inDataQueue. The read thread started in the constructor takes them, optionally copies them to a
 * dated log file, then feeds them to recvBytes. recvBytes counts braces until at least one object
 * is complete and hands each complete object to recvMsg. transaction sends a request and blocks
 * the caller until a matching reply reaches its temporary listener or the timeout runs out. The
 * framing state is changed from the read thread, while resetBuffer is the flag the caller's thread
 * sets for the read thread to act on.
 */
package ru.solvetra.uavclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ixsatia.uavconfdetpojo.msg.FailMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.OkMsg;

public abstract class SerialInterface implements Runnable, Closeable {

    private static final Logger log = LoggerFactory.getLogger(UsbInterface.class.getSimpleName());
    private static final int LONG_TIMEOUT_MS = 600_000;
    Gson gson = new GsonBuilder().setLenient().disableHtmlEscaping().create();

    /**
     * Temporary listeners registered by transaction; copy-on-write lets them be added and removed
     * while the read thread iterates over the list.
     */
    List<Consumer<Msg>> transactionListeners = new CopyOnWriteArrayList<>();
    List<Consumer<Msg>> msgListeners = new CopyOnWriteArrayList<>();
    /**
     * Bytes received but not yet consumed as complete JSON objects; after dispatch only the
     * trailing partial object is kept.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Unbounded, so put never waits for space; the read thread drains it.
     */
    LinkedBlockingQueue<byte[]> inDataQueue = new LinkedBlockingQueue<>();
    /**
     * Runs this object's run, which a subclass may override; it is started from the constructor,
     * so it begins before any subclass constructor body runs.
     */
    Thread readThread = new Thread(this);
    boolean debug = false;
    boolean logToFile = false;
    boolean sendTrace = false;
    OutputStream logFile;

    boolean longTimeout = false;

    private boolean closed = false;
    /**
     * Brace depth and in-string flag are carried across chunks, so an object split over several
     * reads is still detected as complete.
     */
    private int currentBraceCount = 0;
    private boolean currentQuote = false;
    private boolean packetInBuffer = false;
    private volatile boolean resetBuffer = false; // сброс неполного пакета после таймаута, выполняет поток чтения
    /**
     * When set, it is stamped on every sent message, and incoming messages with any other
     * deviceId, including none, are dropped.
     */
    private Integer deviceId = null;

    public SerialInterface() {
        readThread.start();
    }

    /**
     * Counter giving each transaction a number used only in its log lines.
     */
    private final AtomicInteger trIdHolder = new AtomicInteger(0);

    /**
     * Returns the first received message whose type is in respTypes, with OK and FAIL replies
     * accepted only when their respOn equals the request's type; returns null on timeout. The
     * request object itself is the monitor the caller waits on and the listener notifies.
     */
    public Msg transaction(Msg msg, int timeoutMs, List<MsgType> respTypes) {
        int id = trIdHolder.getAndIncrement();
        AtomicReference<Msg> respMsgHolder = new AtomicReference<>(null);
        Consumer<Msg> listener = m -> {
            if (!respTypes.contains(m.getType())) {
                if (debug) {
                    log.debug("TRN: skip type: {}", m.getType());
                }
                return;
            }
            // skip ok
            if (m instanceof OkMsg) {
                OkMsg okMsg = (OkMsg) m;
                if (okMsg.getRespOn() != msg.getType()) {
                    if (debug) {
                        log.debug("TRN: skip OK. respOn: {}", okMsg.getRespOn());
                    }
                    return;
                }
            }

            // skip fail
            if (m instanceof FailMsg) {
                FailMsg failMsg = (FailMsg) m;
                if (failMsg.getRespOn() != msg.getType()) {
                    if (debug) {
                        log.debug("TRN: skip FAIL. respOn: {}", failMsg.getRespOn());
                    }
                    return;
                }
            }

            // The reply is stored before notify, so the waiting thread finds it on waking; a later
            // matching message overwrites it until the listener is removed.
            respMsgHolder.set(m);
            synchronized (msg) {
                msg.notify();
            }
        };
        // Registered before sending, so a reply that arrives immediately is not missed.
        transactionListeners.add(listener);
        try {
            // A send failure is only logged; the call then still waits out the timeout and returns
            // null.
            send(msg);
        } catch (Exception ex) {
            log.error("transaction " + id + " send ERROR: " + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            synchronized (msg) {
                if (respMsgHolder.get() == null) { // ответ мог прийти до ожидания
                    // With longTimeout on, the per-call timeout is replaced by 600000 ms.
                    msg.wait(longTimeout ? LONG_TIMEOUT_MS : timeoutMs);
                }
            }
        } catch (Exception e) {
            log.error("transaction " + id + " msg.wait ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        transactionListeners.remove(listener);
        if (respMsgHolder.get() == null) {
            // The read thread discards the buffered partial object when the next chunk arrives, so
            // stale bytes cannot prefix the next reply.
            resetBuffer = true;
            return null;
        }
        return respMsgHolder.get();
    }

    public void send(Msg msg) throws IOException {
        // Stamps this link's deviceId on the message before serializing, so callers need not set
        // it.
        msg.setDeviceId(deviceId);
        String outMsg = gson.toJson(msg);
        if (debug) {
            log.debug("send: " + outMsg);
        }
        if (sendTrace) {
            debugStack("send " + msg.getType());
        }
        // Encoded with the platform default charset.
        writeBytes(outMsg.getBytes());
    }

    public void sendBytes(byte[] bytes) throws IOException {
        writeBytes(bytes);
    }

    @Override
    public void close() throws IOException {
        // Set before interrupting, so the read loop, which rechecks it after an interrupt, exits.
        closed = true;
        readThread.interrupt();
        try {
            // Waits at most 3 s for the read thread; an interrupt here is ignored and close
            // continues.
            readThread.join(3000);
        } catch (InterruptedException e) {
        }
        // Closes the log file if it is open.
        setLogToFile(false);

    }

    public boolean isClosed() {
        return closed;
    }

    public void addListener(Consumer<Msg> listener) {
        msgListeners.add(listener);
    }

    public void removeListener(Consumer<Msg> listener) {
        msgListeners.remove(listener);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSendTrace() {
        return sendTrace;
    }

    public void setSendTrace(boolean sendTrace) {
        this.sendTrace = sendTrace;
    }

    public boolean isLogToFile() {
        return logToFile;
    }

    public void setLogToFile(boolean logToFile) {
        // No-op when the state is unchanged, so the file is opened or closed only once per switch.
        if (this.logToFile == logToFile) {
            return;
        }
        this.logToFile = logToFile;
        if (logToFile) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
            // One file per calendar day: log_ plus the date in yyyy_MM_dd form plus .txt, in the
            // working directory. FileOutputStream truncates a file of that name if it already
            // exists.
            String fileName = "log_" + sdf.format(new Date()) + ".txt";
            try {
                logFile = new BufferedOutputStream(new FileOutputStream(fileName));
            } catch (FileNotFoundException ex) {
                log.warn("cant create file: {}", fileName, ex);
                // On failure the flag is cleared so run does not write to a stream that was never
                // opened.
                this.logToFile = false;
            }
        } else {
            try {
                logFile.close();
            } catch (IOException ex) {
                log.warn("cant close log file", ex);
            }
        }
    }

    public boolean isLongTimeout() {
        return longTimeout;
    }

    public void setLongTimeout(boolean longTimeout) {
        this.longTimeout = longTimeout;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Called on the read thread with each chunk. It appends the chunk to buffer and updates the
     * brace depth. Only after some object closes are the complete objects cut out, dispatched and
     * removed.
     */
    protected void recvBytes(byte[] buf) {
        if (debug) {
            log.debug("raw recv: " + new String(buf));
        }
        // A reset requested by a timed-out transaction is applied here, on the thread that owns
        // the buffer.
        if (resetBuffer) {
            resetBuffer = false;
            buffer.reset();
            currentBraceCount = 0;
            currentQuote = false;
        }
        try {
            buffer.write(buf);

            // brace count
            for (int i = 0; i < buf.length; i++) {
                switch (buf[i]) {
                    case '"':
                        if (currentBraceCount > 0) { // кавычки бывают только внутри пакета
                            currentQuote = !currentQuote;
                        }
                        break;
                    case '{':
                        if (currentQuote) {
                            break;
                        }
                        currentBraceCount++;
                        break;
                    case '}':
                        if (currentQuote) {
                            break;
                        }
                        currentBraceCount--;
                        if (currentBraceCount <= 0) { // < 0: конец пакета, начало которого сброшено
                            currentBraceCount = 0;
                            packetInBuffer = true;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        if (!packetInBuffer) {
            return;
        }
        packetInBuffer = false;
        // buffer complete-----------------------------------------
        String bufferStr = buffer.toString();
        for (Optional<String> json = nextJson(bufferStr); json.isPresent(); json = nextJson(bufferStr)) {
            String jStr = json.get();
            recvMsg(jStr);
            int b = bufferStr.indexOf('{');
            bufferStr = bufferStr.substring(b + jStr.length());
        }
        // The unmatched remainder is written back so the next chunk continues it.
        buffer.reset();
        buffer.writeBytes(bufferStr.getBytes());
        // end buffer
    }

    /**
     * Finds the first { and scans to its matching }, toggling on every quote so braces inside
     * strings are ignored. It returns that substring, or empty when there is no { or the object is
     * not closed yet. Text before the { is skipped.
     */
    protected Optional<String> nextJson(String buf) {
        final int begin = buf.indexOf('{');
        if (begin == -1) {
            return Optional.empty();
        }
        int braceCount = 1;
        boolean quote = false;
        for (int i = begin + 1; i < buf.length();i++ ) {
            final char ch = buf.charAt(i);
            switch (ch) {
                case '"':
                    quote = !quote;
                    break;
                case '{':
                    if (!quote) {
                        braceCount++;
                    }
                    break;
                case '}':
                    if (!quote) {
                        braceCount--;
                    }
                    break;
                default:
            }
            if (braceCount == 0) {
                return Optional.of(buf.substring(begin,i+1));
            }
        }
        return Optional.empty();
    }

    /**
     * Decodes in two passes: first as a plain Msg only to read its type, then again into the class
     * that type names via getClazz.
     */
    protected void recvMsg(final String bufferStr) {
        Msg baseMsg;
        try {
            baseMsg = gson.fromJson(bufferStr, Msg.class);
            if (debug) {
                log.debug("recv:\n" + bufferStr);
            }
        } catch (JsonSyntaxException syntaxEx) {
            if (debug) {
                log.debug("ERROR JSON parse {}:\n{}", syntaxEx.getMessage(), bufferStr);
            }
            // Malformed JSON is dropped and logged only in debug mode.
            return;
        }
        if (baseMsg == null || baseMsg.getType() == null) {
            log.warn("baseMsg not parse from: " + bufferStr);
            return;
        }
        Msg msg;
        try {
            msg = gson.fromJson(bufferStr, baseMsg.getType().getClazz());
        } catch (JsonSyntaxException syntaxEx) {
            log.warn("msg {} not parse: {}\n{}", baseMsg.getType(), syntaxEx.getMessage(), bufferStr);
            return;
        }
        // With no deviceId set, every message passes; otherwise only exact matches reach
        // listeners.
        if (deviceId != null && !Objects.equals(msg.getDeviceId(), deviceId)) {
            log.warn("skip msg {} with deviceId: {}", msg.getType().name(), msg.getDeviceId());
        } else {
            // Transaction listeners run first, so a waiting request sees its reply before the
            // general listeners do.
            toListeners(transactionListeners, msg);
            toListeners(msgListeners, msg);
        }
    }

    /**
     * A listener that throws is logged and the remaining listeners still run.
     */
    private static void toListeners(List<Consumer<Msg>> listeners, Msg msg) {
        for (Consumer<Msg> l : listeners) {
            try {
                l.accept(msg);
            } catch (Exception ex) {
                log.error("listener [{}] error", l.getClass().getSimpleName(), ex);
            }
        }
    }

    @Override
    public void run() {
        // The one-second poll makes the loop recheck closed at least once a second even when no
        // data arrives.
        while (!closed) {
            try {
                byte[] partData = inDataQueue.poll(1, TimeUnit.SECONDS);
                if (partData != null) {
                    // -- log to file --------------------------------------------
                    if (logToFile) {
                        try {
                            // Raw bytes are logged before parsing, so the file holds exactly what
                            // arrived.
                            logFile.write(partData);
                        } catch (IOException ex) {
                            log.warn("logFile write error: {}", ex.getMessage());
                        }
                    }
                    // log ----------------------------------------------------
                    recvBytes(partData);
                }
            } catch (InterruptedException e) {
                // An interrupt, as sent by close, returns the loop to the closed check.
                continue;
            }
        }
    }

    /**
     * Transport-specific output, called from send and sendBytes on the caller's thread.
     */
    protected abstract void writeBytes(byte[] bytes) throws IOException;

    public abstract String getPortName();

    /**
     * Entry point for subclasses delivering received bytes; if interrupted, the chunk is dropped.
     */
    public void putReadedBytes(byte[] bytes) {
        try {
            inDataQueue.put(bytes);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Prints a marker line and the call stack to standard output. Starting at index 2 skips the
     * frames of debugStack itself and send, so the trace begins at send's caller. Static
     * synchronization keeps traces from concurrent senders from interleaving.
     */
    private static synchronized void debugStack(final String msg) {
        try {
            throw new Exception("TRACE [" + Thread.currentThread().getName() + "]: " + msg);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            final StackTraceElement[] stackTrace = ex.getStackTrace();
            for (int i = 2; i < stackTrace.length; i++) {
                final StackTraceElement ste = stackTrace[i];
                System.out.println(" |" + ste.getClassName() + "." + ste.getMethodName() + ":" + ste.getLineNumber());
            }
        }
    }

}
