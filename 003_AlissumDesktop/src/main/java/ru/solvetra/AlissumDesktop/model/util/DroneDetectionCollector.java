/*
 * Keeps a list of drone detections driven by scan results. Each ScanResultMsg goes to a
 * DroneDetector, whose arrive and leave callbacks queue DRONE_IN and DRONE_OUT messages. The same
 * call then drains the queue into the active list and prunes expired departures. Readers get
 * copies of the list taken under its lock.
 */
package ru.solvetra.AlissumDesktop.model.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import ru.ixsatia.uavconfdetpojo.DroneDetection;
import ru.ixsatia.uavconfdetpojo.DroneDetectionStatus;
import ru.ixsatia.uavconfdetpojo.DroneDetector;
import ru.ixsatia.uavconfdetpojo.msg.DroneDetectionMsg;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

public class DroneDetectionCollector {

  private final DroneDetector detector;
  private final List<DroneDetectionMsg> activeDetections = new ArrayList<>();
  private final ConcurrentLinkedQueue<DroneDetectionMsg> detectionQueue = new ConcurrentLinkedQueue<>();
  /**
   * Seconds a DRONE_OUT entry stays listed after its end epoch before it is removed.
   */
  private static final long REMOVAL_DELAY_S = 30L;

  public DroneDetectionCollector() {
    this.detector = new DroneDetector(this::onDroneCome, this::onDroneLeave);
    detector.setUseSystemEpoch(true);
  }

  public void processScanResult(ScanResultMsg scanMsg) {
    detector.accept(scanMsg);
    // The queue is drained after accept, so any callbacks it raised are applied before expired
    // entries are pruned.
    processQueue();
    removeExpiredDetections();
  }

  private void onDroneCome(DroneDetection detection) {
    detectionQueue.offer(new DroneDetectionMsg(detection, DroneDetectionStatus.DRONE_IN));
  }

  private void onDroneLeave(DroneDetection detection) {
    detectionQueue.offer(new DroneDetectionMsg(detection, DroneDetectionStatus.DRONE_OUT));
  }

  private void processQueue() {
    DroneDetectionMsg msg;
    while ((msg = detectionQueue.poll()) != null) {
      updateActiveList(msg);
    }
  }

  private void updateActiveList(DroneDetectionMsg msg) {
    if (msg.getStatus() == DroneDetectionStatus.DRONE_IN) {
      synchronized (activeDetections) {
        activeDetections.add(msg);
      }
    } else if (msg.getStatus() == DroneDetectionStatus.DRONE_OUT) {
      // A DRONE_OUT replaces the first matching DRONE_IN entry in place, keeping its position; if
      // no DRONE_IN matches, the message is dropped.
      synchronized (activeDetections) {
        for (int i = 0; i < activeDetections.size(); i++) {
          DroneDetectionMsg detection = activeDetections.get(i);

          if (isSameDrone(detection.getData(), msg.getData())) {
            if (detection.getStatus() == DroneDetectionStatus.DRONE_IN) {
              activeDetections.set(i, msg);
              break;
            }
          }
        }
      }
    }
  }

  private void removeExpiredDetections() {
    synchronized (activeDetections) {
      Iterator<DroneDetectionMsg> iterator = activeDetections.iterator();

      while (iterator.hasNext()) {
        DroneDetectionMsg detection = iterator.next();

        if (detection.getStatus() == DroneDetectionStatus.DRONE_OUT) {
          // Example: a current time of 1000 s and an end epoch of 970 give 30, which meets the 30
          // s delay and removes the entry; an end epoch of 971 gives 29 and keeps it.
          long elapsedTime = System.currentTimeMillis() / 1000 - detection.getData().getEndEpoch();

          if (elapsedTime >= REMOVAL_DELAY_S) {
            iterator.remove();
          }
        }
      }
    }
  }

  /**
   * Two detections count as the same drone when their frequencies differ by under 0.1 MHz and
   * their signal types match, e.g. 2400.05 and 2400.12 match, 2400.0 and 2400.2 do not.
   */
  private boolean isSameDrone(DroneDetection d1, DroneDetection d2) {
    return Math.abs(d1.getFreqMHz() - d2.getFreqMHz()) < 0.1f &&
        d1.getSigType() == d2.getSigType();
  }

  /**
   * Returns a new list so callers can iterate without the lock; the message objects inside are
   * shared.
   */
  public List<DroneDetectionMsg> getActiveDetections() {
    synchronized (activeDetections) {
      return new ArrayList<>(activeDetections);
    }
  }

  public List<DroneDetectionMsg> getActiveDetectionsCopy() {
    synchronized (activeDetections) {
      return new ArrayList<>(activeDetections);
    }
  }
}
