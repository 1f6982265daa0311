/*
 * Holder returned unchanged by Impressao.PrintBilheteEmbarqueECF from BilheteEmbarque; public
 * fields with no checks.
 */
package com.w2i.driver.printer;

public class Retorno_BE_ECF
{

	public String[] LinhasImpressao;
	public String QRCodeImpressao;

}
