/*
 * Stand-in for the Bematech MP-4200 TH printer and its driver mp2032 (a device, which is not
 * rebuilt). It exports the functions that BematechMP4200THLib declares and treats the port
 * given to IniciaPorta as a file to append to, as a printer's device file would be: text and
 * commands are written as given, a cut, a bitmap and a QR code each as one line.
 */
#include <stdio.h>
#include <string.h>

static FILE *porta = NULL;

static int escreve(const char *dados, size_t tamanho)
{
	if (porta == NULL)
		return 0;
	fwrite(dados, 1, tamanho, porta);
	fflush(porta);
	return 1;
}

static int escreveLinha(const char *nome, const char *valor)
{
	if (porta == NULL)
		return 0;
	fprintf(porta, "[%s %s]\r\n", nome, valor);
	fflush(porta);
	return 1;
}

int ConfiguraModeloImpressora(int modeloImpressora)
{
	return 1;
}

int IniciaPorta(const char *nomePorta)
{
	porta = fopen(nomePorta, "ab");
	return porta != NULL ? 1 : 0;
}

int FechaPorta(void)
{
	if (porta == NULL)
		return 0;
	fclose(porta);
	porta = NULL;
	return 1;
}

int AcionaGuilhotina(int modo)
{
	return escreveLinha("corte", modo == 1 ? "total" : "parcial");
}

int BematechTX(const char *texto)
{
	return escreve(texto, strlen(texto));
}

int FormataTX(const char *texto, int tipoLetra, int italicos, int sublinhado, int expandido, int enfati)
{
	return escreve(texto, strlen(texto));
}

int ImprimeBitmap(const char *bmp, int modo)
{
	FILE *arquivo;

	if (porta == NULL || (arquivo = fopen(bmp, "rb")) == NULL)
		return 0;
	fclose(arquivo);
	return escreveLinha("bitmap", bmp);
}

int ImprimeCodigoQRCODE(int errorCorrectionLevel, int moduleSize, int codeType, int QRCodeVersion,
		int encodingModes, const char *codeQr)
{
	return escreveLinha("qrcode", codeQr);
}

int ComandoTX(const char *BufTrans, int TamBufTrans)
{
	return escreve(BufTrans, (size_t) TamBufTrans);
}
