/*
 * Checks, through small templates built from strings, how Impressao picks a section, prints the
 * logo, fills placeholders and handles missing sections, unmatched markers and a port that cannot
 * be opened. secao and cabecalho build the template text and gravaModelo encodes it into a fresh
 * folder. Each assertion then reads either the ECF lines or the port file.
 */
package com.w2i.driver.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;

/**
 * Regras de que os trabalhos dependem, com modelos pequenos gravados com Util.encode.
 */
public class RegrasTest extends ImpressaoBase
{
	/**
	 * secao("VENDA_1", "x") gives [VENDA_1], x and [/VENDA_1] on three lines; passing one secao as
	 * another's text nests them.
	 */
	private static String secao(String nome, String texto)
	{
		return "[" + nome + "]\n" + texto + "\n[/" + nome + "]\n";
	}

	private static String cabecalho(String logo, String versao)
	{
		return "LOGO=" + logo + "\nVERSAO=" + versao + "\n";
	}

	@Test
	public void escolheLayoutDoRecibo() throws Exception
	{
		String pasta = gravaModelo("ReciboParam.info", cabecalho("0", "geral")
				+ secao("GRUPO=10", secao("EMPRESA=5", cabecalho("0", "grupo 10 empresa 5")
						+ secao("VENDA_1", "grupo 10 empresa 5 orgao 1")
						+ secao("VENDA_*", "grupo 10 empresa 5")
						+ secao("CANCELAMENTO_1", "cancelamento orgao 1")
						+ secao("CANCELAMENTO_*", "cancelamento")))
				+ secao("GRUPO=20", secao("EMPRESA=5", cabecalho("0", "grupo 20 empresa 5")
						+ secao("VENDA_*", "grupo 20 empresa 5")))
				+ secao("EMPRESA=*", cabecalho("0", "qualquer empresa")
						+ secao("VENDA_*", "qualquer empresa")));

		// Grupo 10, empresa 5 and orgao 1 have their own VENDA_1. Orgao 2 falls back to VENDA_*,
		// grupo 20 uses its own block, and empresa 7 ends in the top-level EMPRESA=*. The first
		// line is always the section text, so the nested header lines are not printed.
		assertEquals("grupo 10 empresa 5 orgao 1", voucherECF(impressao(pasta, 1, "5", "10"))[0]);
		assertEquals("grupo 10 empresa 5", voucherECF(impressao(pasta, 2, "5", "10"))[0]);
		assertEquals("grupo 20 empresa 5", voucherECF(impressao(pasta, 1, "5", "20"))[0]);
		assertEquals("qualquer empresa", voucherECF(impressao(pasta, 1, "7", "10"))[0]);
		// Cancellation receipts apply the same orgao rule to CANCELAMENTO_ sections.
		assertEquals("cancelamento orgao 1", cancelamentoECF(impressao(pasta, 1, "5", "10"))[0]);
		assertEquals("cancelamento", cancelamentoECF(impressao(pasta, 2, "5", "10"))[0]);
	}

	@Test
	public void escolheLayoutDoBilhete() throws Exception
	{
		String pasta = gravaModelo("BEParam.info", cabecalho("0", "1")
				+ secao("CONCESSIONARIA=3", secao("TERMINAL=12", cabecalho("0", "3")
						+ secao("VENDA_1_5", "terminal 12 orgao 1 empresa 5")
						+ secao("VENDA_*_5", "terminal 12 empresa 5")
						+ secao("VENDA_1", "terminal 12 orgao 1")
						+ secao("VENDA_*", "terminal 12"))
					+ secao("TERMINAL=*", cabecalho("0", "4")
						+ secao("VENDA_*", "qualquer terminal")))
				+ secao("CONCESSIONARIA=4", cabecalho("0", "5")
						+ secao("VENDA_*", "concessionaria 4")));
		// One Impressao serves all six calls, because the ids passed to each call decide the
		// section, not the fields set here.
		Impressao i = impressao(pasta, 1, "5", "10");

		// Case by case: with orgao 1 and empresa 5 all four sections match and VENDA_1_5 wins;
		// orgao 2 gets VENDA_*_5; empresa 7 gets VENDA_1; with both unmatched only VENDA_* is
		// left.
		assertEquals("terminal 12 orgao 1 empresa 5", bilheteECF(i, "3", "12", "1", "5").LinhasImpressao[0]);
		assertEquals("terminal 12 empresa 5", bilheteECF(i, "3", "12", "2", "5").LinhasImpressao[0]);
		assertEquals("terminal 12 orgao 1", bilheteECF(i, "3", "12", "1", "7").LinhasImpressao[0]);
		assertEquals("terminal 12", bilheteECF(i, "3", "12", "2", "7").LinhasImpressao[0]);
		// Terminal 13 has no block of its own, so TERMINAL=* applies; concessionaria 4 uses its
		// top-level block.
		assertEquals("qualquer terminal", bilheteECF(i, "3", "13", "1", "5").LinhasImpressao[0]);
		assertEquals("concessionaria 4", bilheteECF(i, "4", "12", "1", "5").LinhasImpressao[0]);
	}

	@Test
	public void logoDaSecaoVenceOCabecalhoELogoZeroNaoImprime() throws Exception
	{
		String pasta = gravaModelo("ReciboParam.info", cabecalho("0", "1")
				+ secao("VENDA_1", "LOGO=3\ncom o logotipo da secao")
				+ secao("VENDA_*", "sem logotipo, como diz o cabecalho"));

		// For orgao 1, the LOGO=3 inside VENDA_1 overrides the header's LOGO=0: a bitmap ending in
		// 3.bmp comes before the text, and the LOGO line itself is not printed.
		Impressao comLogo = impressao(pasta, 1, "5", "10");
		assertTrue(voucher(comLogo));
		String impresso = lePorta(comLogo);
		assertTrue(impresso, impresso.startsWith("[bitmap ") && impresso.contains("3.bmp]\r\ncom o logotipo da secao\r\n"));

		Impressao semLogo = impressao(pasta, 2, "5", "10");
		assertTrue(voucher(semLogo));
		// For orgao 2 the header's LOGO=0 applies, and the port holds only the text, with no
		// bitmap and no closing cut.
		assertEquals("sem logotipo, como diz o cabecalho\r\n", lePorta(semLogo));
	}

	@Test
	public void preencheValoresDoRecibo() throws Exception
	{
		String texto = "nascimento=[@DataNascimento]\ndocumento=[@Documento]\nviagem=[@DataHoraViagem]\n"
				+ "reimpressao=[@IndicativoReimpressao]";
		String pasta = gravaModelo("ReciboParam.info", cabecalho("0", "1") + secao("VENDA_*", texto));
		Impressao i = impressao(pasta, 1, "5", "10");

		String[] linhas = voucherECF(i);
		assertEquals("nascimento=12/03/1985", linhas[0]);
		assertEquals("documento=CPF: 123.456.789-09", linhas[1]);
		assertEquals("viagem=20/12/2026 08:30", linhas[2]);
		assertEquals("reimpressao=", linhas[3]);

		// The same Impressao picks up the changed fields. The base date empties the birth date, a
		// blank CPF falls back to the RG, and reimpressao 1 adds a reprint notice; with these
		// changes the trip date is empty too.
		nascimento = (Calendar) Util.dataBase.clone();
		cpf = " ";
		fimVigencia = inicioVigencia;
		reimpressao = 1;
		linhas = voucherECF(i);
		assertEquals("nascimento=", linhas[0]);
		assertEquals("documento=RG: 12.345.678-9", linhas[1]);
		assertEquals("viagem=", linhas[2]);
		assertTrue(linhas[3], linhas[3].startsWith("reimpressao=** Reimpress"));
	}

	@Test
	public void preencheValoresDoBilhete() throws Exception
	{
		String pasta = gravaModelo("BEParam.info", cabecalho("0", "1")
				+ secao("VENDA_*", "nascimento=[@DataNascimento]\ndocumento=[@Documento]\nreimpressao=[@IndicativoReimpressao]"));
		Impressao i = impressao(pasta, 1, "5", "10");
		nascimento = (Calendar) Util.dataBase.clone();
		// An empty CPF also switches the boarding pass to the RG.
		cpf = "";
		reimpressao = 1;

		String[] linhas = bilheteECF(i, "3", "12", "1", "5").LinhasImpressao;
		assertEquals("nascimento=", linhas[0]);
		assertEquals("documento=RG: 12.345.678-9", linhas[1]);
		assertTrue(linhas[2], linhas[2].startsWith("reimpressao=** Reimpress"));
	}

	@Test
	public void modeloAusenteOuMalFormadoFalha() throws Exception
	{
		// One folder has no template at all, and one has a template whose sale section is just the
		// word curto; both fail without writing to the port.
		String[] pastas = {
			temp.newFolder().getPath(),
			gravaModelo("ReciboParam.info", cabecalho("0", "1") + secao("VENDA_*", "curto"))
		};
		for (String pasta : pastas)
		{
			Impressao i = impressao(pasta, 1, "5", "10");
			assertFalse(voucher(i));
			assertEquals(0, voucherECF(i).length);
			assertFalse(cancelamento(i));
			assertEquals(0, cancelamentoECF(i).length);
			assertEquals("", lePorta(i));
		}
		Impressao i = impressao(pastas[0], 1, "5", "10");
		assertFalse(bilhete(i, "3", "12", "1", "5"));
		assertEquals(0, bilheteECF(i, "3", "12", "1", "5").LinhasImpressao.length);
	}

	@Test
	public void modeloSemSecaoDeVendaFalha() throws Exception
	{
		// Only orgao 7 has sections and there is no wildcard, so orgao 1 finds nothing.
		String pasta = gravaModelo("ReciboParam.info", cabecalho("0", "1")
				+ secao("VENDA_7", "so para o orgao regulador 7") + secao("CANCELAMENTO_7", "idem"));
		Impressao i = impressao(pasta, 1, "5", "10");
		assertFalse(voucher(i));
		assertEquals(0, voucherECF(i).length);
		assertFalse(cancelamento(i));
		assertEquals(0, cancelamentoECF(i).length);

		pasta = gravaModelo("BEParam.info", cabecalho("0", "1") + secao("VENDA_7_9", "so para a empresa 9"));
		i = impressao(pasta, 1, "5", "10");
		assertFalse(bilhete(i, "3", "12", "1", "5"));
		assertEquals(0, bilheteECF(i, "3", "12", "1", "5").LinhasImpressao.length);
	}

	@Test
	public void secaoSemAberturaOuSemFechamentoNaoConta() throws Exception
	{
		// An opening marker with no closing one, and a closing marker with no opening one, are
		// both ignored, so orgao 1 and orgao 2 reach VENDA_*.
		String pasta = gravaModelo("ReciboParam.info", cabecalho("0", "1") + "[VENDA_1]\naberta e nunca fechada\n"
				+ secao("VENDA_*", "secao geral de venda") + "[/VENDA_2]\n");
		assertEquals("secao geral de venda", voucherECF(impressao(pasta, 1, "5", "10"))[0]);
		assertEquals("secao geral de venda", voucherECF(impressao(pasta, 2, "5", "10"))[0]);
	}

	@Test
	public void imprimeMarcacaoColadaAoTextoECorteParcial() throws Exception
	{
		// On paper, tags attached to words are dropped, <@CorteParcial> becomes a partial cut, and
		// no full cut is added; receipts and boarding passes behave the same way.
		String texto = "==><iN>Maria<fN><==\n<@CorteParcial>";
		String esperado = "==>Maria<==\r\n[corte parcial]\r\n";
		Impressao i = impressao(gravaModelo("ReciboParam.info", cabecalho("0", "1") + secao("VENDA_*", texto)), 1, "5", "10");
		assertTrue(voucher(i));
		assertEquals(esperado, lePorta(i));

		i = impressao(gravaModelo("BEParam.info", cabecalho("0", "1") + secao("VENDA_*", texto)), 1, "5", "10");
		assertTrue(bilhete(i, "3", "12", "1", "5"));
		assertEquals(esperado, lePorta(i));
	}

	@Test
	public void portaQueNaoAbreFalha() throws Exception
	{
		Impressao i = impressao("recibos", 1, "5", "10");
		// The folder sem does not exist, so the port cannot be opened and each call returns false.
		i.porta = new File(temp.getRoot(), "sem/pasta").getPath();
		assertFalse(voucher(i));
		assertFalse(cancelamento(i));
		assertFalse(bilhete(i, "3", "12", "1", "5"));
	}
}
