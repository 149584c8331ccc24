/*
 * Seven positions named after rink lines, the centre and board variants.
 */
package com.jalvivo;

public enum PositionLigneEnum {
    BACK_LINE, T_LINE, HOG_LINE, CENTER, HOG_LINE_BOARD, BACK_LINE_BOARD, T_LINE_BOARD
}
