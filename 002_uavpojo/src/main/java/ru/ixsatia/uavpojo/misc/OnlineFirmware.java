package ru.ixsatia.uavpojo.misc;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * OnlineFirmware
 * <p>
 * Класс описывает параметры прошивки, хранящейся на сервере онлайн-обновлений.
 * Расширяет <code>BlobVersion</code>
 *
 *  @see ru.ixsatia.uavpojo.misc.BlobVersion
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OnlineFirmware extends BlobVersion {
    /**
     * Минимальная версия аппаратного обеспечения, для которого
     * можно использовать данную прошивку
     */
    String minHwVersion;
    /**
     * Максимальная версия аппаратного обеспечения, для которого
     * можно использовать данную прошивку
     */
    String maxHwVersion;

    /**
     * Конструктор
     */
    public OnlineFirmware() {
    }

    /**
     * Конструктор
     *
     * @param minHwVersion минимальная версия аппаратного обеспечения, для которого
     * @param maxHwVersion максимальная версия аппаратного обеспечения, для которого
     * @param name имя (описание) прошивки
     * @param version версия прошивки
     * @param url URL к блобу
     */
    public OnlineFirmware(
            String minHwVersion,
            String maxHwVersion,
            String name,
            String version,
            String url) {
        // The base class keeps name, version and URL; this class adds only the hardware range.
        super(name, version, url);
        this.minHwVersion = minHwVersion;
        this.maxHwVersion = maxHwVersion;
    }

    /**
     * Both bounds are inclusive, so firmware with equal min and max fits exactly one hardware
     * version. The result depends on getHwVersionNum keeping the order of versions.
     */
    public boolean isCompatible(String hwVersion) {
        long min = getHwVersionNum(minHwVersion);
        long max = getHwVersionNum(maxHwVersion);
        long cur = getHwVersionNum(hwVersion);

        return (cur >= min) && (cur <= max);
    }
}
