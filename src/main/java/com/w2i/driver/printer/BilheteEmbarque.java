package com.w2i.driver.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Impressão do Bilhete de Embarque a partir do modelo definido no arquivo BEParam.info.
 * As tags [@...] do modelo são substituídas pelos dados do bilhete; as marcações
 * <iT>/<fT>, <iN>/<fN> e <iI>/<fI> definem título, negrito e itálico, e as linhas
 * <@CorteTotal> e <@QRCodeBilheteEmbarque> acionam o corte do papel e a impressão do QRCode.
 */
public class BilheteEmbarque {

	/**
	 * One piece of a template line, together with the style that was found from its opening
	 * marker.
	 */
	final class TextPart {
		public String texto;
		public TipoImpressao tipoImpressao;
		public TextPart(String texto) {
			this.texto = texto;
		}
	}

	private final String arquivoRecibo;
	private BematechMP4200TH driver;

	public String porta;

	private String _Logo;

	/**
	 * Pacote da impressora de Bilhete de Embarque.
	 * @param basePathArquivoRecibo - String com o caminho completo de onde o arquivo BEParam.info deve estar
	 * @param pCupom - Driver da impressora Bematech
	 */
	public BilheteEmbarque(String basePathArquivoRecibo, BematechMP4200TH pCupom) {
		arquivoRecibo = Util.PathCombine(basePathArquivoRecibo, "BEParam.info");
		driver = pCupom;
	}

	/**
	 * Imprime um Bilhete de Embarque
	 * @param CodigoConcessionaria - O código da Concessionária
	 * @param CodigoTerminal - O código do Terminal
	 * @param OrgaoRegulador - Órgão regulador
	 * @param CodigoEmpresa - O código utilizado na identificação da empresa na concessionária
	 * @param CodigoOrigem - String com o código de Origem do bilhete de embarque
	 * @param NomeOrigem - Nome da cidade (Origem) que o Passageiro escolheu para embarcar.
	 * @param CodigoDestino - O Código de Destino do Bilhete de Embarque
	 * @param NomeDestino - Nome da cidade (Destino) 
	 * @param CodigoLinha - Número da Linha do Bilhete de Embarque
	 * @param NomeLinha - Nome da Linha do Bilhete de Embarque
	 * @param NomePassageiro - Nome do Passageiro
	 * @param CpfPassageiroFormatado - CPF do Passageiro formatado
	 * @param DataNascimento - Data de Nascimento do Passageiro
	 * @param RgPassageiroFormatado - RG do Passageiro formatado
	 * @param DataHoraViagem - DataHora da Viagem / Embarque
	 * @param NumeroBilhetePassagem - Número do Bilhete de Passagem
	 * @param NumeroBilheteEmbarque - Número do Bilhete de Embarque
	 * @param ValorBilheteEmbarque - Valor do Bilhete de Embarque
	 * @param DistanciaPercurso - distância do percurso
	 * @param IndicativoReimpressao - 1 para bilhete de embarque reimpresso
	 * @param NomeAbreviadoTarifa - nome abreviado da tarifa
	 * @return Caso algum erro seja encontrado a função retorna false.
	 */
	public boolean PrintBilheteEmbarque(String CodigoConcessionaria, String CodigoTerminal, String OrgaoRegulador, String CodigoEmpresa,
			String CodigoOrigem, String NomeOrigem, String CodigoDestino, String NomeDestino, 
			String CodigoLinha, String NomeLinha, String NomePassageiro, String CpfPassageiroFormatado, 
			Calendar DataNascimento, String RgPassageiroFormatado, Calendar DataHoraViagem, String NumeroBilhetePassagem, 
			String NumeroBilheteEmbarque, double ValorBilheteEmbarque, String DistanciaPercurso, int IndicativoReimpressao, 
			String NomeAbreviadoTarifa) 
	{
		try {
			String[] linhas = ObtemLinhasImpressao(CodigoConcessionaria, CodigoTerminal, OrgaoRegulador, CodigoEmpresa,
					CodigoOrigem, NomeOrigem, CodigoDestino, NomeDestino,
					CodigoLinha, NomeLinha, NomePassageiro, CpfPassageiroFormatado, 
					DataNascimento, RgPassageiroFormatado, DataHoraViagem, NumeroBilhetePassagem, 
					NumeroBilheteEmbarque, ValorBilheteEmbarque, DistanciaPercurso, IndicativoReimpressao, 
					NomeAbreviadoTarifa);

			// The port is closed first, so a port left open by an earlier run does not block this
			// one. The result of close is not checked.
			driver.fechaPorta();
			if (!driver.iniciaPorta(porta).sucesso)
				return false;

			// ObtemLinhasImpressao leaves _Logo null when reading the template failed, so the
			// exception takes the catch path.
			if (_Logo.toUpperCase().startsWith("LOGO=")) 
				TrataLogoConcessionaria(_Logo);

			EfetuaImpressao(linhas, NumeroBilheteEmbarque);
			driver.fechaPorta();
			return true;
		}
		catch (Exception e) {
			driver.fechaPorta();
			return false;
		}
	}

	/**
	 * Builds the same lines and QRCode text without touching the printer, so another device can
	 * print them.
	 */
	public Retorno_BE_ECF PrintBilheteEmbarqueECF(String CodigoConcessionaria, String CodigoTerminal, String OrgaoRegulador, String CodigoEmpresa,
			String CodigoOrigem, String NomeOrigem, String CodigoDestino, String NomeDestino, 
			String CodigoLinha, String NomeLinha, String NomePassageiro, String CpfPassageiroFormatado, 
			Calendar DataNascimento, String RgPassageiroFormatado, Calendar DataHoraViagem, String NumeroBilhetePassagem, 
			String NumeroBilheteEmbarque, double ValorBilheteEmbarque, String DistanciaPercurso, int IndicativoReimpressao, 
			String NomeAbreviadoTarifa) 
	{
		String[] linhas = ObtemLinhasImpressao(CodigoConcessionaria, CodigoTerminal, OrgaoRegulador, CodigoEmpresa,
				CodigoOrigem, NomeOrigem, CodigoDestino, NomeDestino,
				CodigoLinha, NomeLinha, NomePassageiro, CpfPassageiroFormatado, 
				DataNascimento, RgPassageiroFormatado, DataHoraViagem, NumeroBilhetePassagem, 
				NumeroBilheteEmbarque, ValorBilheteEmbarque, DistanciaPercurso, IndicativoReimpressao, 
				NomeAbreviadoTarifa);

		Retorno_BE_ECF ret = new Retorno_BE_ECF();
		ret.LinhasImpressao = linhas;
		ret.QRCodeImpressao = MontaTextoQRCode(NumeroBilheteEmbarque);

		return ret;
	}


	private void EfetuaImpressao(String[] linhas, String NumeroBilheteEmbarque) {
		if (linhas == null || linhas.length == 0) 
			return;

		String buffer = null;

		ArrayList<TextPart> partes = new ArrayList<TextPart>();
		for (int i = 0; i < linhas.length; i++) {
			buffer = linhas[i];

			partes.clear();
			// LOGO= lines only choose the bitmap and are never printed as text.
			if (!buffer.toUpperCase().startsWith("LOGO=")) {

				// After splitting on the markers, each piece keeps leftovers such as "iT>" from
				// the marker that opened it. Those leftovers are used to pick the style and are
				// then removed.
				String[] linhaQ = Util.multiSplit(buffer, "<iT><fT><iN><fN><iI><fI>");

				for (int j = 0; j < linhaQ.length; j++) {
					if (linhaQ[j] != null && linhaQ[j].length() > 0) {
						TextPart tp = new TextPart(linhaQ[j]);

						if(tp.texto.indexOf("iT>") >= 0)
							tp.tipoImpressao = TipoImpressao.Titulo;
						else if(tp.texto.indexOf("iN>") >= 0)
							tp.tipoImpressao = TipoImpressao.Negrito;
						else if(tp.texto.indexOf("iI>") >= 0)
							tp.tipoImpressao = TipoImpressao.Italico;
						else
							tp.tipoImpressao = TipoImpressao.Normal;

						tp.texto = tp.texto.replaceAll("iT>", "");
						tp.texto = tp.texto.replaceAll("iN>", "");
						tp.texto = tp.texto.replaceAll("iI>", "");
						tp.texto = tp.texto.replaceAll("fT>", "");
						tp.texto = tp.texto.replaceAll("fN>", "");
						tp.texto = tp.texto.replaceAll("fI>", "");

						if (tp.texto.length() > 0) {
							partes.add(tp);
						}
					}
				}
				if (partes.size() > 0)
					for (int j = 0; j < partes.size(); j++) {
						TextPart parte = partes.get(j);
						// Control lines like <@CorteTotal> still produce parts, so they are tested
						// inside the parts loop. Each part of such a line repeats the action.
						if (buffer.equals(Util.tagCorteTotal) || buffer.equals(Util.tagCorteParcial)) {
							driver.cortaPapel(buffer.equals(Util.tagCorteTotal));
						} 
						else if (buffer.equals(Util.tagQRCodeBilheteEmbarque)) {
							GeraQRCodeBilheteEmbarque(NumeroBilheteEmbarque);
						}
						else if (parte.tipoImpressao == TipoImpressao.Normal) {
							driver.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido,
									false, false, false, false, false);
						} 
						else if (parte.tipoImpressao == TipoImpressao.Titulo) {
							driver.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido,
									false, false, true, true, false);
						} 
						else if (parte.tipoImpressao == TipoImpressao.Negrito) {
							driver.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido,
									false, false, false, true, false);
						} 
						else if (parte.tipoImpressao == TipoImpressao.Italico) {
							driver.imprimeTextoFormatado(parte.texto, TipoFonte.Comprimido,
									true, false, false, false, false);
						}
					}
				else {
					if (buffer.equals(Util.tagCorteTotal) || buffer.equals(Util.tagCorteParcial)) {
						driver.cortaPapel(buffer.equals(Util.tagCorteTotal));
					} else {
						driver.imprimeTextoFormatado(buffer, TipoFonte.Comprimido, false, false, false, false, false);
					}
				}
				// A cut line gets no trailing line feed; every other line ends with an empty
				// formatted print that only adds CR LF.
				if (buffer.equals(Util.tagCorteTotal) || buffer.equals(Util.tagCorteParcial)) 
					continue;					    
				driver.imprimeTextoFormatado("", TipoFonte.Comprimido, false, false, false, false, true);
			}
		}
	}


	private boolean GeraQRCodeBilheteEmbarque(String Valor) {
		try {
			int errorCorrectionLevel = 1;
			int moduleSize = 8;
			int codeType = 0;
			int QRCodeVersion = 4;
			int encodingModes = 1;

			// The QRCode is printed centred, then left alignment is restored so the text that
			// follows is not centred.
			TrataAlinhamento(true);
			String QRCodeTratado = MontaTextoQRCode(Valor);
			StatusBase ret = driver.ImprimeQRCode(errorCorrectionLevel, moduleSize, codeType, QRCodeVersion, encodingModes,
					QRCodeTratado);
			TrataAlinhamento(false);
			return ret.sucesso;
		} catch (Exception e) {
			return false;
		}
	}


	private void TrataAlinhamento(boolean center) {
		// ESC a n: alinhamento (1 = centralizado, 0 = à esquerda)
		if (center) {
			String comando = new String(new byte[]{0x1b, 0x61, 0x01});
			driver.ComandoTX(comando, comando.length());
		} else {
			String comando = new String(new byte[]{0x1b, 0x61, 0x00});
			driver.ComandoTX(comando, comando.length());
		}
	}


	private void TrataLogoConcessionaria(String logoInfo) throws URISyntaxException {
		if ("0".equals(logoInfo.substring("LOGO=".length()))) 
			return;
		// For example, "LOGO=12" gives the file "55512.bmp".
		String codigoImagem = logoInfo.substring("LOGO=".length());
		codigoImagem = "555" + codigoImagem;
		String arquivoImagem = codigoImagem + ".bmp";

		ClassLoader classLoader = Impressao.class.getClassLoader();
		// The bitmap is looked for in the classpath root folder (the temporary folder when there
		// is none, as in a jar). It is extracted from resources only when no such file exists, so
		// a file already on disk wins over the resource.
		URL raiz = classLoader.getResource("");
		File classpathRoot = raiz != null ? new File(raiz.toURI()) : new File(System.getProperty("java.io.tmpdir"));
		String path = Util.PathCombine(classpathRoot.getPath(), arquivoImagem);
		File f = new File(path);

		if (!(f.exists() && !f.isDirectory())) {
			try {
				extraiArquivoRecurso(arquivoImagem, path);
			} catch (IOException e) {
				// If the extraction fails, the logo is skipped silently and the ticket is printed
				// without it.
				return;
			}
		}

		driver.imprimeBitmap(path, ModoImpressaoImagem.Retrato);
	}

	private void extraiArquivoRecurso(String resourceName, String destFile) throws IOException{
		URL resourceUrl = getClass().getClassLoader().getResource(resourceName);

		byte[] buffer = new byte[4096];
		int byteCount = 0;

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try{
			inputStream = resourceUrl.openStream();
			outputStream = new FileOutputStream(destFile);

			// read returns -1 at the end of the stream, and 0-byte reads are written harmlessly.
			while((byteCount = inputStream.read(buffer)) >= 0){
				outputStream.write(buffer, 0, byteCount);
			}

		}finally{

			if(inputStream != null){
				inputStream.close();
			}

			if(outputStream != null){
				outputStream.flush();
				outputStream.close();
			}
		}
	}

	private String MontaTextoQRCode(String NumeroBilheteEmbarque) {
		return NumeroBilheteEmbarque;
	}

	private String[] ObtemLinhasImpressao(String CodigoConcessionaria, String CodigoTerminal, String OrgaoRegulador, String CodigoEmpresa,
			String CodigoOrigem, String NomeOrigem, String CodigoDestino, String NomeDestino,
			String CodigoLinha, String NomeLinha, String NomePassageiro, String CpfPassageiroFormatado, 
			Calendar DataNascimento, String RgPassageiroFormatado, Calendar DataHoraViagem, String NumeroBilhetePassagem, 
			String NumeroBilheteEmbarque, double ValorBilheteEmbarque, String DistanciaPercurso, int IndicativoReimpressao, 
			String NomeAbreviadoTarifa) 
	{
		try {
			// Obtem Recibo Genérico

			String sRecibo = Util.obtemRecibo(arquivoRecibo,"");
			String reciboBkp = sRecibo;

			// Tenta obter texto para Concessionária
			String nomeTag = "CONCESSIONARIA=" + CodigoConcessionaria;
			sRecibo = Util.obtemTextoRecibo(sRecibo, nomeTag);
			if (sRecibo == null) 
				sRecibo = reciboBkp;

			//Obtem Terminal Específico
			reciboBkp = sRecibo;
			String tagTerminal = "TERMINAL=" + CodigoTerminal;
			sRecibo = Util.obtemTextoRecibo(sRecibo, tagTerminal);
			if (sRecibo == null) {
				sRecibo = reciboBkp;
				// Se não tiver, tenta obter algum que sirva para qualquer terminal
				tagTerminal = "TERMINAL=*";
				sRecibo = Util.obtemTextoRecibo(sRecibo, tagTerminal);
				if (sRecibo == null) {
					sRecibo = reciboBkp;
				}
			}
			sRecibo = TrataSubstituicoesGerais(sRecibo, CodigoConcessionaria, CodigoTerminal, OrgaoRegulador, CodigoEmpresa,
					CodigoOrigem, NomeOrigem, CodigoDestino, NomeDestino, CodigoLinha, NomeLinha, NomePassageiro, 
					CpfPassageiroFormatado, DataNascimento, RgPassageiroFormatado, DataHoraViagem, NumeroBilhetePassagem, 
					NumeroBilheteEmbarque, ValorBilheteEmbarque, DistanciaPercurso, IndicativoReimpressao, 
					NomeAbreviadoTarifa);
			String[] linhas = sRecibo.split("\\r?\\n");

			// Obtem versão dos recibos
			int iVersao = linhas[1].indexOf("VERSAO=");
			String versaoRecibo = linhas[1].substring(iVersao + "VERSAO=".length());
			sRecibo = SubstituiTagsGenericas(sRecibo, versaoRecibo);

			// Obtem recibo genérico pra venda
			String logoGenerico = linhas[0];

			String bkpRecibo = sRecibo;
			// Tenta obter texto para o órgão regulador e a empresa
			String tagVenda = "VENDA_" + OrgaoRegulador + "_" + CodigoEmpresa;
			sRecibo = Util.obtemTextoRecibo(bkpRecibo, tagVenda);
			if (sRecibo == null) {
				// Tenta pegar algum específico para a Empresa, em qualquer órgão regulador
				tagVenda = "VENDA_*_" + CodigoEmpresa;
				sRecibo = Util.obtemTextoRecibo(bkpRecibo, tagVenda);
			}
			if (sRecibo == null) {
				// Tenta pegar algum específico para o órgão regulador
				tagVenda = "VENDA_" + OrgaoRegulador;
				sRecibo = Util.obtemTextoRecibo(bkpRecibo, tagVenda);
			}

			if (sRecibo == null) {
				// Tenta pegar o genérico
				tagVenda = "VENDA_*";
				sRecibo = Util.obtemTextoRecibo(bkpRecibo, tagVenda);
			}

			linhas = sRecibo.split("\\r?\\n");
			if (linhas[0].toUpperCase().startsWith("LOGO=")) {
				_Logo = linhas[0];
			}
			else {
				_Logo = logoGenerico;
			}
			return linhas;
		}
		catch (Exception e) {
			_Logo = null;
			return new String[0];
		}
	}

	private String TrataSubstituicoesGerais(String sRecibo, String CodigoConcessionaria, String CodigoTerminal, String OrgaoRegulador, 
			String CodigoEmpresa, String CodigoOrigem, String NomeOrigem, String CodigoDestino, 
			String NomeDestino, String CodigoLinha, String NomeLinha, String NomePassageiro, 
			String CpfPassageiroFormatado, Calendar DataNascimento, String RgPassageiroFormatado, Calendar DataHoraViagem,
			String NumeroBilhetePassagem, String NumeroBilheteEmbarque, double ValorBilheteEmbarque, String DistanciaPercurso,
			int IndicativoReimpressao, String NomeAbreviadoTarifa) 
	{
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat dtf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

		Date date = new Date();
		NumberFormat nf = new DecimalFormat("#,##0.00");

		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("[@CodigoConcessionaria]", CodigoConcessionaria);
		ht.put("[@CodigoTerminal]", CodigoTerminal);
		ht.put("[@OrgaoRegulador]", OrgaoRegulador);
		ht.put("[@CodigoEmpresa]", CodigoEmpresa);
		ht.put("[@CodigoOrigem]", CodigoOrigem);
		ht.put("[@NomeOrigem]", NomeOrigem);
		ht.put("[@CodigoDestino]", CodigoDestino);
		ht.put("[@NomeDestino]", NomeDestino);
		ht.put("[@CodigoLinha]", CodigoLinha);
		ht.put("[@NomeLinha]", NomeLinha);
		ht.put("[@NomePassageiro]", NomePassageiro);
		ht.put("[@CpfPassageiroFormatado]", CpfPassageiroFormatado);
		// A date not later than Util.dataBase is treated as empty and printed blank. A null
		// DataNascimento throws here.
		if (DataNascimento.compareTo(Util.dataBase) > 0) 
			ht.put("[@DataNascimento]", df.format(DataNascimento.getTime()));
		else 
			ht.put("[@DataNascimento]", "");
		ht.put("[@RgPassageiroFormatado]", RgPassageiroFormatado);
		if (DataHoraViagem != null && DataHoraViagem.compareTo(Util.dataBase) > 0) { 
			ht.put("[@DataHoraViagem]", dtf.format(DataHoraViagem.getTime()));
		} 
		else {
			ht.put("[@DataHoraViagem]", "");
		}
		ht.put("[@NumeroBilhetePassagem]", NumeroBilhetePassagem);
		ht.put("[@NumeroBilheteEmbarque]", NumeroBilheteEmbarque);
		// For example, 1234.5 is written as "1,234.50" under the default locale separators.
		ht.put("[@ValorBilheteEmbarque]", nf.format(ValorBilheteEmbarque));
		ht.put("[@DistanciaPercurso]", DistanciaPercurso);
		// Only the value 1 marks a reprint; any other value leaves the tag blank.
		ht.put("[@IndicativoReimpressao]", IndicativoReimpressao == 1 ? "** Reimpressão **" : "");
		ht.put("[@Documento]", Util.montaNumeroDocumento(CpfPassageiroFormatado, RgPassageiroFormatado));
		ht.put("[@HOJE]", df.format(date));
		ht.put("[@HOJE_H]", dtf.format(date));
		ht.put("[@NomeAbreviadoTarifa]", NomeAbreviadoTarifa);

		return Util.trataSubstituicoesTags(sRecibo, ht);
	}

	// Substitui as tags genéricas (versão do driver e versão do recibo)
	private String SubstituiTagsGenericas(String sRecibo, String versaoRecibo) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("[@VersaoDriver]", Util.driverVersion);
		ht.put("[@VersaoRecibo]", versaoRecibo);

		return Util.trataSubstituicoesTags(sRecibo, ht);
	}
}
