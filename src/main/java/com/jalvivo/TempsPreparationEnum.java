/*
 * Lists the allowed preparation times, each constant holding its length in seconds, from 5 to 50.
 */
package com.jalvivo;

public enum TempsPreparationEnum {

    seconde5(5),
    seconde10(10),
    seconde20(20),
    seconde30(30),
    seconde40(40),
    seconde50(50);

    private final int temps;

    private TempsPreparationEnum(int temps) {
        this.temps = temps;
    }

    public int getTemps() {
        return temps;
    }
}
