package com.w2i.driver.printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
Esta classe encerra as funcionalidades úteis utilizadas por todas as outras
classes do pacote com.w2i.driver.printer
*/
class Util
{
	/**
	Define uma literal contendo o padrão para uso nos recibos
	com uma tag de substituição para o corte total
	*/
	public static final String tagCorteTotal = "<@CorteTotal>";

	/**
	Define uma literal contendo o padrão para uso nos recibos
	com uma tag de substituição para o corte parcial
	*/
	public static final String tagCorteParcial = "<@CorteParcial>";

	/**
	Define uma literal contendo o padrão para uso nos recibos
	com uma tag de substituição que representa o quadro "código de barras"
	do bilhete de embarque (deve ser utilizado apenas com impressoras
	qrcode)
	*/
	public static final String tagQRCodeBilheteEmbarque = "<@QRCodeBilheteEmbarque>";

	/**
	Valor EMPTY para literal é definido
	*/
	public static final String EMPTY = "";

	/**
	Define uma constante contendo a versão deste driver de impressão
	*/
	public static final String driverVersion = "3.0.0";



	/**
	Define uma constante utilizada para criptografar buffers de impressão
	*/
	private static final byte variant = 1;

	/**
	Combina duas strings (paths) tornando-as um caminho absoluto
	@param rootPath Representa a raiz onde o caminho relativo será concatenado
	@param concatPath Representa o caminho relativo
	@return Retorna uma string com o caminho combinado
	*/
	public static String PathCombine(String rootPath, String concatPath)
	{
		// The relative path is resolved against rootPath by File. getPath returns the joined path
		// without resolving it against the working directory.
		File root = new File (rootPath);
		File concat = new File(root, concatPath);
		return concat.getPath();
	}

	/**
	Define um objeto Calendar representado o menor valor possível
	em seu padrão
	*/
	public static Calendar dataBase = null;

	/**
	Static ctor
	*/
	static
	{
		dataBase = Calendar.getInstance();
		dataBase.set(1900, 1, 1);
	}



	/**
	Carrega o recibo definido pela passagem através de uma string, ajustando-o de modo
	que os padrões das tags [] não sejam afetados até que seja trocado por dados do bilhete
	@throws IOException Exceção lançada em caso de problema de I/O
	@return Retorna uma string contendo o recibo carregado do arquivo.
	*/
	public static String obtemRecibo(String arquivoRecibo, String nomeEstipulante) throws IOException
	{
		// This overload always decodes the file contents.
		return Util.obtemRecibo(arquivoRecibo, nomeEstipulante, true);
	}

	/**
	Carrega o recibo definido pela passagem através de uma string, ajustando-o de modo
	que os padrões das tags [] não sejam afetados até que seja trocado por dados do bilhete
	@throws IOException Exceção lançada em caso de problema de I/O
	@return Retorna uma string contendo o recibo carregado (decodificado) do arquivo.
	*/
	public static String obtemRecibo(String arquivoRecibo, String nomeEstipulante, boolean decodificado)
		 throws IOException, FileNotFoundException
	{
		ByteArrayOutputStream conteudo = new ByteArrayOutputStream();

		FileInputStream inputStream = null;

		try
		{
			byte[] buffer = new byte[4096];
			inputStream = new FileInputStream(arquivoRecibo);

			int lidos;
			while ((lidos = inputStream.read(buffer)) != -1)
			{
				conteudo.write(buffer, 0, lidos);
			}
		}
		finally
		{
			// Closing in finally releases the file handle even when read throws.
			if (inputStream != null)
			{
				inputStream.close();
			}
		}

		//Verifica se o recibo deve ser decodificado
		if (decodificado)
		{
			return decode(conteudo.toString());
		}

		return conteudo.toString();
	}

	/**
	Recebe o recibo e a tag que deve ser obtida.
	@param recibo Representa o recibo a ser utilizado para estrair a região definida pela tag
	@param nomeTag Representa o nome da tag da região
	@return Recorta o texto da região especificada
	*/
	public static String obtemTextoRecibo(String recibo, String nomeTag)
	{
		//Define um objeto que representa a tag inicial e final a serem procuradas
		String tagAbre = "[" + nomeTag + "]";
		String tagFecha = "[/" + nomeTag + "]";

		//Verifica quais as posições das tags
		int inicio = recibo.indexOf(tagAbre);
		int fim = recibo.indexOf(tagFecha);

		// Returns null when either tag is absent.
		if (inicio < 0 || fim < 0)
		{
			return null;
		}

		//Ajusta o início para o início do texto
		inicio += (tagAbre.length() + 2);

		return recibo.substring(inicio, fim);
	}

	/**
	Cria uma tabela hash com as tags e seus respectivos valores a serem substituídos
	no recibo.
	@param nomePassageiro Representa o nome do passageiro
	@param cpfPassageiroFormatado Representa o CPF formatado do passageiro
	@param dataNascimento Representa a data de nascimento do passageiro
	@param rgPassageiroFormatado Representa o RG formatado do passageiro
	@param sexoPassageiro Representa o sexo do passageiro
	@param telefonePassageiro Representa o telefone do passageiro
	@param numeroBilhete Representa o número do bilhete do passageiro
	@param valorDoSeguro Representa o valor do seguro do passageiro
	@param dataInicioVigencia Representa a data de início da vigência da apólice
	@param dataFimVigencia Representa a data de fim de vigência da apólice
	@param nomeEstipulante Representa o nome do estipulante vendedor
	@param cnpjFormatadoEstipulante Representa o CNPJ formatado do estipulante vendedor
	@param enderecoCompletoEstipulante Representa o endereço do estipulante vendedor
	@param numeroCertificado Representa o número do certificado
	@param serie Representa o da apólice correspondente
	@param percurso Representa o percurso da passagem + número da passagem separados por *
	@param codigoSeguradora Representa o código da seguradora do objeto
	@param indicativoReimpressao Representa o indicativo de reimpressão da passagem
	@param numeroDaSorte Representa o número da sorte do bilhete
	@param codigoEmpresa Representa o código da empresa vendedora
	@param codigoEmpresaGrupo Representa o código da empresa vendedora
	@return Retorna uma hash table contendo as substituições de tags de um recibo por seus respectivos valores
	*/
	public static Hashtable<String, String> criaArray(String nomePassageiro, String cpfPassageiroFormatado,
		Calendar dataNascimento, String rgPassageiroFormatado, String sexoPassageiro,
		String telefonePassageiro, Calendar dataHoraViagem, String numeroBilhete, double valorDoSeguro,
		Calendar dataInicioVigencia, Calendar dataFimVigencia, String nomeEstipulante,
		String cnpjFormatadoEstipulante, String enderecoCompletoEstipulante, String numeroCertificado,
		String serie, String percurso, String codigoSeguradora, int indicativoReimpressao, String numeroDaSorte,
		String codigoEmpresa, String codigoEmpresaGrupo)
	{
		//Cria formatadores de datas e tipografia
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfh = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		NumberFormat nf = new DecimalFormat("#,##0.00");

		Hashtable<String, String> ht = new Hashtable<String, String>();

		// A Hashtable rejects null values with a NullPointerException. Every argument stored here
		// without a null check must therefore be non-null.
		ht.put("[@NomePassageiro]", nomePassageiro);
		ht.put("[@CpfPassageiroFormatado]", cpfPassageiroFormatado);

		// dataNascimento must be non-null. A date at or before dataBase is printed as empty.
		if (dataNascimento.compareTo(Util.dataBase) > 0)
		{
			ht.put("[@DataNascimento]", sdf.format(dataNascimento.getTime()));
		}
		else
		{
			ht.put("[@DataNascimento]", Util.EMPTY);
		}

		ht.put("[@RgPassageiroFormatado]", rgPassageiroFormatado);
		ht.put("[@SexoPassageiro]", sexoPassageiro);
		
		ht.put("[@TelefonePassageiro]", telefonePassageiro);
		ht.put("[@NumeroBilhete]", numeroBilhete);
		// "#,##0.00" always shows two decimals and a leading zero, so 0.5 prints as "0.50". The
		// separators follow the default locale.
		ht.put("[@ValorDoSeguro]", nf.format(valorDoSeguro));
		ht.put("[@ValorDoSeguroCancelado]", nf.format(valorDoSeguro));
		ht.put("[@DataInicioVigencia]", dataInicioVigencia != null? sdfh.format(dataInicioVigencia.getTime()) :  Util.EMPTY);
		ht.put("[@DataFimVigencia]", dataFimVigencia != null? sdfh.format(dataFimVigencia.getTime()) : Util.EMPTY);
		ht.put("[@NumeroDaSorte]", numeroDaSorte);
		ht.put("[@NomeEstipulante]", nomeEstipulante);
		ht.put("[@CNPJFormatadoEstipulante]", cnpjFormatadoEstipulante);
		ht.put("[@EnderecoCompletoEstipulante]", enderecoCompletoEstipulante);
		ht.put("[@NumeroCertificado]", numeroCertificado);
		ht.put("[@CodigoSeguradora]", codigoSeguradora);
		ht.put("[@IndicativoReimpressao]", indicativoReimpressao == 1? "** Reimpressão **" : Util.EMPTY);

		//A data/hora da viagem só é exibida quando as datas de vigência existem e são diferentes
		if (dataInicioVigencia == null  || dataFimVigencia == null || dataInicioVigencia.compareTo(dataFimVigencia) == 0)
		{
			ht.put("[@DataHoraViagem]", Util.EMPTY);
		}
		else
		{
			ht.put("[@DataHoraViagem]", dataHoraViagem != null ? sdfh.format(dataHoraViagem.getTime()) : Util.EMPTY);
		}

		//Define o o campo documento que, conterá o CPF ou o RG. Os formatos terão o "CPF:" ou "RG: " à
		//frente. Caso nenhum destes documentos seja fornecido, não haverá nada
		ht.put("[@Documento]", Util.montaNumeroDocumento(cpfPassageiroFormatado, rgPassageiroFormatado));

		//Garante que estas propriedades não fiquem com null
		ht.put("[@CodigoEmpresa]", codigoEmpresa == null ? Util.EMPTY : codigoEmpresa);
		ht.put("[@CodigoEmpresaGrupo]", codigoEmpresaGrupo == null ? Util.EMPTY : codigoEmpresaGrupo);

		return ht;
	}

	/**
	Monta o campo documento da passagem contendo o CPF ou RG formatado
	@param cpfPassageiroFormatado Representa o CPF a ser exibido (deverá estar formatado)
	@param rgPassageiroFormatado Representa o RG a ser exibido (deverá estar formatado)
	@return Retorna uma string contendo o cpf ou rg formatados
	*/
	public static String montaNumeroDocumento(String cpfPassageiroFormatado, String rgPassageiroFormatado)
	{
		//De acordo com a prioridade, coloca o CPF
		if (cpfPassageiroFormatado != null && cpfPassageiroFormatado.trim().length() > 0)
		{
			return "CPF: " + cpfPassageiroFormatado;
		}
		else if (rgPassageiroFormatado != null && rgPassageiroFormatado.trim().length() > 0)
		{
			return "RG: " + rgPassageiroFormatado;
		}

		// With neither document present, the field is empty rather than null.
		return Util.EMPTY;
	}

	/**
	Recebe um recibo e uma tabela hash contendo as tags e seus respectivos valores nas chaves e nos valores
	respectivamente e faz a substituição de modo que o recibo fique formatado com os valores
	@param recibo Representa o recibo que deve conter as substituições
	@param ht Representa a tabela hash contendo as substituições a serem feitas
	@return Retorna uma string contendo o recibo com as devidas substituições já feitas
	*/
	public static String trataSubstituicoesTags(String recibo, Hashtable<String,String> ht)
	{
		//Não copia para um StringBuilder porque todo o algoritmo funciona usando o método regex replace,
		//o qual já retorna uma nova instância de string
		String novoRecibo = recibo;

		//Obtém a lista de chaves (tags)
		Enumeration<String> it = ht.keys();
		// Hashtable key order is unspecified. If one value contains another tag, whether that tag
		// gets replaced depends on iteration order.
		String key = null;

		//Itera por toda a lista de chaves
		while (it.hasMoreElements())
		{
			//key armazena a chave corrente
			key = it.nextElement();

			//Trata garantir que a quoteReplacement seja usada para assegurar que a função seja capaz de detectar
			//substituições de $ sem se tornar um REGEX ou conter caracteres interpretados por regular expressions
			novoRecibo = novoRecibo.replaceAll(Pattern.quote(key), Matcher.quoteReplacement(ht.get(key)));
		}

		return novoRecibo;
	}

	/**
	Recebe um recibo em texto e as propriedades solicitadas e faz as substituições de acordo com o que
	for definido.
	@param recibo Representa o recibo a ser trabalhado
	@param orgaoRegulador Representa o nome do orgão regulador no recibo
	@param versaoRecibo Representa a versão do recibo
	@return Retorna uma string com as substituições dos [xx] feitas
	*/
	public static String trataSubstituicoesTagsGenericas(String recibo, String orgaoRegulador, String versaoRecibo)
	{
		//Obtém a hora corrente e define o padrão de formatação
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat dtf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		java.util.Date date = new java.util.Date();

		//Cria a hash table de traduções
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Each call builds new formatters because SimpleDateFormat is not thread-safe.
		ht.put("[@HOJE]", df.format(date));
		ht.put("[@HOJE_H]", dtf.format(date));
		ht.put("[@OrgaoRegulador]", orgaoRegulador);
		ht.put("[@VersaoDriver]", Util.driverVersion);
		ht.put("[@VersaoRecibo]", versaoRecibo);
		// Computed from the current clock at call time, like the two HOJE tags.
		ht.put("[@UltimoSabadoProximoMes]", df.format(Util.obtemUltimoSabadoProximoMes()));

		//Chama a função que trata as substituições normais (usando base da hash table)
		return trataSubstituicoesTags(recibo, ht);
	}

	/**
	Obtém a data de próximo mês, correspondente ao último sábado
	@return Retorna o último sábado do próximo mês (Baseado na data atual)
	*/
	private static Date obtemUltimoSabadoProximoMes()
	{
		Calendar cal = Calendar.getInstance();
		// Adding a month clamps the day, so the 31st becomes the last day of a shorter month. The
		// next line moves to the month's last day regardless.
		cal.add( Calendar.MONTH, 1 );
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

		// Starting from the last day of the month, this steps back at most six days to reach a
		// Saturday.
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
		{
			cal.add(Calendar.DATE, -1);
		}

		return cal.getTime();
	}

	/**
	Método recebe uma string e a codifica em produzindo uma saída
	@param buffer Representa o buffer a ser encriptado
	@return Retorna uma string contendo o buffer encriptado
	*/
	public static String encode(String buffer)
	{
		byte[] bytes = buffer.getBytes();

		//Percorre toda a lista de bytes
		for (int i = 0; i < bytes.length; i++)
		{
			// Byte addition wraps, so 127 + 1 becomes -128, and decode subtracts the same value to
			// wrap back. Both directions use the platform default charset for getBytes and new
			// String.
			bytes[i] += Util.variant;
		}

		return new String(bytes);
	}

	/**
	Método recebe uma string contendo um buffer codificado e o decodifica
	@param buffer Representa o buffer a ser decodificado
	@return Retorna uma string contendo o buffer decodificado
	*/
	public static String decode(String buffer)
	{
		byte[] bytes = buffer.getBytes();

		//Percorre toda a lista de bytes
		for (int i = 0; i < bytes.length; i++)
		{
			// Mirror of encode: each byte is shifted back by variant with the same wraparound.
			bytes[i] -= Util.variant;
		}

		return new String(bytes);
	}

	/**
	 * Método para separar string por sequências de 4 caracteres
	 * contidas em delim - não somente caracteres
	 */
	public static String[] multiSplit(String string, String delim) 
	{
		// A null or empty input returns a one-element array holding that same input.
		if ((string == null) || (string.length() == 0))
        {
            return new String[]{ string };
        }

        // With no delimiter, the input comes back unsplit as a single element.
        if ((delim == null) || (delim.length() == 0))
        {
            return new String[]{ string };
        }

        int i = 0;
        int next = 0;
        int stringLen = string.length();

        // There can never be more pieces than characters, so stringLen bounds the array; it is
        // trimmed later.
        String[] strings = new String[stringLen];
        int stringStartAt = 0;
        String match;

        // Slides a 4-character window over the string. The window counts as a match only where it
        // stands at a 4-character boundary of delim.
        while ((i <= stringLen) && ((i + 4) <= stringLen))
        {
            match = string.substring(i, (i + 4));

            int posicao = delim.indexOf(match);
            while (posicao > 0 && posicao % 4 != 0)
                posicao = delim.indexOf(match, posicao + 1);

            if (posicao >= 0)
            {
                strings[next] = string.substring(stringStartAt, i);
                stringStartAt = i + 1;
                next++;
            }

            i++;
        }

        // Adds the text after the last match as the final piece.
        if (stringStartAt <= stringLen)
        {
            strings[next] = string.substring(stringStartAt);
            next++;
        }

        // Copies only the filled slots so the result has no trailing nulls.
        String[] arraySaida  = new String[next];
        System.arraycopy(strings, 0, arraySaida, 0, next);

        return arraySaida;
	}
}
