/*
 * Font choices with integer codes; every receipt line in Impressao uses Comprimido.
 */
package com.w2i.driver.printer;

enum TipoFonte
{
	Comprimido(1),
	Normal(2),
	Elite(3);

	private int value;
	private TipoFonte(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
