/*
 * Tests how SerialInterface splits an incoming byte stream into JSON messages, and how Detector
 * pairs OK and FAIL replies with its own request by respOn. Line stands in for the port: each
 * outgoing write is parsed back into a Msg. The test's answer function, keyed by the request type,
 * then produces bytes that are fed straight back in, so a reply arrives during the write itself.
 * Framing cases call recvBytes directly with chosen slices, while Detector cases swap answer
 * between calls to script each exchange. The last test uses a loopback TCP socket served by
 * DetectorStub.
 */
package ru.solvetra.uavclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import ru.ixsatia.uavconfdetpojo.msg.FailMsg;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.OkMsg;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.solvetra.stubs.DetectorStub;

/** Правила SerialInterface: разбор потока JSON и сопоставление OK/FAIL с запросом по respOn */
class SerialInterfaceTest {

    /** Линия, на которой ответ на каждый запрос вычисляет тест по типу запроса */
    static class Line extends SerialInterface {
        /**
         * The default reply is empty, so a write gets no bytes back until a test sets answer.
         */
        Function<MsgType, String> answer = t -> "";

        @Override
        protected void writeBytes(byte[] bytes) {
            // The written bytes are decoded only to learn the request type; the reply enters
            // through putReadedBytes as if it had been read from the port.
            putReadedBytes(answer.apply(Msg.parseMsg(new String(bytes)).getType()).getBytes());
        }

        @Override
        public String getPortName() {
            return "line";
        }
    }

    @Test
    void jsonFramingAcrossAndWithinReads() throws IOException {
        try (Line line = new Line()) {
            List<Msg> got = new CopyOnWriteArrayList<>();
            line.addListener(got::add);
            String ok = "{\"type\":\"OK\",\"respOn\":\"SCAN\"}";
            String fail = "{\"type\":\"FAIL\",\"respOn\":\"CONFIG\",\"failMsg\":\"a}{b\"}";

            // The first 10 characters end inside the value of type, so no message may be emitted
            // yet.
            line.recvBytes(ok.substring(0, 10).getBytes());
            assertTrue(got.isEmpty());
            // конец первого, второй целиком (скобки в строке не считаются) и начало третьего
            line.recvBytes((ok.substring(10) + "\n" + fail + ok.substring(0, 5)).getBytes());
            // Exactly two messages: the tail completes the OK and the FAIL is whole, while the
            // 5-character head of the next OK stays buffered. The newline between packets has to
            // be skipped.
            assertEquals(2, got.size());
            assertEquals(MsgType.SCAN, ((OkMsg) got.get(0)).getRespOn());
            assertEquals("a}{b", ((FailMsg) got.get(1)).getFailMsg());
            line.recvBytes(ok.substring(5).getBytes());
            assertEquals(3, got.size());
        }
    }

    @Test
    void okAndFailMatchedByRespOn() throws IOException {
        try (Line line = new Line()) {
            Detector det = new Detector(line);
            String strayOk = "{\"type\":\"OK\",\"respOn\":\"GET_VERS\"}";
            String strayFail = "{\"type\":\"FAIL\",\"respOn\":\"GET_VERS\",\"failMsg\":\"other\"}";

            // Two stray replies for GET_VERS come first, and one of them is a FAIL; writeScan must
            // pass over both and finish only on the OK whose respOn equals the request type.
            line.answer = t -> strayOk + strayFail + "{\"type\":\"OK\",\"respOn\":\"" + t + "\"}";
            det.writeScan(true);

            line.answer = t -> strayOk + strayFail + "{\"type\":\"FAIL\",\"respOn\":\"" + t + "\",\"failMsg\":\"busy\"}";
            // A FAIL matched to the request surfaces as an IOException whose message is the
            // failMsg text.
            assertEquals("busy", assertThrows(IOException.class, () -> det.writeScan(true)).getMessage());
        }
    }

    @Test
    void framingGoesOnAfterPacketCutAtTimeout() throws IOException {
        try (Line line = new Line()) {
            Detector det = new Detector(line);
            String ok = "{\"type\":\"OK\",\"respOn\":\"SCAN\"}";
            // ответ оборвался и не пришел: следующий ответ разбирается
            line.answer = t -> "{\"type\":\"STATE\",\"battL";
            assertThrows(IOException.class, () -> det.readByRequest(MsgType.GET_STATE, MsgType.STATE, 300));
            line.answer = t -> ok;
            // Succeeds only if this OK is recognised even though an unclosed STATE head arrived
            // before it.
            det.writeScan(true);
            // остаток ответа пришел после таймаута, вместе со следующим ответом
            line.answer = t -> "{\"type\":\"STATE\",\"battL";
            assertThrows(IOException.class, () -> det.readByRequest(MsgType.GET_STATE, MsgType.STATE, 300));
            // Joined to the leftover head, this completes {"type":"STATE","battLvl":100}, and the
            // OK for the scan follows in the same read.
            line.answer = t -> "vl\":100}" + ok;
            det.writeScan(true);
        }
    }

    @Test
    void messageWithBadFieldDoesNotStopReading() throws IOException {
        try (Line line = new Line()) {
            Detector det = new Detector(line);
            // battLvl arrives as the string full instead of a number; writeScan still has to find
            // the OK that follows it.
            line.answer = t -> "{\"type\":\"STATE\",\"battLvl\":\"full\"}{\"type\":\"OK\",\"respOn\":\"" + t + "\"}";
            det.writeScan(true);
        }
    }

    @Test
    void tcpReconnectsAfterPeerClosed() throws Exception {
        DetectorStub stub = new DetectorStub(Proto.A7EWL);
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                TcpInterface tcp = new TcpInterface("127.0.0.1", server.getLocalPort())) {
            // Each accept gives up after 5000 ms, so if TcpInterface never reconnects the test
            // fails instead of hanging.
            server.setSoTimeout(5000);
            server.accept().close(); // устройство закрыло соединение и снова доступно на том же порту
            // Blocks until TcpInterface opens its second connection.
            Socket socket = server.accept();
            new Thread(() -> {
                try {
                    stub.serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException ignore) {
                }
            }).start();
            // DetectorStub reports bootload false until it receives TO_BOOTLOAD, so false here
            // means a whole exchange over the second socket succeeded.
            assertFalse(new Detector(tcp).readState().isBootload());
        } finally {
            // close() stops the stub's ticker and closes every session's streams, which ends the
            // serving thread.
            stub.close();
        }
    }
}
