/*
 * Two constants, PAYSAGE and PORTRAIT, with no fields or behaviour.
 */
package com.jalvivo;

public enum OrientationEnum {
    PAYSAGE,
    PORTRAIT;
}
