package com.w2i.driver.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Um teste por trabalho de ../shared/JOBS.md, com os modelos de recibos/ e a impressora substituta.
 */
public class ImpressaoTest extends ImpressaoBase
{
	private static final String CORTE = "[corte total]\r\n";

	@Test
	public void imprimeVoucher() throws Exception
	{
		Impressao i = impressao("recibos", 1, "5", "10");
		assertTrue(voucher(i));
		String impresso = lePorta(i);
		assertTrue(impresso, impresso.startsWith("[bitmap ") && impresso.contains("2.bmp]\r\n"));
		assertTrue(impresso, impresso.contains("SEGURO DE ACIDENTES PESSOAIS\r\nCertificado: 987654  Serie: A1\r\n"));
		assertTrue(impresso, impresso.contains("Passageiro: Maria Silva\r\n"));
		assertTrue(impresso, impresso.endsWith(CORTE));
	}

	@Test
	public void voucherParaECF() throws Exception
	{
		String[] linhas = voucherECF(impressao("recibos", 1, "5", "10"));
		semTagsPorPreencher(linhas);
		assertEquals("<iT>SEGURO DE ACIDENTES PESSOAIS<fT>", linhas[0]);
		assertEquals("CPF: 123.456.789-09  Nasc.: 12/03/1985", linhas[7]);
		assertEquals("<@CorteTotal>", linhas[linhas.length - 1]);
	}

	@Test
	public void imprimeReciboCancelamento() throws Exception
	{
		Impressao i = impressao("recibos", 1, "5", "10");
		assertTrue(cancelamento(i));
		String impresso = lePorta(i);
		assertTrue(impresso, impresso.startsWith("[bitmap ") && impresso.contains("2.bmp]\r\n"));
		assertTrue(impresso, impresso.contains("CANCELAMENTO DE SEGURO\r\n"));
		assertTrue(impresso, impresso.endsWith(CORTE));
	}

	@Test
	public void reciboCancelamentoParaECF() throws Exception
	{
		String[] linhas = cancelamentoECF(impressao("recibos", 1, "5", "10"));
		semTagsPorPreencher(linhas);
		assertEquals("<iT>CANCELAMENTO DE SEGURO<fT>", linhas[0]);
		assertEquals("Bilhete: 000123  Percurso: Sao Paulo * Campinas", linhas[6]);
	}

	@Test
	public void imprimeBilheteEmbarque() throws Exception
	{
		Impressao i = impressao("recibos", 1, "5", "10");
		assertTrue(bilhete(i, "3", "12", "1", "5"));
		String impresso = lePorta(i);
		assertTrue(impresso, impresso.startsWith("BILHETE DE EMBARQUE\r\n"));
		assertTrue(impresso, impresso.contains("Bilhete de embarque: 7700001234\r\n"));
		assertTrue(impresso, impresso.contains("\u001ba\u0001[qrcode 7700001234]\r\n\u001ba\u0000"));
		assertTrue(impresso, impresso.endsWith(CORTE));
	}

	@Test
	public void bilheteEmbarqueParaECF() throws Exception
	{
		Retorno_BE_ECF ret = bilheteECF(impressao("recibos", 1, "5", "10"), "3", "12", "1", "5");
		semTagsPorPreencher(ret.LinhasImpressao);
		assertEquals("<iT>BILHETE DE EMBARQUE<fT>", ret.LinhasImpressao[0]);
		assertEquals("7700001234", ret.QRCodeImpressao);
	}

	@Test
	public void imprimeComDriverDaPasta() throws Exception
	{
		String pastaMp2032 = new File("target/stubs").getAbsolutePath();
		Impressao i = impressao(new Impressao(pastaMp2032, "recibos"), 1, "5", "10");
		assertTrue(voucher(i));
		assertTrue(bilhete(i, "3", "12", "1", "5"));
		String impresso = lePorta(i);
		assertTrue(impresso, impresso.contains("SEGURO DE ACIDENTES PESSOAIS\r\n"));
		assertTrue(impresso, impresso.contains("[qrcode 7700001234]"));
	}
}
