/*
 * Holds two public int header fields, startcode and length, with no validation.
 */
package com.braritra.bin.shouye.shipin;

public class CustomBufferHead {

	public int startcode;
	public int length;
}
