/*
 * Supported printer models, each with a fixed integer code from getValue.
 */
package com.w2i.driver.printer;

enum ModelosImpressora
{
	Bematech_MP4200TH(1);

	private int value;
	private ModelosImpressora(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
