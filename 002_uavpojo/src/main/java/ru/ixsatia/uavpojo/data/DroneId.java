/*
 * Persisted record of one drone identification message, holding its position, velocity, home and
 * phone coordinates; getFlyPoint reduces it to a FlyPoint track sample.
 */
package ru.ixsatia.uavpojo.data;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.Data;

@Data
@Entity
public class DroneId {
    
    @Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    long id;
    int version;
    int seqNo;
    int stateInfo;
    String serialNo;
    double lon;
    double lat;
    double alt;
    double height;
    double velNorth;
    double velEast;
    double velUp;
    double yaw;
    long phoneGpsTime;
    double phoneLon;
    double phoneLat;
    double homeLon;
    double homeLat;
    int productType;
    String uuid;
    boolean crcValid;

    

    /**
     * Copies serialNo as droneId plus lat, lon and height only; alt, velocities and yaw are
     * dropped, and the new point's id is left at 0.
     */
    public FlyPoint getFlyPoint() {
        return FlyPoint.builder().droneId(serialNo).latitude(lat).longitude(lon).height(height).build();
    }

}
