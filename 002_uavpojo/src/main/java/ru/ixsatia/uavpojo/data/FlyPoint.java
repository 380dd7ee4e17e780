/*
 * Persisted position sample of one drone, built by DroneId.getFlyPoint through the Lombok builder;
 * the no-argument constructor lets JPA instantiate it.
 */
package ru.ixsatia.uavpojo.data;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@Entity
@AllArgsConstructor
@NoArgsConstructor
public class FlyPoint {
    @Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    long id;
    /**
     * Holds the drone's serial number, not a DroneId row id.
     */
    String droneId;
    double longitude;
    double latitude;
    double height;
}
