/*
 * Checked exception for Bluetooth failures whose four constructors pass an optional message and
 * cause straight to Exception.
 */
package com.jalvivo;

public class BlueToothException  extends Exception{
	private static final long serialVersionUID = 1L;

	public BlueToothException() {

	}

	public BlueToothException(String error) {

		super(error);
	}

	public BlueToothException(Throwable cause) {
		super(cause);
	}

	public BlueToothException(String error, Throwable cause) {
		super(error, cause);
	}
}
