/*
 * Connects to the USB detector, routes its messages, keeps the latest scan data for the charts and
 * the detection table, and notifies listeners. findDev closes any previous detector, searches for
 * an interface, registers this object as its consumer, starts scanning, reads the configuration
 * and starts a periodic state poll. accept receives each message. Scan results update the bar,
 * matrix, collector and table model and then fire three events, and every other message goes to
 * ConfigCoordinator. fireEvent runs listeners on the thread that raised the event, for example the
 * scheduler thread for a disconnect.
 */
package ru.solvetra.AlissumDesktop.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solvetra.AlissumDesktop.model.config.ConfigCoordinator;
import ru.solvetra.AlissumDesktop.model.events.ChangeDetStateEvent;
import ru.solvetra.AlissumDesktop.model.events.DroneInOutTableEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultBarDataEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultMatrixDataEvent;
import ru.solvetra.AlissumDesktop.model.util.DroneDetectionCollector;
import ru.solvetra.uavclient.Detector;
import ru.solvetra.uavclient.UsbInterface;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.Proto;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;
import ru.ixsatia.uavconfdetpojo.ui.ScanResultBarData;
import ru.ixsatia.uavconfdetpojo.ui.ScanResultMatrixData;

public class MainModel implements Consumer<Msg> {

    private static final Logger log = LoggerFactory.getLogger(MainModel.class);

    /**
     * The single thread is a daemon, so the state poll does not keep the JVM running on its own.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    /**
     * Handle of the current poll, which connectionCheck checks so that only one poll is active at
     * a time.
     */
    private ScheduledFuture<?> task;

    /**
     * Lower and upper RSSI limits passed to the matrix data as its range.
     */
    public static final int RSSI_MIN = -105;
    public static final int RSSI_MAX = -85;

    /**
     * Stays null until findDev finds an interface, and readDetConfig throws while it is null.
     */
    Detector det = null;

    /**
     * Listeners are called in the order they were added. One added twice is called twice, and
     * removeListener drops only its first occurrence.
     */
    List<Consumer<MainEvent>> listeners = new ArrayList<>();

    Optional<ScanResultMsg> lastScan   = Optional.empty();
    Optional<Date>          lastScanTime = Optional.empty();

    ScanResultBarData   barData;
    ScanResultMatrixData matrixData;
    DroneInOutTableModel droneInOutTableModel = new DroneInOutTableModel();
    DroneDetectionCollector droneDetectionCollector = new DroneDetectionCollector();


    /**
     * The coordinator gets fireEvent so that its events reach the same listeners.
     */
    ConfigCoordinator configCoordinator = new ConfigCoordinator(this::fireEvent);

    public MainModel() {
        barData = new ScanResultBarData();
        matrixData = new ScanResultMatrixData(RSSI_MIN, RSSI_MAX);
        matrixData.setAbsotuleEpoch(true);
    }

    public void findDev() {
        // A failed close is only logged, and the search still goes ahead.
        if (det != null) {
            try {
                det.close();
            } catch (IOException ex) {
                log.warn("Previos detector cant close", ex);
            }
        }
        fireEvent(new ChangeDetStateEvent(ChangeDetStateEvent.Type.FIND));
        UsbInterface iface = UsbInterface.search(1000);
        // When no interface is found, det keeps its previous value, and NOT_FOUND is the last
        // event fired.
        if (iface == null) {
            log.warn("UsbInterface not found");
            fireEvent(new ChangeDetStateEvent(ChangeDetStateEvent.Type.NOT_FOUND));
            return;
        }

        // The listener is registered before scanning starts, so replies to writeScan and to the
        // config requests reach accept.
        iface.addListener(this);
        det = new Detector(iface);

        try {
            // A failure to start scanning is only logged, and the device is still reported as
            // connected.
            det.writeScan(true);
        } catch (IOException ex) {
            log.warn("start msg errors", ex);
        }

        configCoordinator.setDet(det);
        try {
            // Config read errors are logged, and CONNECTED still fires afterwards.
            readDetConfig();
        } catch (MainModelException e) {
            log.error("Read config error", e);
        }

        fireEvent(new ChangeDetStateEvent(ChangeDetStateEvent.Type.CONNECTED, iface.getPortName()));

        // If a poll is already running it is kept, and because it reads the det field on every run
        // it polls the new detector.
        connectionCheck();
    }

    private synchronized void connectionCheck() {
        // A poll that ended by throwing counts as done, so after a reconnect a new poll is
        // scheduled.
        if (task != null  && !task.isDone()) {
            return;
        }
        // readState runs at once and then every 2 seconds after the previous run ends.
        task = scheduler.scheduleWithFixedDelay(() -> {
            try {
                det.readState();
            } catch (IOException e) {
                fireEvent(new ChangeDetStateEvent(ChangeDetStateEvent.Type.DISCONNECTED));

                try {
                    det.close();
                } catch (IOException ex) {
                    log.warn("close msg errors", ex);
                }

                // Throwing from the task cancels its later runs and completes the future, which
                // lets connectionCheck schedule again.
                throw new RuntimeException("Connection lost", e);
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    @Override
    public void accept(Msg msg) {
        if (msg instanceof ScanResultMsg scan) {
            // An epoch of 0 counts as missing and is replaced by the local time in seconds before
            // the scan reaches the matrix, collector and table.
            if (scan.getEpoch() == 0) {
                scan.setEpoch(System.currentTimeMillis()/1000);
            }
            lastScan = Optional.of(scan);
            lastScanTime = Optional.of(new Date());

            barData.setScan(scan);

            matrixData.addScan(scan);

            droneDetectionCollector.processScanResult(scan);
            // The table model copies the collector's active detections, replacing all earlier
            // rows.
            droneInOutTableModel.setDroneDetectionsList(droneDetectionCollector.getActiveDetections());

            // Events go out in the order bar, matrix, table, each built from the model's own
            // shared objects.
            fireEvent(new ScanResultBarDataEvent(barData));
            fireEvent(new ScanResultMatrixDataEvent(matrixData));
            fireEvent(new DroneInOutTableEvent(droneInOutTableModel));
        } else {
            configCoordinator.accept(msg);
        }
    }

    public Optional<ScanResultMsg> getLastScan() {
        return lastScan;
    }

    public ScanResultBarData getBarData() {
        return barData;
    }

    public ScanResultMatrixData getMatrixData() {
        return matrixData;
    }

    public Detector getDet() {
        return det;
    }

    public void readDetConfig() throws MainModelException {

         // Pairs each request type with the response type the detector is expected to send back.
         record RequestResponce(MsgType req, MsgType resp){};

        if (det != null) {
            try {
                // The config is read first to learn the protocol, and then only the requests it
                // supports are sent, in list order.
                Proto proto = det.readConfig().getProto();

                List<RequestResponce> configRequests = List.of(
                        new RequestResponce(MsgType.GET_AI_PRIOR, MsgType.AI_PRIOR),
                        new RequestResponce(MsgType.GET_CONFIG_A7, MsgType.CONFIG_A7),
                        new RequestResponce(MsgType.GET_CONFIG_A8, MsgType.CONFIG_A8),
                        new RequestResponce(MsgType.GET_SIG_TYPES, MsgType.SIG_TYPES),
                        new RequestResponce(MsgType.GET_EW_HARDWARE, MsgType.EW_HARDWARE),
                        new RequestResponce(MsgType.GET_CONFIG_EW, MsgType.CONFIG_EW),
                        new RequestResponce(MsgType.GET_MEAS_FREQS, MsgType.MEAS_FREQS)
                );

                for (RequestResponce reqResp : configRequests) {
                    if (proto.supported(reqResp.req())) {
                        det.readByRequest(reqResp.req(), reqResp.resp());
                    }
                }

            } catch (IOException ex) {
                // An IOException at any step skips the remaining requests, and the cause is not
                // attached to the exception.
                throw new MainModelException("Не получилось считать настройки устройства");
            }
        } else {
            throw new MainModelException("Отсутствует подключенное устройство");
        }
    }

    public ConfigCoordinator getConfigModel() {
        return configCoordinator;
    }

    public void addListener(Consumer<MainEvent> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<MainEvent> listener) {
        listeners.remove(listener);
    }

    private void fireEvent(MainEvent event) {
        for (Consumer<MainEvent> listener : listeners) {
            try {
                // Throwable is caught so that one failing listener cannot stop the later ones or
                // break scan handling and the poll.
                listener.accept(event);
            } catch (Throwable ex) {
                log.error("fireEvent listener error. class: {} msg: {}", listener.getClass().getName(),
                        ex.getMessage(), ex);
            }
        }
    }

}
