/*
 * Runs each print call of Impressao once with one sample passenger and trip, and writes every
 * boolean result and every list of ECF lines to standard output. The settings come from the
 * command line, with defaults, and are stored on the Impressao before any call. The same dates and
 * strings feed both the paper and the ECF variant of each receipt, so their output can be
 * compared.
 */
import java.util.Calendar;

import com.w2i.driver.printer.Impressao;
import com.w2i.driver.printer.Retorno_BE_ECF;

/**
 * Exemplo de uso do driver por um programa de venda: imprime um voucher de seguro, um recibo de
 * cancelamento e um bilhete de embarque, e mostra as linhas de cada um para ECF.
 * Argumentos: pasta dos recibos (recibos) e arquivo da porta (target/impressora.txt).
 */
public class Exemplo
{
	public static void main(String[] args)
	{
		// Arguments are read by position, so a port path can only be given after a templates
		// folder.
		String pastaRecibos = args.length > 0 ? args[0] : "recibos";
		String porta = args.length > 1 ? args[1] : "target/impressora.txt";

		Impressao impressao = new Impressao(pastaRecibos);
		impressao.porta = porta;
		// These three values pick the template section (see RegrasTest.escolheLayoutDoRecibo), so
		// changing them between calls changes the layout.
		impressao.orgaoRegulador = 1;
		impressao.codigoEmpresa = "5";
		impressao.codigoEmpresaGrupo = "10";

		// getInstance starts from the current time and set leaves the smaller fields alone, so the
		// dates keep today's seconds and milliseconds.
		Calendar nascimento = Calendar.getInstance();
		nascimento.set(1985, Calendar.MARCH, 12);
		Calendar viagem = Calendar.getInstance();
		viagem.set(2026, Calendar.DECEMBER, 20, 8, 30);
		// Cloning keeps the coverage dates independent: adding 6 hours to fimVigencia gives 14:30
		// without moving viagem or inicioVigencia.
		Calendar inicioVigencia = (Calendar) viagem.clone();
		Calendar fimVigencia = (Calendar) viagem.clone();
		fimVigencia.add(Calendar.HOUR, 6);

		boolean voucher = impressao.printApp5Voucher("Maria Silva", "123.456.789-09", nascimento, "12.345.678-9", "F",
				"(11) 5555-0101", viagem, "000123", 2.5, inicioVigencia, fimVigencia, "Viacao Exemplo",
				"12.345.678/0001-90", "Rua das Flores, 100 - Sao Paulo/SP", "987654", "A1",
				"Sao Paulo * Campinas * 000123", "2", 0, "04521");
		System.out.println("printApp5Voucher: " + voucher);

		String[] voucherECF = impressao.printApp5VoucherECF("Maria Silva", "123.456.789-09", nascimento, "12.345.678-9", "F",
				"(11) 5555-0101", viagem, "000123", 2.5, inicioVigencia, fimVigencia, "Viacao Exemplo",
				"12.345.678/0001-90", "Rua das Flores, 100 - Sao Paulo/SP", "987654", "A1",
				"Sao Paulo * Campinas * 000123", "2", 0, "04521");
		System.out.println("printApp5VoucherECF:");
		imprimeLinhas(voucherECF);

		boolean cancelamento = impressao.printReciboCancelamento("2", "Maria Silva", "123.456.789-09", nascimento,
				"12.345.678-9", viagem, "000123", 2.5, "Viacao Exemplo", "12.345.678/0001-90", "987654", "A1",
				"Sao Paulo * Campinas * 000123", "04521");
		System.out.println("printReciboCancelamento: " + cancelamento);

		String[] cancelamentoECF = impressao.printReciboCancelamentoECF("2", "Maria Silva", "123.456.789-09", nascimento,
				"12.345.678-9", viagem, "000123", 2.5, "Viacao Exemplo", "12.345.678/0001-90", "987654", "A1",
				"Sao Paulo * Campinas * 000123", "04521");
		System.out.println("printReciboCancelamentoECF:");
		imprimeLinhas(cancelamentoECF);

		// The first four strings are concessionaria, terminal, regulator and company; RegrasTest
		// shows that these arguments choose the boarding-pass section.
		boolean bilhete = impressao.PrintBilheteEmbarque("3", "12", "1", "5", "SAO", "Sao Paulo", "CPQ", "Campinas",
				"1001", "Sao Paulo - Campinas", "Maria Silva", "123.456.789-09", nascimento, "12.345.678-9", viagem,
				"000123", "7700001234", 42.9, "95", 0, "INT");
		System.out.println("PrintBilheteEmbarque: " + bilhete);

		Retorno_BE_ECF bilheteECF = impressao.PrintBilheteEmbarqueECF("3", "12", "1", "5", "SAO", "Sao Paulo", "CPQ",
				"Campinas", "1001", "Sao Paulo - Campinas", "Maria Silva", "123.456.789-09", nascimento, "12.345.678-9",
				viagem, "000123", "7700001234", 42.9, "95", 0, "INT");
		System.out.println("PrintBilheteEmbarqueECF:");
		imprimeLinhas(bilheteECF.LinhasImpressao);
		System.out.println("  QR code: " + bilheteECF.QRCodeImpressao);

		System.out.println("Recibos impressos em " + porta);
	}

	/**
	 * An empty array is what the ECF calls return when no section applies, so it gets a
	 * placeholder line.
	 */
	private static void imprimeLinhas(String[] linhas)
	{
		for (String linha : linhas)
			System.out.println("  " + linha);
		if (linhas.length == 0)
			System.out.println("  (nenhuma linha)");
	}
}
