/*
 * Persists one raw payload as a string in dataBase64, keyed by an id the persistence provider
 * generates.
 */
package ru.ixsatia.uavpojo.data;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import lombok.Data;

@Data
@Entity
public class RawDroneId {
    
    @Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    long id;
    String dataBase64;

}
