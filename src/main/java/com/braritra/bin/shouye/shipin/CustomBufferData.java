/*
 * Holds a raw byte payload together with its CustomBufferHead as public fields.
 */
package com.braritra.bin.shouye.shipin;

public class CustomBufferData {

	public byte[] data;
	public CustomBufferHead head;
}
