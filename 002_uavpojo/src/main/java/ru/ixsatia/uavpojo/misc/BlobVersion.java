package ru.ixsatia.uavpojo.misc;

import lombok.Data;

/**
 * BlobVersion
 * <p>
 * Класс описывает блоб (файл), хранящийся на сервере онлайн-обновлений:
 * имя, версию и URL к нему.
 * Версия "a.b.c.d" переводится в число, сохраняющее порядок версий:
 * по 16 бит на каждую часть, недостающие части равны 0.
 */
@Data
public class BlobVersion {
    private static final int PART_BITS = 16;
    private static final int PARTS = 4;

    /**
     * Имя (описание) блоба
     */
    String name;
    /**
     * Версия блоба
     */
    String version;
    /**
     * URL к блобу
     */
    String url;

    /**
     * Конструктор
     */
    public BlobVersion() {
    }

    /**
     * Конструктор
     *
     * @param name имя (описание) блоба
     * @param version версия блоба
     * @param url URL к блобу
     */
    public BlobVersion(String name, String version, String url) {
        this.name = name;
        this.version = version;
        this.url = url;
    }

    /**
     * Переводит версию вида "4.0" или "2.2.1" в число
     *
     * @param version версия, null или пустая строка дают 0
     * @return число, сохраняющее порядок версий
     */
    public static long getHwVersionNum(String version) {
        long num = 0;
        String[] parts = version == null || version.isBlank() ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < PARTS; i++) {
            long part = i < parts.length ? Long.parseLong(parts[i].trim()) & 0xFFFF : 0;
            num = (num << PART_BITS) | part;
        }
        return num;
    }

    /**
     * Переводит число обратно в версию (не меньше двух частей, без хвостовых нулей)
     *
     * @param num число, полученное {@link #getHwVersionNum(String)}
     * @return версия вида "4.0" или "2.2.1"
     */
    public static String getVersionByNum(long num) {
        long[] parts = new long[PARTS];
        for (int i = PARTS - 1; i >= 0; i--) {
            parts[i] = num & 0xFFFF;
            num >>>= PART_BITS;
        }
        int count = PARTS;
        while (count > 2 && parts[count - 1] == 0) {
            count--;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : ".").append(parts[i]);
        }
        return sb.toString();
    }
}
