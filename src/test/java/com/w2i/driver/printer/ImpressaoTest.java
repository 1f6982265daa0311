package com.w2i.driver.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import com.sun.jna.Native;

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

	@Test
	public void imprimeLogotipoComAsClassesNumaPastaComEspacoOuNumJar() throws Exception
	{
		Path classes = Paths.get(Impressao.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File pasta = temp.newFolder("pasta com espaco", "classes");
		File jar = new File(pasta.getParentFile(), "driver.jar");
		try (JarOutputStream saida = new JarOutputStream(new FileOutputStream(jar)))
		{
			for (Path p : (Iterable<Path>) Files.walk(classes)::iterator)
			{
				String nome = classes.relativize(p).toString().replace(File.separatorChar, '/');
				if (Files.isDirectory(p))
					new File(pasta, nome).mkdirs();
				else
				{
					Files.copy(p, new File(pasta, nome).toPath());
					saida.putNextEntry(new JarEntry(nome));
					Files.copy(p, saida);
				}
			}
		}
		URL jna = Native.class.getProtectionDomain().getCodeSource().getLocation();
		String pastaTemporaria = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", temp.newFolder().getPath());
		try
		{
			for (File raiz : new File[] { pasta, jar })
			{
				Class<?> c = Class.forName(Impressao.class.getName(), true, new URLClassLoader(new URL[] { raiz.toURI().toURL(), jna }, null));
				Object i = c.getConstructor(String.class).newInstance("recibos");
				File porta = temp.newFile();
				c.getField("porta").set(i, porta.getPath());
				c.getField("orgaoRegulador").setInt(i, 1);
				c.getField("codigoEmpresa").set(i, "5");
				c.getField("codigoEmpresaGrupo").set(i, "10");
				for (Method m : c.getMethods())
					if (m.getName().equals("printReciboCancelamento"))
						assertEquals(raiz.getPath(), true, m.invoke(i, "2", "Maria Silva", cpf, nascimento, rg, viagem, "000123", 2.5,
								"Viacao Exemplo", "12.345.678/0001-90", "987654", "A1", "Sao Paulo * Campinas", "04521"));
				String impresso = lePorta(porta.getPath());
				assertTrue(impresso, impresso.startsWith("[bitmap ") && impresso.contains("2.bmp]\r\n"));
			}
		}
		finally
		{
			System.setProperty("java.io.tmpdir", pastaTemporaria);
		}
	}
}
