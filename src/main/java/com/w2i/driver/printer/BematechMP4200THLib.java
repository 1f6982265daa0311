package com.w2i.driver.printer;

import com.sun.jna.Library;

/**
 * JNA binding: each method name must match an exported function of mp2032, and Java ints and
 * Strings are mapped to native int and char pointers.
 */
interface BematechMP4200THLib extends Library {

	/**
	 * Configura o modelo da impressora a ser utilizada
	 * @param modeloImpressora - Código do modelo da impressora
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int ConfiguraModeloImpressora(int modeloImpressora);

	/**
	 * Inicializar a porta COM desejada
	 * @param porta - String com a porta COM desejada
	 * @return Caso a abertura da porta seja bem sucedida, retorna o handle da porta COM,
	 * 		   caso contrário será retornado o valor 0
	 * */
	public int IniciaPorta(String porta);

	/**
	 * Finalizar porta de comunicação COM
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int FechaPorta();

	/**
	 * Efetuar o corte do papel
	 * @param modo - 1 Corte total,
	 * 				 0 Corte parcial
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int AcionaGuilhotina(int modo);

	/**
	 * Imprimir texto simples
	 * @param texto - A string a ser impressa
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int BematechTX(String texto);

	/**
	 * Imprimir texto formatado
	 * @param texto - O texto a ser impresso
	 * @param tipoLetra - Tipo de fonte
	 * @param italicos - 0 Italicos desativado,
			 1 Italicos ativado
	 * @param sublinhado - 0 Sublinhado desativado,
			   1 Sublinhado ativado
	 * @param expandido - 0 Expandido desativado,
          	    1 Expandido ativado
	 * @param enfati - 0 Enfatizado desativado
           1 Enfatizado ativado
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int FormataTX(String texto, int tipoLetra, int italicos, int sublinhado, int expandido, int enfati);

	/**
	 * Imprimir Bitmap (Imagem)
	 * @param bmp - Nome do arquivo Bitmap (bmp)
	 * @param modo - Modo de impressão da imagem
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int ImprimeBitmap(String bmp, int modo);

	/***
	 * 
	 * @param errorCorrectionLevel - Nível de correção de erro
	 * @param moduleSize - Tamanho do módulo
	 * @param codeType - Tipo do código
	 * @param QRCodeVersion - versão do QRCODE suportada pela impressora
	 * @param encodingModes - Modo de codificação
	 * @param codeQr - Dado a ser impresso
	 * @return Retorna 1 em caso de sucesso ou 0 em caso de falha
	 */
	public int ImprimeCodigoQRCODE(int errorCorrectionLevel, int moduleSize, int codeType, int QRCodeVersion, 
			int encodingModes, String codeQr);

	/**
	 * Sends raw bytes, such as ESC sequences, straight to the printer. BufTrans carries the data
	 * and TamBufTrans the number of bytes to send.
	 */
	public int ComandoTX(String BufTrans, int TamBufTrans);
}
