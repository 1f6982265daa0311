/*
 * Shared setup for the printer tests: fixed passenger data, helpers that point each Impressao at a
 * fresh temporary port file, a reader for that file, and one wrapper per print call. The wrappers
 * read the data fields at call time. A test can therefore change nascimento, cpf, fimVigencia or
 * reimpressao between calls on the same Impressao and see the effect. gravaModelo writes small
 * templates into new folders, which the impressao helpers then load.
 */
package com.w2i.driver.printer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Dados de exemplo e chamadas de Impressao como um programa de venda as faz, com a porta num
 * arquivo que a impressora substituta (stubs/mp2032.c) escreve.
 */
abstract class ImpressaoBase
{
	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so port files and
	 * templates never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * These are fields rather than constants so that a test can change them; JUnit builds a new
	 * instance for each test, which restores the defaults.
	 */
	Calendar nascimento = data(1985, Calendar.MARCH, 12, 0);
	Calendar viagem = data(2026, Calendar.DECEMBER, 20, 8);
	Calendar inicioVigencia = data(2026, Calendar.DECEMBER, 20, 8);
	Calendar fimVigencia = data(2026, Calendar.DECEMBER, 20, 14);
	String cpf = "123.456.789-09";
	String rg = "12.345.678-9";
	int reimpressao = 0;

	static Calendar data(int ano, int mes, int dia, int hora)
	{
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds, so data(2026, DECEMBER, 20, 8) is exactly
		// 20/12/2026 08:30:00 and formats the same on every run.
		c.clear();
		c.set(ano, mes, dia, hora, 30);
		return c;
	}

	Impressao impressao(Impressao impressao, int orgaoRegulador, String codigoEmpresa, String codigoEmpresaGrupo)
		throws IOException
	{
		// Each call gets a new empty file, which keeps each Impressao's output separate; the file
		// stays empty when nothing prints, and the failure tests rely on that.
		impressao.porta = temp.newFile().getPath();
		impressao.orgaoRegulador = orgaoRegulador;
		impressao.codigoEmpresa = codigoEmpresa;
		impressao.codigoEmpresaGrupo = codigoEmpresaGrupo;
		return impressao;
	}

	Impressao impressao(String pastaRecibos, int orgaoRegulador, String codigoEmpresa, String codigoEmpresaGrupo)
		throws IOException
	{
		return impressao(new Impressao(pastaRecibos), orgaoRegulador, codigoEmpresa, codigoEmpresaGrupo);
	}

	static String lePorta(Impressao impressao) throws IOException
	{
		return lePorta(impressao.porta);
	}

	static String lePorta(String porta) throws IOException
	{
		// ISO-8859-1 maps each byte to one char, so control bytes such as ESC can be compared
		// directly in assertions.
		return new String(Files.readAllBytes(new File(porta).toPath()), StandardCharsets.ISO_8859_1);
	}

	/** Grava um modelo codificado com Util.encode, linhas em CRLF, numa pasta nova; devolve a pasta. */
	String gravaModelo(String arquivo, String texto) throws IOException
	{
		// A new folder per call lets one test hold several templates with the same file name.
		File pasta = temp.newFolder();
		Files.write(new File(pasta, arquivo).toPath(), Util.encode(texto.replace("\n", "\r\n")).getBytes());
		return pasta.getPath();
	}

	boolean voucher(Impressao i)
	{
		return i.printApp5Voucher("Maria Silva", cpf, nascimento, rg, "F", "(11) 5555-0101", viagem, "000123", 2.5,
				inicioVigencia, fimVigencia, "Viacao Exemplo", "12.345.678/0001-90", "Rua das Flores, 100", "987654",
				"A1", "Sao Paulo * Campinas", "2", reimpressao, "04521");
	}

	String[] voucherECF(Impressao i)
	{
		return i.printApp5VoucherECF("Maria Silva", cpf, nascimento, rg, "F", "(11) 5555-0101", viagem, "000123", 2.5,
				inicioVigencia, fimVigencia, "Viacao Exemplo", "12.345.678/0001-90", "Rua das Flores, 100", "987654",
				"A1", "Sao Paulo * Campinas", "2", reimpressao, "04521");
	}

	boolean cancelamento(Impressao i)
	{
		return i.printReciboCancelamento("2", "Maria Silva", cpf, nascimento, rg, viagem, "000123", 2.5,
				"Viacao Exemplo", "12.345.678/0001-90", "987654", "A1", "Sao Paulo * Campinas", "04521");
	}

	String[] cancelamentoECF(Impressao i)
	{
		return i.printReciboCancelamentoECF("2", "Maria Silva", cpf, nascimento, rg, viagem, "000123", 2.5,
				"Viacao Exemplo", "12.345.678/0001-90", "987654", "A1", "Sao Paulo * Campinas", "04521");
	}

	boolean bilhete(Impressao i, String concessionaria, String terminal, String orgaoRegulador, String empresa)
	{
		return i.PrintBilheteEmbarque(concessionaria, terminal, orgaoRegulador, empresa, "SAO", "Sao Paulo", "CPQ",
				"Campinas", "1001", "Sao Paulo - Campinas", "Maria Silva", cpf, nascimento, rg, viagem, "000123",
				"7700001234", 42.9, "95", reimpressao, "INT");
	}

	Retorno_BE_ECF bilheteECF(Impressao i, String concessionaria, String terminal, String orgaoRegulador, String empresa)
	{
		return i.PrintBilheteEmbarqueECF(concessionaria, terminal, orgaoRegulador, empresa, "SAO", "Sao Paulo", "CPQ",
				"Campinas", "1001", "Sao Paulo - Campinas", "Maria Silva", cpf, nascimento, rg, viagem, "000123",
				"7700001234", 42.9, "95", reimpressao, "INT");
	}

	static void semTagsPorPreencher(String[] linhas)
	{
		// Rejects an empty result and any line that still holds a [@...] placeholder, and uses the
		// offending line as the failure message.
		assertTrue(linhas.length > 0);
		for (String linha : linhas)
			assertFalse(linha, linha.contains("[@"));
	}
}
