/*
 * DRONE_DETECTION event message pairing a drone detection record with its status, documented as an
 * appearance or disappearance event.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.DroneDetection;
import ru.ixsatia.uavconfdetpojo.DroneDetectionStatus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Событие обнаружения/исчезновения дрона")
public class DroneDetectionMsg extends Msg {
    @UavDoc("Обнаружение дрона")
    DroneDetection data;
    @UavDoc("Статус обнаружения")
    DroneDetectionStatus status;

    /**
     * Both parts are stored as passed; nothing here ties the status to the contents of the data
     * object.
     */
    public DroneDetectionMsg(DroneDetection data, DroneDetectionStatus status) {
        super(MsgType.DRONE_DETECTION);
        this.data = data;
        this.status = status;
    }

    public DroneDetection getData() {
        return data;
    }

    public void setData(DroneDetection data) {
        this.data = data;
    }

    public DroneDetectionStatus getStatus() {
        return status;
    }

    public void setStatus(DroneDetectionStatus status) {
        this.status = status;
    }
}
