/*
 * Lists four code and RAM size pairs, each tied to the integer 0 to 3 that getCode returns.
 */
package ru.solvetra.uavclient;

public enum RamCodeMod {
    CODE_192K_RAM_128K(0),
    CODE_224K_RAM_96K(1),
    CODE_256K_RAM_64K(2),
    CODE_288K_RAM_32K(3)
    ;

    int code;

    RamCodeMod(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
