/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvivo;

public class JalvivoGestionShot {
}
