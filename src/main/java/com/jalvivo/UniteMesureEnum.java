/*
 * Lists three measurement units, PIED, POUCE and CENTIMETRE, with no attached values.
 */
package com.jalvivo;

 public enum UniteMesureEnum {

     PIED,
     POUCE,
     CENTIMETRE
}
