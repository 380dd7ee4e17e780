/*
 * TCP transport for SerialInterface: the constructor opens a socket to host:port, writeBytes
 * writes straight to its output stream, and run replaces the base read loop. That loop reads the
 * socket on the base read thread and hands each chunk directly to recvBytes, so inDataQueue and
 * the base file logging are not used here. On end of stream or an I/O error it closes the socket
 * and reconnects to the same address. It pauses 500 ms between attempts and keeps trying until the
 * interface is closed or the thread is interrupted.
 */
package ru.solvetra.uavclient;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpInterface extends SerialInterface{
    private static final Logger log = LoggerFactory.getLogger(TcpInterface.class);
    private static final int SOCK_TIMEOUT_MS = 500;
    String host;
    int port;
    /**
     * Held in an AtomicReference because the read thread replaces the socket on reconnect while
     * other threads read it.
     */
    AtomicReference<Socket> currentSocket = new AtomicReference<>();

    public TcpInterface(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
        try {
            currentSocket.set(new Socket(host, port));
        } catch (IOException ex) {
            // The read thread has already started in the base constructor, so it is stopped before
            // the exception is passed on.
            super.close();
            throw ex;
        }
    }

    @Override
    protected void writeBytes(byte[] bytes) throws IOException {
        Socket socket = currentSocket.get();
        // Fails fast instead of writing while the read thread is between sockets.
        if (socket == null || socket.isClosed() || !socket.isConnected()) {
            throw new IOException("TCP client not connected ("+host+":"+port+")");
        }
        socket.getOutputStream().write(bytes);

    }

    @Override
    public String getPortName() {
        return String.format(Locale.ROOT,"%s:%d",host,port);
    }

    @Override
    public void run() {
        // Each read copies only the len received bytes into a fresh array before dispatch.
        byte[] inBuf = new byte[2048];
        while(!readThread.isInterrupted() && !isClosed()) {
            try {
                // The read thread starts in the base constructor before this class's field
                // initializers run, so currentSocket itself may still be null at first.
                if (currentSocket == null) {
                    Thread.sleep(SOCK_TIMEOUT_MS);
                } else {
                    Socket socket = currentSocket.get();
                    if (socket == null) {                              // socket is null
                        Thread.sleep(SOCK_TIMEOUT_MS);
                    }else{                                             // socket is not null
                        try {
                            final int len = socket.getInputStream().read(inBuf);
                            if (len > 0) {                            // len > 0
                                byte[] in = new byte[len];
                                System.arraycopy(inBuf, 0, in, 0, len);
                                recvBytes(in);
                            } else if (len < 0) {                      // end of stream: reconnect
                                // Routed into the IOException handler below, which performs the
                                // reconnect.
                                throw new IOException("connection closed by " + getPortName());
                            } else {                                   // len == 0
                                Thread.sleep(SOCK_TIMEOUT_MS);
                            }
                        } catch (SocketTimeoutException e) {
                        }
                    }                                                  // end socket is not null
                }
            }catch (InterruptedException ie){
                return;
            } catch (IOException ex) {
                try {
                    currentSocket.get().close();
                    // No reconnect once close has begun.
                    if (!isClosed()) {
                        currentSocket.set(new Socket(host,port));
                    }
                } catch (IOException ex1) {
                    log.error("reconnect to {}:{} failed: {}", host, port, ex1.getMessage());
                }
                try {
                    Thread.sleep(SOCK_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            } catch(Exception ex){
                log.error("recv error: {}", ex.getMessage(), ex);
                try {
                    Thread.sleep(SOCK_TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        Socket socket = currentSocket.get();
        if (socket != null && !socket.isClosed()) {
            // Closing the socket unblocks a read in progress, letting the read thread reach its
            // closed check.
            socket.close();
        }
        super.close();
        currentSocket.get().close(); // переподключение потоком чтения во время закрытия
    }

}
