package ru.ixsatia.uavpojo.data;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.Data;

/**
 * OsdRecord
 * <p>
 * Экранные данные дрона (OSD - on screen display)
 */
@Data
@Entity
public class OsdRecord {

    /**
     * The id is generated by the persistence provider on save; the remaining fields are plain
     * columns.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    long id;
    String serialNo;
    double lon;
    double lat;
    double alt;
    double height;
    double speed;
    double yaw;
    int battery;
    long time;
}
