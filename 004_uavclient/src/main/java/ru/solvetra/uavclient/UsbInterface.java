/*
 * Serial-port transport for SerialInterface using jssc. The constructor opens the named port at
 * 115200 baud, 8 data bits, 1 stop bit and no parity, and registers itself for port events. On
 * each receive event the available bytes are read on the jssc event thread and queued through
 * putReadedBytes for the base read thread to parse. search probes the listed ports in turn and
 * keeps the first for which two GET_STATE readByRequest calls finish without an IOException.
 */
package ru.solvetra.uavclient;

import java.io.Closeable;
import java.io.IOException;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ixsatia.uavconfdetpojo.msg.MsgType;

public class UsbInterface extends SerialInterface implements SerialPortEventListener, Closeable, Runnable {

    private static final Logger log = LoggerFactory.getLogger(UsbInterface.class.getSimpleName());
    /**
     * Public and mutable, so changing it affects only ports opened afterwards.
     */
    public static int DEFAULT_SPEED = 115200;
    SerialPort port;

    /**
     * Leaves port null; the base read thread still starts.
     */
    public UsbInterface() {
    }

    public UsbInterface(String portName) throws IOException {
        try {
            port = new SerialPort(portName);
            port.openPort();
            port.setParams(DEFAULT_SPEED, 8, 1, 0);
            port.addEventListener(this);
        } catch (SerialPortException ex) {
            try {
                port.closePort(); // открытый порт не должен остаться занятым
            } catch (SerialPortException ignore) {
            }
            // Stops the read thread started by the base constructor before rethrowing.
            super.close();
            throw new IOException("cant open port \"" + portName + "\"", ex);
        }
    }

    @Override
    public void close() throws IOException {
        if (port != null) {
            try {
                port.closePort();
            } catch (SerialPortException ex) {
                throw new IOException(ex);
            }
        }
        super.close();
    }

    @Override
    public void serialEvent(SerialPortEvent spe) {
        // Only receive events are handled.
        if (!spe.isRXCHAR()) {
            return;
        }
        try {
            final byte[] partData = port.readBytes();
            putReadedBytes(partData);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    @Override
    public String getPortName() {
        return port.getPortName();
    }

    @Override
    protected void writeBytes(byte[] bytes) throws IOException {
        try {
            port.writeBytes(bytes);
        } catch (SerialPortException ex) {
            throw new IOException("error writeBytes", ex);
        }
    }

    /**
     * Returns an open interface the caller must close, or null when no port passes the probe. With
     * no ports listed it sleeps timeoutMsByPort once and returns null. A port that fails the probe
     * is closed before the next one is tried.
     */
    public static UsbInterface search(final int timeoutMsByPort) {
        String[] spNames = SerialPortList.getPortNames();

        if (spNames.length == 0) {
            try {
                Thread.sleep(timeoutMsByPort);
            } catch (InterruptedException e) {
            }
        }

        for (String spName : spNames) {
            UsbInterface usbIf;
            try {
                usbIf = new UsbInterface(spName);
            } catch (IOException ex) {
                continue;
            }
            Detector det = new Detector(usbIf);
            try {
                det.readByRequest(MsgType.GET_STATE, MsgType.STATE, timeoutMsByPort);
                det.readByRequest(MsgType.GET_STATE, MsgType.STATE, timeoutMsByPort);
                return usbIf;
            } catch (IOException ex) {
                try {
                    usbIf.close();
                } catch (IOException ex1) {
                }
            }
        }
        return null;
    }

}
