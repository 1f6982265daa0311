/*
 * Image print orientation with integer codes; imprimeLogotipo always passes Retrato.
 */
package com.w2i.driver.printer;

enum ModoImpressaoImagem
{
	Retrato(0),
	Paisagem(1);

	private int value;
	private ModoImpressaoImagem(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
