package com.w2i.driver.printer;

import com.sun.jna.Native;

/**
 * Wrapper over the native mp2032 library loaded through JNA. Each call opens a new StatusBase,
 * calls the library and turns a return of zero or less into failure.
 */
class BematechMP4200TH {

	BematechMP4200THLib BematechLib = null;

	
	/**
	 * Inicia o driver do cupom fiscal
	 * mp2032.dll
	 * Precisa que o caminho do mp2032 esteja acessível para carregamento da biblioteca nativa
	 */
	public BematechMP4200TH() {
		// The bare name lets JNA look the library up on the system library path instead of at a
		// fixed file.
		BematechLib = Native.loadLibrary("mp2032", BematechMP4200THLib.class);
	}

	/**
	 * Inicia o driver do cupom fiscal
	 * @param pathToMp2032 - caminho do mp2032
	 */
	public BematechMP4200TH(String pathToMp2032) {
		// With an explicit folder the file name "mp2032.dll" is used in full, so this constructor
		// only finds the Windows library.
		BematechLib = Native.loadLibrary(Util.PathCombine(pathToMp2032, "mp2032.dll"), BematechMP4200THLib.class);
	}

	/**
	 * Iniciar porta de comunicacao
	 * @param porta - Porta COM do dispositivo
	 * @return StatusBase
	 */
	public StatusBase iniciaPorta(String porta) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		// Configura modelo da impressora
		BematechLib.ConfiguraModeloImpressora(7);

		// 0 - Falha
		// X - Handle
		if ((retorno = BematechLib.IniciaPorta(porta)) <= 0) {
			status.sucesso = false;
			status.descricao = "Não foi possível iniciar comunicação na porta COM informada " + porta;
		}

		status.retorno = retorno;

		return status;
	}

	/**
	 * Finaliza a porta de comunicacao COM
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase fechaPorta() {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		// 0 - Falha
		// X - Inteiro
		if ((retorno = BematechLib.FechaPorta()) <= 0) {
			status.sucesso = false;
			status.descricao = "Erro ao tentar fechar porta COM informada";
		}

		status.retorno = retorno;

		return status;
	}

	/**
	 * Imprimir texto simples
	 * @param texto - A string a ser impressa
	 * @param quebraLinha - Valor que define se é necessário salto de linha
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase imprimeTextoSimples(String texto, boolean quebraLinha) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		if(quebraLinha) {
			// Appends CR LF (13, 10), so with quebraLinha the printer advances one line after the
			// text.
			texto += "\r\n";
		}

		//Retorno: 0 - Falha
		//		   X - Inteiro
		if ((retorno = BematechLib.BematechTX(texto)) <= 0){
			status.sucesso = false;
			status.descricao = "Erro ao imprimir texto simples. [ret=" + retorno + "]";
		}

		status.retorno = retorno;

		return status;
	}

	/**
	 * Efetua o corte do papel (total ou parcial)
	 * @param corteTotal - Define se efetua o corte total do papel
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase cortaPapel(boolean corteTotal) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		// Retorno: 0 = Falha
		//		    X = Inteiro
		if((retorno = BematechLib.AcionaGuilhotina(corteTotal ? 1 : 0)) <= 0) {
			status.sucesso = false;
			status.descricao = "Erro ao acionar o corte de papel. [ret=" + retorno + "]";
		}

		status.retorno = retorno;

		return status;
	}

	/**
	 * Imprimir texto formatado de acordo com os parâmetros recebidos
	 * @param texto - Texto a ser impresso
	 * @param tipoFonte - Parâmetro que define o tipo de fonte que será utilizado
	 * @param italic - Itálico
	 * @param sublin - Sublinhado
	 * @param expand - Expandido
	 * @param enfat - Enfatizado
	 * @param quebraLinha - Efetua quebra de linha ao final do texto
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase imprimeTextoFormatado(String texto, TipoFonte tipoFonte, boolean italic,
			boolean sublin, boolean expand, boolean enfat, boolean quebraLinha) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		if(quebraLinha) {
			texto += "\r\n";
		}

		//Retorno: 0 - Falha
		//         X - Inteiro
		if ((retorno = BematechLib.FormataTX(texto, tipoFonte.getValue(), italic ? 1 : 0, sublin ? 1 : 0,
				expand ? 1 : 0, enfat ? 1 : 0)) <= 0) {
			status.sucesso = false;
			status.descricao = "Erro ao imprimir texto formatado. [ret=" + retorno + "]";
		}

		status.retorno = retorno;

		return status;

	}

	/**
	 * Imprimir imagem (bitmap)
	 * @param pathBitmap - Caminho do arquivo bitmap
	 * @param orientacao - Definicao de como a imagem será impressa
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase imprimeBitmap(String pathBitmap, ModoImpressaoImagem orientacao) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		//Retorno: 0 - Falha
		//		   X - Inteiro
		if ((retorno = BematechLib.ImprimeBitmap(pathBitmap, orientacao.getValue())) <= 0) {
			status.sucesso = false;
			status.descricao = "Erro ao acionar o corte de papel. [ret=" + retorno + "]";
		}

		status.retorno = retorno;

		return status;

	}

	/***
	 * 
	 * @param errorCorrectionLevel - Nível de correção de erro
	 * @param moduleSize - Tamanho do módulo
	 * @param codeType - Tipo do código
	 * @param QRCodeVersion - versao do QRCODE suportada pela impressora
	 * @param encodingModes - Modo de codificacao
	 * @param codeQr - Dado a ser impresso
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase ImprimeQRCode(int errorCorrectionLevel, int moduleSize, int codeType, int QRCodeVersion,
			int encodingModes, String codeQr) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		if ((retorno = BematechLib.ImprimeCodigoQRCODE(errorCorrectionLevel, moduleSize, codeType, QRCodeVersion, encodingModes, codeQr)) <= 0) {
			status.sucesso = false;
			status.descricao = "Erro ao imprimir QRCode. [ret=" + retorno + "]";
		}

		status.retorno = retorno;

		return status;
	}

	/**
	 * Envia um comando direto para a impressora
	 * @param BufTrans - Comando a ser transmitido
	 * @param TamBufTrans - Tamanho do buffer trasmitido
	 * @return Retorna sucesso ou falha
	 */
	public StatusBase ComandoTX(String BufTrans, int TamBufTrans) {
		int retorno = 0;
		StatusBase status = new StatusBase(true);

		// The length is passed separately from the string, so callers must send the count they
		// want transmitted, as TrataAlinhamento does with comando.length().
		if ((retorno = BematechLib.ComandoTX(BufTrans,TamBufTrans)) <= 0) {
			status.sucesso = false;
			status.descricao = "Erro ao ComandoTX. [ret=" + retorno + "]";
		}

		status.retorno = retorno;

		return status;
	}


}
