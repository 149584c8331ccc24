/*
 * Declares five colour constants with no fields or methods.
 */
package com.jalvivo;

public enum CouleurEnum {
    ROUGE, BLEU, JAUNE, VERT, NOIR
}
