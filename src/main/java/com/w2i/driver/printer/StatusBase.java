/*
 * Outcome of a printer operation; Impressao reads only sucesso from iniciaPorta. Every constructor
 * sets retorno to 0, and the shorter ones set descricao to an empty string.
 */
package com.w2i.driver.printer;

class StatusBase
{
	public boolean sucesso;
	public int retorno;
	public String descricao;

	public StatusBase()
	{
		this(false, "");
	}
	
	public StatusBase(boolean sucesso)
	{
		this(sucesso, "");
	}
	
	public StatusBase(boolean sucesso, String descricao)
	{
		this.sucesso = sucesso;
		this.descricao = descricao;
		retorno = 0;
	}
}
