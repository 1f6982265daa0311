/*
 * Segment styles chosen by imprimeRecibo from inline markers; Normal applies when no marker
 * matches.
 */
package com.w2i.driver.printer;

enum TipoImpressao
{
	Normal,
	Titulo,
	Negrito,
	Italico
}
