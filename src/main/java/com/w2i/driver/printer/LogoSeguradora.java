/*
 * Insurer logo identifiers, each with a fixed integer code from 1 to 7 returned by getValue.
 */
package com.w2i.driver.printer;

enum LogoSeguradora
{
	AmericanLife(1),
	Sulamerica(2),
	Zurich(3),
	Capemisa(4),
	InvestPrev(5),
	Generali(6),
	Mapfre(7);

	private int value;
	private LogoSeguradora(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
}
