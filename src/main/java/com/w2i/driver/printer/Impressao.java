/*
 * Fills text receipt templates and either returns the lines (the ECF methods) or prints them on a
 * Bematech printer through the shared cupom driver. Each insurance voucher or cancellation call
 * reads ReciboParam.info from the receipt folder via Util.obtemRecibo. It narrows the template by
 * group tag, then by company tag, then by regulator section, falling back at each step. It then
 * replaces placeholders from a Hashtable. The printing variants close and reopen the port, print a
 * logo copied out of the classpath, print each line with inline style markers, and close the port
 * in finally. Boarding-ticket calls are delegated to a new BilheteEmbarque that shares the folder
 * and cupom. Callers set porta, orgaoRegulador, codigoEmpresa and codigoEmpresaGrupo before
 * calling.
 */
package com.w2i.driver.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class Impressao
{
	/**
	 * Full path of ReciboParam.info inside the receipt folder; every voucher and cancellation
	 * method reads its template from here.
	 */
	private final String arquivoRecibo;
	/**
	 * Port name passed to cupom.iniciaPorta and copied into each BilheteEmbarque at call time, so
	 * it must be set before any print call.
	 */
	public String porta;
	/**
	 * Appended to the VENDA_ and CANCELAMENTO_ section tags (2 gives "VENDA_2") and passed as text
	 * to the generic tag substitution.
	 */
	public int orgaoRegulador;
	/**
	 * Used in the EMPRESA= layout tag and handed to Util.criaArray for placeholders.
	 */
	public String codigoEmpresa;
	/**
	 * Used in the GRUPO= layout tag and handed to Util.criaArray for placeholders.
	 */
	public String codigoEmpresaGrupo;

	/**
	 * One printer driver shared by this object and every BilheteEmbarque it creates, so all of
	 * them open and close the same port.
	 */
	private BematechMP4200TH cupom;
	private String basePathArquivoRecibo;

	/**
	 * Uses the driver's no-argument constructor; otherwise identical to the two-argument form.
	 */
	public Impressao(String pastaRecibo) 
	{
		basePathArquivoRecibo = pastaRecibo;
		arquivoRecibo = Util.PathCombine(pastaRecibo, "ReciboParam.info");
		cupom = new BematechMP4200TH();
	}

	/**
	 * Same as the one-argument constructor, except the driver is built with pastaMp2032.
	 */
	public Impressao(String pastaMp2032, String pastaRecibo)
	{
		basePathArquivoRecibo = pastaRecibo;
		arquivoRecibo = Util.PathCombine(pastaRecibo, "ReciboParam.info");
		cupom = new BematechMP4200TH(pastaMp2032);
	}

	public boolean PrintBilheteEmbarque(String CodigoConcessionaria, String CodigoTerminal, 
			String OrgaoRegulador, String CodigoEmpresa, String CodigoOrigem, 
			String NomeOrigem, String CodigoDestino, String NomeDestino, 
			String CodigoLinha, String NomeLinha, String NomePassageiro,
			String CpfPassageiroFormatado, Calendar DataNascimento,
			String RgPassageiroFormatado, Calendar DataHoraViagem, String NumeroBilhetePassagem,
			String NumeroBilheteEmbarque, double ValorBilheteEmbarque, String DistanciaPercurso,
			int IndicativoReimpressao, String NomeAbreviadoTarifa)
	{
		// A new BilheteEmbarque is created on every call, so it picks up the current porta; the
		// other public fields are not copied, and the regulator and company arrive as arguments
		// instead.
		BilheteEmbarque pBE = new BilheteEmbarque(basePathArquivoRecibo, cupom);
		pBE.porta = this.porta;
		return pBE.PrintBilheteEmbarque(CodigoConcessionaria, CodigoTerminal, OrgaoRegulador, CodigoEmpresa, CodigoOrigem, 
				NomeOrigem, CodigoDestino, NomeDestino, 
				CodigoLinha, NomeLinha, NomePassageiro, CpfPassageiroFormatado, DataNascimento,
				RgPassageiroFormatado, DataHoraViagem, NumeroBilhetePassagem, NumeroBilheteEmbarque,
				ValorBilheteEmbarque, DistanciaPercurso, IndicativoReimpressao, NomeAbreviadoTarifa);
	}
	
	public Retorno_BE_ECF PrintBilheteEmbarqueECF(String CodigoConcessionaria, String CodigoTerminal, 
			String OrgaoRegulador, String CodigoEmpresa, String CodigoOrigem, 
			String NomeOrigem, String CodigoDestino, String NomeDestino, 
			String CodigoLinha, String NomeLinha, String NomePassageiro,
			String CpfPassageiroFormatado, Calendar DataNascimento,
			String RgPassageiroFormatado, Calendar DataHoraViagem, String NumeroBilhetePassagem,
			String NumeroBilheteEmbarque, double ValorBilheteEmbarque, String DistanciaPercurso,
			int IndicativoReimpressao, String NomeAbreviadoTarifa)
	{
		// Same delegation as PrintBilheteEmbarque; the delegate's Retorno_BE_ECF is returned
		// unchanged.
		BilheteEmbarque pBE = new BilheteEmbarque(basePathArquivoRecibo, cupom);
		pBE.porta = this.porta;
		return pBE.PrintBilheteEmbarqueECF(CodigoConcessionaria, CodigoTerminal, OrgaoRegulador, CodigoEmpresa, CodigoOrigem, 
				NomeOrigem, CodigoDestino, NomeDestino, 
				CodigoLinha, NomeLinha, NomePassageiro, CpfPassageiroFormatado, DataNascimento,
				RgPassageiroFormatado, DataHoraViagem, NumeroBilhetePassagem, NumeroBilheteEmbarque,
				ValorBilheteEmbarque, DistanciaPercurso, IndicativoReimpressao, NomeAbreviadoTarifa);
	}

	/**
	 * Builds the same text as printApp5Voucher without touching the printer and returns its lines.
	 * Any exception, including a short or malformed template, yields an empty array. A leading
	 * LOGO= line is left in the result.
	 */
	public String[] printApp5VoucherECF(String nomePassageiro, String cpfPassageiroFormatado, Calendar dataNascimento, String rgPassageiroFormatado, String sexoPassageiro, String telefonePassageiro,
								Calendar dataHoraViagem, String numeroBilhete, double valorDoSeguro, Calendar dataInicioVigencia,  Calendar dataFimVigencia,  String nomeEstipulante,
								String cnpjFormatadoEstipulante, String enderecoCompletoEstipulante, String numeroCertificado, String serie, 
								String percurso, String codigoSeguradora, int indicativoReimpressao, String numeroDaSorte)
	{
		try
		{
			//Recibo para imprimir

			String recibo = Util.obtemRecibo(arquivoRecibo, nomeEstipulante);
			// Unfiltered template kept so each failed narrowing step can restart from it.
			String reciboBkp = recibo;

			//Determina layout de acordo com o grupo de empresa...

			String nomeTag = "GRUPO=" + codigoEmpresaGrupo;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
				recibo = reciboBkp;

			//Refina layout de acordo com o código da empresa...

			nomeTag = "EMPRESA=" + codigoEmpresa;
			// If no section exists for this company, the group-narrowed text is discarded: the
			// search restarts from the full template with EMPRESA=*, and the full template is used
			// if that also fails.
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
			{
				recibo = reciboBkp;

				recibo = Util.obtemTextoRecibo(recibo, "EMPRESA=*");
				if (recibo == null)
					recibo = reciboBkp;
			}

			String[] temp = recibo.substring(0, 50).split("\\r?\\n");
			int iVersao = temp[1].indexOf("VERSAO=");
			// For a line such as "X VERSAO=3" the version is "3". If VERSAO= is absent, indexOf
			// gives -1 and the text is taken from index 6 of that line.
			String versaoRecibo = temp[1].substring(iVersao + "VERSAO=".length());

			//Recibo de venda do orgão regulador, valor '*' será atribuído caso NÃO seja encontrada tag...

			nomeTag = "VENDA_" + String.valueOf(orgaoRegulador);
			// Regulator-specific section first, then the VENDA_* wildcard.
			String textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (textoRecibo == null)
			{
				nomeTag = "VENDA_*";
				textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			}

			Hashtable<String, String> ht = Util.criaArray(nomePassageiro, cpfPassageiroFormatado, dataNascimento, rgPassageiroFormatado, sexoPassageiro, 
							telefonePassageiro, dataHoraViagem, numeroBilhete, valorDoSeguro, dataInicioVigencia, dataFimVigencia, 
							nomeEstipulante, cnpjFormatadoEstipulante, enderecoCompletoEstipulante, numeroCertificado, serie, 
							percurso, codigoSeguradora, indicativoReimpressao, numeroDaSorte, codigoEmpresa, codigoEmpresaGrupo);

			// These puts overwrite any entries Util.criaArray made for the same keys; the
			// coverage-time placeholder is always blank.
			ht.put("[@Serie]", serie);								
			ht.put("[@Percurso]", percurso);								
			ht.put("[@TempoCobertura]", "");			

			// Record-specific tags are replaced first, then generic tags that depend on the
			// regulator and the template version.
			textoRecibo = Util.trataSubstituicoesTags(textoRecibo, ht);
			textoRecibo = Util.trataSubstituicoesTagsGenericas(textoRecibo, String.valueOf(orgaoRegulador), versaoRecibo);
			// Splitting on \r?\n accepts both LF and CRLF templates.
			return textoRecibo.split("\\r?\\n");
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}						

	/**
	 * Prints the voucher. Returns false if the port cannot be opened or any step throws, and true
	 * otherwise, even when the logo was skipped.
	 */
	public boolean printApp5Voucher(String nomePassageiro, String cpfPassageiroFormatado, Calendar dataNascimento, String rgPassageiroFormatado, String sexoPassageiro, String telefonePassageiro,
								Calendar dataHoraViagem, String numeroBilhete, double valorDoSeguro, Calendar dataInicioVigencia,  Calendar dataFimVigencia,  String nomeEstipulante,
								String cnpjFormatadoEstipulante, String enderecoCompletoEstipulante, String numeroCertificado, String serie, 
								String percurso, String codigoSeguradora, int indicativoReimpressao, String numeroDaSorte)
	{
		try
		{
			// Closing first makes sure a port left open by an earlier call does not make
			// iniciaPorta fail.
			cupom.fechaPorta();
			if (!cupom.iniciaPorta(porta).sucesso)
				return false;

			//Recibo para imprimir

			String recibo = Util.obtemRecibo(arquivoRecibo, nomeEstipulante);
			String reciboBkp = recibo;

			//Determina layout de acordo com o grupo de empresa...

			String nomeTag = "GRUPO=" + codigoEmpresaGrupo;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
				recibo = reciboBkp;

			//Refina layout de acordo com o código da empresa...

			nomeTag = "EMPRESA=" + codigoEmpresa;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
			{
				recibo = reciboBkp;
					
				recibo = Util.obtemTextoRecibo(recibo, "EMPRESA=*");
				if (recibo == null)
					recibo = reciboBkp;
			}

			String[] temp = recibo.substring(0, 50).split("\\r?\\n");

			// Fallback logo descriptor from the template header; it goes through imprimeLogotipo,
			// which strips five leading characters, so it is expected in LOGO=<code> form.
			String logoGenerico = temp[0];
			int iVersao = temp[1].indexOf("VERSAO=");
			String versaoRecibo = temp[1].substring(iVersao + "VERSAO=".length());

			//Recibo de venda do orgão regulador, valor '*' será atribuído caso NÃO seja encontrada tag...

			nomeTag = "VENDA_" + String.valueOf(orgaoRegulador);
			String textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (textoRecibo == null)
			{
				nomeTag = "VENDA_*";
				textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			}
				
			Hashtable<String, String> ht = Util.criaArray(nomePassageiro, cpfPassageiroFormatado, dataNascimento, rgPassageiroFormatado, sexoPassageiro, 
							telefonePassageiro, dataHoraViagem, numeroBilhete, valorDoSeguro, dataInicioVigencia, dataFimVigencia, 
							nomeEstipulante, cnpjFormatadoEstipulante, enderecoCompletoEstipulante, numeroCertificado, serie, 
							percurso, codigoSeguradora, indicativoReimpressao, numeroDaSorte, codigoEmpresa, codigoEmpresaGrupo);

			ht.put("[@Serie]", serie);								
			ht.put("[@Percurso]", percurso);								
			ht.put("[@TempoCobertura]", "");			

			textoRecibo = Util.trataSubstituicoesTags(textoRecibo, ht);
			textoRecibo = Util.trataSubstituicoesTagsGenericas(textoRecibo, String.valueOf(orgaoRegulador), versaoRecibo);

			String[] linhas = textoRecibo.split("\\r?\\n");

			// A LOGO= line at the top of the chosen section overrides the header logo.
			String nomeLogo = linhas[0].startsWith("LOGO=") ? linhas[0] : logoGenerico;
			imprimeLogotipo(nomeLogo);

			// imprimeRecibo skips LOGO= lines, so the logo descriptor is not printed as text.
			imprimeRecibo(linhas);
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			cupom.fechaPorta();
		}
		return true;
	}

	/**
	 * Cancellation counterpart of printApp5VoucherECF, using CANCELAMENTO_ sections; it has the
	 * same empty-array result on any failure.
	 */
	public String[] printReciboCancelamentoECF(String codigoSeguradora, String nomePassageiro, String cpfPassageiroFormatado, Calendar dataNascimento, 
								String rgPassageiroFormatado, Calendar dataHoraViagem, String numeroBilhete, double valorDoSeguroCancelado, 
								String nomeSubEstipulante, String cnpjFormatadoSubEstipulante, String numeroCertificado, String serie, 
								String percurso, String numeroDaSorte)
	{
		try
		{
			//Recibo para imprimir

			String recibo = Util.obtemRecibo(arquivoRecibo, nomeSubEstipulante);
			String reciboBkp = recibo;

			//Determina layout de acordo com o grupo de empresa...

			String nomeTag = "GRUPO=" + codigoEmpresaGrupo;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
				recibo = reciboBkp;

			//Refina layout de acordo com o código da empresa...

			nomeTag = "EMPRESA=" + codigoEmpresa;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
			{
				recibo = reciboBkp;
					
				recibo = Util.obtemTextoRecibo(recibo, "EMPRESA=*");
				if (recibo == null)
					recibo = reciboBkp;
			}

			String[] temp = recibo.substring(0, 50).split("\\r?\\n");
			int iVersao = temp[1].indexOf("VERSAO=");
			String versaoRecibo = temp[1].substring(iVersao + "VERSAO=".length());

			//Recibo de cancelamento do orgão regulador, valor '*' será atribuído caso NÃO seja encontrada tag...

			nomeTag = "CANCELAMENTO_" + String.valueOf(orgaoRegulador);
			String textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (textoRecibo == null)
			{
				nomeTag = "CANCELAMENTO_*";
				textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			}
				
			// Util.criaArray takes start and end dates, but a cancellation has none, so fixed
			// placeholder dates are passed.
			Calendar dataInicio = Calendar.getInstance();
			Calendar dataFim = Calendar.getInstance();
			
			// Calendar months are zero-based, so month 1 is February; set(y, m, d) leaves the time
			// fields at the current time.
			dataInicio.set(1900, 1, 1);
			dataFim.set(1900, 1, 2);

			// Sex, phone, address and serie go in as empty strings and the reprint indicator as 0;
			// serie and percurso are then put explicitly below.
			Hashtable<String, String> ht = Util.criaArray(nomePassageiro, cpfPassageiroFormatado, dataNascimento, rgPassageiroFormatado, "", 
							"", dataHoraViagem, numeroBilhete, valorDoSeguroCancelado, dataInicio, dataFim, 
							nomeSubEstipulante, cnpjFormatadoSubEstipulante, "", numeroCertificado, "", 
							percurso, codigoSeguradora, 0, numeroDaSorte, codigoEmpresa, codigoEmpresaGrupo);

			// Unlike the voucher, no [@TempoCobertura] entry is added here.
			ht.put("[@Serie]", serie);								
			ht.put("[@Percurso]", percurso);								

			textoRecibo = Util.trataSubstituicoesTags(textoRecibo, ht);
			textoRecibo = Util.trataSubstituicoesTagsGenericas(textoRecibo, String.valueOf(orgaoRegulador), versaoRecibo);
			return textoRecibo.split("\\r?\\n");
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}

	/**
	 * Prints the cancellation receipt with the same port handling and true/false rules as
	 * printApp5Voucher.
	 */
	public boolean printReciboCancelamento(String codigoSeguradora, String nomePassageiro, String cpfPassageiroFormatado, Calendar dataNascimento, 
									String rgPassageiroFormatado, Calendar dataHoraViagem, String numeroBilhete, double valorDoSeguroCancelado, 
									String nomeSubEstipulante, String cnpjFormatadoSubEstipulante, String numeroCertificado, String serie, 
									String percurso, String numeroDaSorte)
	{
		try
		{
			cupom.fechaPorta();
			if (!cupom.iniciaPorta(porta).sucesso)
				return false;

			//Recibo para imprimir

			String recibo = Util.obtemRecibo(arquivoRecibo, nomeSubEstipulante);
			String reciboBkp = recibo;

			//Determina layout de acordo com o grupo de empresa...

			String nomeTag = "GRUPO=" + codigoEmpresaGrupo;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
				recibo = reciboBkp;

			//Refina layout de acordo com o código da empresa...

			nomeTag = "EMPRESA=" + codigoEmpresa;
			recibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (recibo == null)
			{
				recibo = reciboBkp;
					
				recibo = Util.obtemTextoRecibo(recibo, "EMPRESA=*");
				if (recibo == null)
					recibo = reciboBkp;
			}

			String[] temp = recibo.substring(0, 50).split("\\r?\\n");

			String logoGenerico = temp[0];
			int iVersao = temp[1].indexOf("VERSAO=");
			String versaoRecibo = temp[1].substring(iVersao + "VERSAO=".length());

			//Recibo de cancelamento do orgão regulador, valor '*' será atribuído caso NÃO seja encontrada tag...

			nomeTag = "CANCELAMENTO_" + String.valueOf(orgaoRegulador);
			String textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			if (textoRecibo == null)
			{
				nomeTag = "CANCELAMENTO_*";
				textoRecibo = Util.obtemTextoRecibo(recibo, nomeTag);
			}
				
			Calendar dataInicio = Calendar.getInstance();
			Calendar dataFim = Calendar.getInstance();
			
			dataInicio.set(1900, 1, 1);
			// Zero-based month again: these are the 1st and 2nd of month 1, with the current time
			// of day.
			dataFim.set(1900, 1, 2);

			Hashtable<String, String> ht = Util.criaArray(nomePassageiro, cpfPassageiroFormatado, dataNascimento, rgPassageiroFormatado, "", 
							"", dataHoraViagem, numeroBilhete, valorDoSeguroCancelado, dataInicio, dataFim, 
							nomeSubEstipulante, cnpjFormatadoSubEstipulante, "", numeroCertificado, "", 
							percurso, codigoSeguradora, 0, numeroDaSorte, codigoEmpresa, codigoEmpresaGrupo);

			ht.put("[@Serie]", serie);								
			ht.put("[@Percurso]", percurso);								

			textoRecibo = Util.trataSubstituicoesTags(textoRecibo, ht);
			textoRecibo = Util.trataSubstituicoesTagsGenericas(textoRecibo, String.valueOf(orgaoRegulador), versaoRecibo);

			String[] linhas = textoRecibo.split("\\r?\\n");

			String nomeLogo = linhas[0].startsWith("LOGO=") ? linhas[0] : logoGenerico;
			imprimeLogotipo(nomeLogo);

			imprimeRecibo(linhas);
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			cupom.fechaPorta();
		}
		return true;
	}

	/**
	 * Takes a LOGO=<code> descriptor; for example "LOGO=12" prints 12.bmp. A descriptor shorter
	 * than five characters throws to the caller's catch.
	 */
	private void imprimeLogotipo(String logoInfo) throws URISyntaxException
	{
		String codigoImagem = logoInfo.substring("LOGO=".length());
		String arquivoImagem = codigoImagem + ".bmp";
		
		// Code "0" means no logo; the check runs after stripping the prefix.
		if ("0".equals(codigoImagem))
			return;
		
		ClassLoader classLoader = Impressao.class.getClassLoader();

		// obtem o path referente ao classloader, no lugar do path comum obtido com o object;
		// sem pasta de classes (num jar), usa a pasta temporária
		URL raiz = classLoader.getResource("");
		// getResource("") returns null when there is no class folder, for example inside a jar,
		// and the system temp folder is used instead.
		File classpathRoot = raiz != null ? new File(raiz.toURI()) : new File(System.getProperty("java.io.tmpdir"));
		String path = Util.PathCombine(classpathRoot.getPath(), arquivoImagem);
		
		/*Evita extrair o arquivo de imagem várias vezes*/
		
		File f = new File(path);
		// An existing file is reused, so a changed resource is not re-extracted. A directory with
		// that name counts as missing.
		if(!f.exists() || f.isDirectory())
		{
			try
			{	
				extraiArquivoRecurso(arquivoImagem, path);
			} 
			catch (IOException e)
			{
				// An I/O failure during extraction only skips the logo; the receipt text still
				// prints.
				return;
			}
		}
		//Envia o caminho do arquivo exportado para a impressora...	
		
		cupom.imprimeBitmap(path, ModoImpressaoImagem.Retrato);
	}
	
	/**
	 * Copies a classpath resource to destFile in 4096-byte chunks. If the resource is absent,
	 * resourceUrl is null and openStream throws NullPointerException, not IOException, so
	 * imprimeLogotipo does not catch it and the print call returns false.
	 */
	private void extraiArquivoRecurso(String resourceName, String destFile) throws IOException
	{
		URL resourceUrl = getClass().getClassLoader().getResource(resourceName);
		byte[] buffer = new byte[4096];
		int byteCount = 0;
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
			inputStream = resourceUrl.openStream();
			
			outputStream = new FileOutputStream(destFile);

			// read returns -1 at end of stream, which ends the loop.
			while ((byteCount = inputStream.read(buffer)) >= 0) 
			{
				outputStream.write(buffer, 0, byteCount);
			}
		}
		finally
		{
			if(inputStream != null)
				inputStream.close();
			
			if(outputStream != null)
			{
				// Flushing before close makes sure all bytes are written before the bitmap path is
				// sent to the printer.
				outputStream.flush();
				outputStream.close();
			}
		}
	}

	/**
	 * Prints each template line in turn. Each line is split by the <iT>/<fT> (title), <iN>/<fN>
	 * (bold) and <iI>/<fI> (italic) markers, each piece is printed in its style, and a line feed
	 * follows every line that is not a cut tag.
	 */
	private void imprimeRecibo(String[] linhas)
	{
		if(linhas == null || linhas.length == 0)
			return;

		String buffer = null;
		ArrayList<TextPart> partes = new ArrayList<TextPart>();
			
		for (int i = 0; i < linhas.length; i++)
		{
			buffer = linhas[i];
			partes.clear();
			// LOGO= lines are skipped entirely, including the trailing line feed.
			if (buffer.startsWith("LOGO="))
				continue;
			
			String[] linhaQ = Util.multiSplit(buffer, "<iT><fT><iN><fN><iI><fI>");
					
			for (int j = 0; j < linhaQ.length; j++)
			{
				if(linhaQ[j] == null || linhaQ[j].length() <= 0)
					continue;
				
				TextPart tp = new TextPart(linhaQ[j]);
				
				// The checks run in order title, bold, italic, so a piece containing several
				// markers takes the first match; a piece with none is Normal.
				if (tp.texto.indexOf("iT>") >= 0)				
					tp.tipoImpressao = TipoImpressao.Titulo;
				else if (tp.texto.indexOf("iN>") >= 0)
					tp.tipoImpressao = TipoImpressao.Negrito;
				else if (tp.texto.indexOf("iI>") >= 0)
					tp.tipoImpressao = TipoImpressao.Italico;
				else 
					tp.tipoImpressao = TipoImpressao.Normal;
				
				// All six marker texts are removed after classification, whichever style was
				// chosen.
				tp.texto = tp.texto.replaceAll("iT>", "");
				tp.texto = tp.texto.replaceAll("iN>", "");
				tp.texto = tp.texto.replaceAll("iI>", "");
				tp.texto = tp.texto.replaceAll("fT>", "");
				tp.texto = tp.texto.replaceAll("fN>", "");
				tp.texto = tp.texto.replaceAll("fI>", "");
				
				// Pieces that were only marker text are dropped here.
				if (tp.texto.length() > 0)
					partes.add(tp);
			}
		
			if (partes.size() > 0)
			{
				for (int j = 0; j < partes.size(); j++)
				{
					TextPart parte = partes.get(j);
							
					// A line equal to a cut tag that still produced parts issues the cut once per
					// part.
					if (buffer.equals(Util.tagCorteTotal) || buffer.equals(Util.tagCorteParcial)) 
						cupom.cortaPapel(buffer.equals(Util.tagCorteTotal));
					else
					{
						// Every style uses the compressed font; the styles differ only in which
						// boolean arguments are true.
						if (parte.tipoImpressao == TipoImpressao.Normal)
							cupom.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido, false, false, false, false, false);
						else if (parte.tipoImpressao == TipoImpressao.Titulo)
							cupom.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido, false, false, true, true, false);
						else if (parte.tipoImpressao == TipoImpressao.Negrito)
							cupom.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido, false, false, false, true, false);
						else if (parte.tipoImpressao == TipoImpressao.Italico)
							cupom.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido, true, false, false, false, false);
					}
				}
			}
			else 
			{
				// With no printable parts, the raw line is printed as it is. An empty line prints
				// "", and a line made only of markers prints the markers verbatim.
				if (buffer.equals(Util.tagCorteTotal) || buffer.equals(Util.tagCorteParcial)) 
					cupom.cortaPapel(buffer.equals(Util.tagCorteTotal));
				else
					cupom.imprimeTextoFormatado(buffer, TipoFonte.Comprimido, false, false, false, false, false);
			}
			
			if (!(buffer.equals(Util.tagCorteTotal) || buffer.equals(Util.tagCorteParcial)))// se não for feito o corte elevamos o papel para emitir pular linha
				cupom.imprimeTextoFormatado("", TipoFonte.Comprimido, false, false, false, false, true);
		}		
	}

	/**
	 * One styled segment of a line; texto is rewritten in place while the markers are removed.
	 */
	final class TextPart
	{
		public String texto;
		public TipoImpressao tipoImpressao;

		public TextPart(String texto)
		{
			this.texto = texto;
		}
	}
}
