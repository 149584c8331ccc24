/*
 * Pairs each constant with a float multiplier and a display label, both read through getters.
 */
package com.jalvivo;

public enum FacteurEnum {

    BackLine2TLine(6f, "Back Line / T-Line"),
    BackLine2HogLine(27f, "Back Line / Hog Line"),
    TLine2HogLine(21f, "T-Line / Hog Line"),
    kmH(1.0972799f, "Km/H"),
    mpH(0.68181807f, "Mp/H"),
    mps(0.3048f, "m/s"),
    fps(1f, "f/s"),
    Hog2HogLine(72f, "Hog Line / Hog Line");
    /**
     * Speed factors are relative to fps, which is 1; for example mps is 0.3048 and kmH is 0.3048 *
     * 3.6.
     */
    private float facteur;
    private String description;

    FacteurEnum(float facteur, String description) {
        this.facteur = facteur;
        this.description = description;
    }

    public float getFacteur() {
        return facteur;
    }

    public String getDescription() {
        return description;
    }
}
