/*
 * Builds printed receipts, cash reports, draw results and bingo cards in two parallel forms.
 * Methods returning ArrayList<Byte> assemble a command stream from the fixed byte sequences below
 * plus ISO-8859-1 or GBK text. The methods ending in A930 drive the IPrinter obtained from
 * PrinterApp.getDal() directly. A byte stream goes to splitBytesAndSendToPrinter, which cuts it at
 * runs of three 0x1B bytes, writes each piece over BluetoothService and then notifies the single
 * static completion listener. Six A930 methods call init() first and start() last; the two header
 * methods init and return the printer unstarted, the two card methods only add lines to a passed
 * printer, and the two footer methods add lines and call start().
 */
package com.veldevel.royalbingo.royalcashier.printer;

import android.graphics.Bitmap;

import com.veldevel.royalbingo.royalcashier.PrinterApp;
import com.veldevel.royalbingo.royalcashier.bluetooth.BluetoothService;
import com.veldevel.royalbingo.royalcashier.utility.Helper;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds no instance state: every member is static, and the only field that changes at run time is
 * printCompleteListener.
 */
public class PrinterManager {

    private static final int IMAGE_SIZE_80MM = 576;
    /**
     * Width passed to PrintPicture.POS_PrintBMP by AddImage, so every image in a byte stream, QR
     * codes included, is converted at this width.
     */
    private static final int IMAGE_SIZE_58MM = 240;
    /**
     * Size requested from QRCodeUtil.generateQrCode for every QR code, in both the byte-stream and
     * the A930 paths.
     */
    private static final int IMAGE_SIZE_QRCODE = 224;

    /**
     * One listener shared by all callers. splitBytesAndSendToPrinter calls it only after every
     * fragment has been written, and a later setPrintCompleteListener call replaces it.
     */
    private static IPrintCompleteListener printCompleteListener;

    /**
     * Fixed command sequences that AddBytes appends verbatim. Each begins with 0x1B except
     * IMPRIME_LINHA, which AddString also appends after every string so that each AddString call
     * ends its own line.
     */
    public static final byte INICIALIZA[] = {0x1B,0x40};
    public static final byte FONTE_PEQUENA[] = {0x1B,0x21,0x00};
    public static final byte FONTE_MEDIA[] = {0x1B,0x21,0x30};
    public static final byte FONTE_MEDIA_CONDENSADA[] = {0x1B,0x21,0x11};
    public static final byte ALINHAMENTO_ESQUERDA[] = {0x1B,0x61,0x00};
    public static final byte ALINHAMENTO_CENTRALIZADO[] = {0x1B,0x61,0x01};
    public static final byte ALINHAMENTO_DIREITA[] = {0x1B,0x61,0x02};
    public static final byte IMPRIME_LINHA[] = {0x0A};

    /**
     * Uppercases each character and puts one space between neighbours, with none at either end.
     * For example, "ab12" becomes "A B 1 2", an empty string stays empty, and null throws
     * NullPointerException at s.length().
     */
    public static String FormatStringToUppercaseSpaced(String s){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++){
            sb.append(Character.toUpperCase(s.charAt(i)));
            if(i < s.length() -1){
                sb.append(" ");
            };
        };
        return sb.toString();
    };

    /**
     * Builds the credit receipt stream for splitBytesAndSendToPrinter: a centred title and store
     * name framed by '=' rules, left-aligned user and amount lines, two blank lines, then the
     * current date and time centred.
     */
    public static ArrayList<Byte> PrintCreditReceipt(String nomeLoja,String nomeUsuario,String valor){
        ArrayList<Byte> byteList = new ArrayList<>();

        AddBytes(INICIALIZA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddEqualLine(byteList);
        // The title alone is appended under FONTE_MEDIA_CONDENSADA; FONTE_PEQUENA is added again
        // before the store name so the name and everything after it use the small style.
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("Compra de Creditos",byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddString(nomeLoja,byteList);

        AddEqualLine(byteList);
        AddBytes(ALINHAMENTO_ESQUERDA,byteList);
        AddBytes(FONTE_PEQUENA,byteList);

        AddString("USUARIO..: "+nomeUsuario,byteList);
        // Replaces every dot with a comma, so "12.50" prints as "VALOR....: R$ 12,50". The report
        // methods below print their amounts exactly as passed.
        AddString("VALOR....: R$ "+valor.replace(".",","),byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        // The timestamp is read when the stream is built, not when splitBytesAndSendToPrinter
        // later sends it.
        AddString(Helper.getCurrentDateTimeCompat(),byteList);
        return byteList;
    }

    /**
     * Prints the same credit receipt on the DAL printer. init() starts a fresh job, printStr
     * queues each line, and step(150) followed by start() ends it. Any PrinterDevException from an
     * earlier call leaves the method before start() is reached.
     */
    public static void PrintCreditReceiptA930(String nomeLoja, String nomeUsuario, String valor) throws PrinterDevException
    {
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        // The font is set once here; later calls change only doubleHeight and leftIndent. The code
        // sets leftIndent back to 0 after each indented block so the following lines start at the
        // margin.
        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        // Fixed offsets are used across the A930 methods: 85 for titles and the date, 30 for the
        // store name. They are not derived from the length of the text printed.
        printer.leftIndent(85);
        printer.printStr("Compra de Creditos\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(30);
        printer.printStr(nomeLoja + "\n", null);
        printer.leftIndent(0);

        printer.doubleHeight(false,false);

        printer.printStr("USUARIO..: " + nomeUsuario + "\n", null);
        printer.printStr("VALOR....: R$ " + valor.replace(".",",") + "\n", null);

        printer.printStr("\n", null);
        printer.printStr("\n", null);

        printer.leftIndent(85);
        printer.printStr(Helper.getCurrentDateTimeCompat()+"\n", null);

        printer.step(150);
        printer.start();
    };

    /**
     * Builds the cash report stream. Every figure arrives as an already formatted string and is
     * printed as given, with "R$ " before the money fields and percentualComissao one space after
     * comissao. For example, "15,00" and "(10%)" give "COMISSAO...: R$ 15,00 (10%)".
     */
    public static ArrayList<Byte> PrintReport(String nomeLoja, String totalDoacoes, String totalVendas, String comissao, String totalSaldo, String totalSorteios, String totalVencedores, String totalFechamento, String percentualComissao, String totalPremios){
        ArrayList<Byte> byteList = new ArrayList<>();

        AddBytes(INICIALIZA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddEqualLine(byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("Relatorio de Caixa",byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        // Here the second rule comes before the store name, unlike the credit receipt, so the name
        // prints below the framed title.
        AddEqualLine(byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(nomeLoja,byteList);

        AddBytes(ALINHAMENTO_ESQUERDA, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddString("DOACOES....: "+totalDoacoes,byteList);
        AddString("VENDAS.....: R$ "+totalVendas,byteList);
        AddString("SALDO......: R$ "+totalSaldo,byteList);
        AddString("PREMIACOES.: R$ "+totalPremios,byteList);
        AddString("COMISSAO...: R$ "+comissao + " " + percentualComissao,byteList);
        AddString("SORTEIOS...: "+totalSorteios,byteList);
        AddString("VENCEDORES.: "+totalVencedores,byteList);
        AddString("FECHAMENTO.: "+totalFechamento,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(Helper.getCurrentDateTimeCompat(),byteList);
        return byteList;
    }

    /**
     * Direct-print counterpart of PrintReport with the same lines in the same order; its header
     * layout matches PrintCreditReceiptA930 apart from the title text.
     */
    public static void PrintReportA930(String nomeLoja, String totalDoacoes, String totalVendas, String comissao, String totalSaldo, String totalSorteios, String totalVencedores, String totalFechamento, String percentualComissao, String totalPremios) throws PrinterDevException
    {
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("Relatorio de Caixa\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(30);
        printer.printStr(nomeLoja + "\n", null);
        printer.leftIndent(0);

        printer.doubleHeight(false,false);

        printer.printStr("DOACOES....: " + totalDoacoes + "\n", null);
        printer.printStr("VENDAS.....: R$ " + totalVendas + "\n", null);
        printer.printStr("SALDO......: R$ " + totalSaldo + "\n", null);
        printer.printStr("PREMIACOES.: R$ " + totalPremios + "\n", null);
        printer.printStr("COMISSAO...: R$ " + comissao + " " + percentualComissao + "\n", null);
        printer.printStr("SORTEIOS...: " + totalSorteios + "\n", null);
        printer.printStr("VENCEDORES.: " + totalVencedores + "\n", null);
        printer.printStr("FECHAMENTO.: " + totalFechamento + "\n", null);

        printer.printStr("\n", null);
        printer.printStr("\n", null);

        printer.leftIndent(85);
        printer.printStr(Helper.getCurrentDateTimeCompat()+"\n", null);

        printer.step(150);
        printer.start();
    };

    /**
     * Builds the cash-closing stream. The issuer name appears under the title and again beneath a
     * signature rule at the end, followed by the closing time.
     */
    public static ArrayList<Byte> PrintCloseCash(String nomeEmissor, String nomeLoja, String totalDoacoes, String totalVendas, String comissao, String totalSaldo, String totalSorteios, String totalVencedores, String totalFechamento, String percentualComissao, String totalPremios){
        // Read once before any bytes are added, so the time printed at the bottom is the moment
        // the stream was requested.
        String dataFechamento = Helper.getCurrentDateTimeCompat();

        ArrayList<Byte> byteList = new ArrayList<>();

        AddBytes(INICIALIZA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddEqualLine(byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("Fechamento de Caixa",byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(nomeEmissor,byteList);
        AddEqualLine(byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(nomeLoja,byteList);
        AddBytes(ALINHAMENTO_ESQUERDA, byteList);
        AddBytes(FONTE_PEQUENA, byteList);

        AddString("DOACOES....: "+totalDoacoes,byteList);
        AddString("VENDAS.....: R$ "+totalVendas,byteList);
        AddString("SALDO......: R$ "+totalSaldo,byteList);
        AddString("PREMIACOES.: R$ "+totalPremios,byteList);
        AddString("COMISSAO...: R$ "+comissao + " " + percentualComissao,byteList);
        AddString("SORTEIOS...: "+totalSorteios,byteList);
        AddString("VENCEDORES.: "+totalVencedores,byteList);
        AddString("FECHAMENTO.: "+totalFechamento,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        // The signature block switches to FONTE_MEDIA_CONDENSADA for the underscore line, and no
        // FONTE_PEQUENA follows, so the issuer name and date stay in that style too.
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("____________________________", byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(nomeEmissor,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(dataFechamento,byteList);
        return byteList;
    }

    /**
     * Prints the closing on the DAL printer. Unlike PrintCloseCash, it prints nomeEmissor only
     * once, beneath the signature line, and reads the time at the end rather than at the start.
     */
    public static void PrintCloseCashA930(String nomeEmissor, String nomeLoja, String totalDoacoes, String totalVendas, String comissao, String totalSaldo, String totalSorteios, String totalVencedores, String totalFechamento, String percentualComissao, String totalPremios) throws PrinterDevException
    {
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("Fechamento de Caixa\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(30);
        printer.printStr(nomeLoja + "\n", null);
        printer.leftIndent(0);

        printer.doubleHeight(false,false);

        printer.printStr("DOACOES....: " + totalDoacoes + "\n", null);
        printer.printStr("VENDAS.....: R$ " + totalVendas + "\n", null);
        printer.printStr("SALDO......: R$ " + totalSaldo + "\n", null);
        printer.printStr("PREMIACOES.: R$ " + totalPremios + "\n", null);
        printer.printStr("COMISSAO...: R$ " + comissao + " " + percentualComissao + "\n", null);
        printer.printStr("SORTEIOS...: " + totalSorteios + "\n", null);
        printer.printStr("VENCEDORES.: " + totalVencedores + "\n", null);
        printer.printStr("FECHAMENTO.: " + totalFechamento + "\n", null);

        printer.printStr("\n", null);
        printer.printStr("\n", null);

        // Double height is turned on only for the underscore line and cleared again before the
        // issuer name.
        printer.doubleHeight(true, true);
        printer.printStr("____________________________\n", null);
        printer.doubleHeight(false,false);
        printer.printStr(nomeEmissor + "\n", null);

        printer.leftIndent(85);
        printer.printStr(Helper.getCurrentDateTimeCompat()+"\n", null);

        printer.step(150);
        printer.start();
    };

    /**
     * Builds the cash-fund stream: the same closing figures plus an inline FUNDO DE CAIXA line,
     * then the fund value again in its own centred block between two rules, and finally a
     * signature area with the issuer and the time read at the start.
     */
    public static ArrayList<Byte> PrintCashFund(String fundoCaixa, String nomeEmissor, String nomeLoja, String totalDoacoes, String totalVendas, String comissao, String totalSaldo, String totalSorteios, String totalVencedores, String totalFechamento, String percentualComissao, String totalPremios){
        ArrayList<Byte> byteList = new ArrayList<>();
        String dataFechamento = Helper.getCurrentDateTimeCompat();

        AddBytes(INICIALIZA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddEqualLine(byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("Fundo de Caixa",byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(nomeEmissor,byteList);
        AddEqualLine(byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(nomeLoja,byteList);
        AddBytes(ALINHAMENTO_ESQUERDA, byteList);
        AddBytes(FONTE_PEQUENA, byteList);

        AddString("DOACOES....: "+totalDoacoes,byteList);
        AddString("VENDAS.....: R$ "+totalVendas,byteList);
        AddString("SALDO......: R$ "+totalSaldo,byteList);
        AddString("PREMIACOES.: R$ "+totalPremios,byteList);
        AddString("COMISSAO...: R$ "+comissao + " " + percentualComissao,byteList);
        AddString("SORTEIOS...: "+totalSorteios,byteList);
        AddString("VENCEDORES.: "+totalVencedores,byteList);
        AddString("FECHAMENTO.: "+totalFechamento,byteList);
        AddString("FUNDO DE CAIXA: "+fundoCaixa,byteList);

        AddBytes(IMPRIME_LINHA,byteList);
        // FONTE_MEDIA_CONDENSADA is set once for the whole fund block; the second setting before
        // the closing rule selects the same style again.
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("================================",byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("FUNDO DE CAIXA",byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(fundoCaixa,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("================================",byteList);

        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("____________________________", byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(nomeEmissor,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(dataFechamento,byteList);
        return byteList;
    }

    /**
     * The direct-print version shows the fund value once, on a line between two rules, and puts
     * its two blank lines after the signature name instead of before the signature rule.
     */
    public static void PrintCashFundA930(String fundoCaixa,String nomeEmissor, String nomeLoja, String totalDoacoes, String totalVendas, String comissao, String totalSaldo, String totalSorteios, String totalVencedores, String totalFechamento, String percentualComissao, String totalPremios) throws PrinterDevException
    {
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("Fundo de Caixa\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(30);
        printer.printStr(nomeLoja + "\n", null);
        printer.leftIndent(0);

        printer.doubleHeight(false,false);

        printer.printStr("DOACOES....: " + totalDoacoes + "\n", null);
        printer.printStr("VENDAS.....: R$ " + totalVendas + "\n", null);
        printer.printStr("SALDO......: R$ " + totalSaldo + "\n", null);
        printer.printStr("PREMIACOES.: R$ " + totalPremios + "\n", null);
        printer.printStr("COMISSAO...: R$ " + comissao + " " + percentualComissao + "\n", null);
        printer.printStr("SORTEIOS...: " + totalSorteios + "\n", null);
        printer.printStr("VENCEDORES.: " + totalVencedores + "\n", null);
        printer.printStr("FECHAMENTO.: " + totalFechamento + "\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);
        printer.printStr("FUNDO DE CAIXA.: " + fundoCaixa + "\n", null);
        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(0);
        printer.printStr("____________________________\n", null);
        printer.doubleHeight(false,false);
        printer.printStr(nomeEmissor + "\n", null);

        printer.printStr("\n", null);
        printer.printStr("\n", null);

        printer.leftIndent(85);
        printer.printStr(Helper.getCurrentDateTimeCompat()+"\n", null);

        printer.step(150);
        printer.start();
    };
    /**
     * Builds the footer that follows a reprinted card: a notice in FONTE_PEQUENA, then a signature
     * rule, the store signatory name and the current time. The long notice is a single AddString
     * call, so it is sent as one piece of text with one line feed after it.
     */
    public static ArrayList<Byte> PrintReprintFooter(String nomeAssinaturaLoja){
        ArrayList<Byte> byteList = new ArrayList<>();

        AddBytes(INICIALIZA, byteList);
        AddBytes(ALINHAMENTO_ESQUERDA, byteList);
        AddBytes(FONTE_PEQUENA, byteList);

        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddString("Esta e uma reimpressao da cartela. O premio so podera ser retirado mediante a apresentacao de uma assinatura valida do representante do ponto de venda.",byteList);

        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString("____________________________", byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(nomeAssinaturaLoja,byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(Helper.getCurrentDateTimeCompat(),byteList);

        return byteList;
    }

    /**
     * Finishes a job started elsewhere. It does not call init(), so whatever the passed printer
     * already holds, such as the header from PrintReprintHeaderA930, is printed together with this
     * footer when the closing start() runs after step(150).
     */
    public static void PrintReprintFooterA930(IPrinter printer, String nomeAssinaturaLoja) throws PrinterDevException {

        // Font, indent and height are set again rather than inherited, because the card methods
        // return with FONT_16_32 still selected.
        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.leftIndent(0);

        printer.doubleHeight(false,false);

        printer.printStr("\n", null);
        printer.printStr("\n", null);

        printer.printStr("Esta e uma reimpressao da cartela. O premio so podera ser retirado mediante a apresentacao de uma assinatura valida do representante do ponto de venda.\n",null);

        // Double height stays on for the rule, the signatory name and the date, since nothing
        // clears it before start().
        printer.doubleHeight(true, true);
        printer.leftIndent(0);
        printer.printStr("____________________________\n", null);
        printer.printStr(nomeAssinaturaLoja + "\n", null);

        printer.leftIndent(85);
        printer.printStr(Helper.getCurrentDateTimeCompat()+"\n", null);

        printer.step(150);
        printer.start();
    }

    /**
     * Builds the header for a reprinted card. The constant_ arguments are printed as given for the
     * store name and the three prize lines. No date is added here; PrintReprintFooter adds it at
     * the end.
     */
    public static ArrayList<Byte> PrintReprintHeader(String constant_NOME_LOJA, String constant_PREMIO1_DESC,String constant_PREMIO2_DESC,String constant_PREMIO3_DESC,String nomeAssinaturaLoja,String nomeUsuario,String valor){
        ArrayList<Byte> byteList = new ArrayList<>();

        AddBytes(INICIALIZA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("================================",byteList);


        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString("REIMPRESSAO DE CARTELA",byteList);

        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(constant_NOME_LOJA,byteList);

        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(nomeAssinaturaLoja,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("================================",byteList);

        AddBytes(IMPRIME_LINHA,byteList);

        AddBytes(ALINHAMENTO_ESQUERDA,byteList);
        // Left alignment set just above covers all five remaining lines. valor is printed as
        // passed, without the dot-to-comma swap of the credit receipt.
        AddString("COMPRADO..: "+nomeUsuario,byteList);
        AddString("PRECO.....: "+valor,byteList);
        AddString("1 PREMIO..: "+constant_PREMIO1_DESC,byteList);
        AddString("2 PREMIO..: "+constant_PREMIO2_DESC,byteList);
        AddString("3 PREMIO..: "+constant_PREMIO3_DESC,byteList);
        return byteList;
    }

    /**
     * Initialises the printer and queues the reprint header but does not call start(). It returns
     * the same IPrinter so card lines and PrintReprintFooterA930 can be added to the same job
     * before anything prints.
     */
    public static IPrinter PrintReprintHeaderA930(String constant_NOME_LOJA, String constant_PREMIO1_DESC, String constant_PREMIO2_DESC, String constant_PREMIO3_DESC, String nomeAssinaturaLoja, String nomeUsuario, String valor) throws PrinterDevException{

        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(85);
        printer.printStr("REIMPRESSAO DE CARTELA\n", null);
        printer.printStr(constant_NOME_LOJA + "\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr(nomeAssinaturaLoja + "\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("COMPRADO..: " + nomeUsuario + "\n", null);

        printer.leftIndent(0);
        printer.doubleHeight(false, false);
        printer.printStr("PRECO.....: " + valor + "\n", null);

        printer.leftIndent(0);
        printer.doubleHeight(false, false);
        printer.printStr("1 PREMIO..: " + constant_PREMIO1_DESC + "\n", null);

        printer.leftIndent(0);
        printer.doubleHeight(false, false);
        printer.printStr("2 PREMIO..: " + constant_PREMIO2_DESC + "\n", null);

        printer.leftIndent(0);
        printer.doubleHeight(false, false);
        printer.printStr("3 PREMIO..: " + constant_PREMIO3_DESC + "\n", null);

        return  printer;
    }

    /**
     * Prints the draw result directly and ends with start() without a step(150) feed. The players
     * and buyers arrays are parallel per prize: each loop runs over the players array and reads
     * buyers at the same index, so each buyers array must be at least as long as its players
     * array. A zero-length players array prints only that prize's title.
     */
    public static void PrintDrawResultA930(
            String storeName,
            String drawCode,
            String priceCard,
            String prize1,
            String prize2,
            String prize3,
            String[] players1,
            String[] buyers1,
            String[] players2,
            String[] buyers2,
            String[] players3,
            String[] buyers3,
            String b3Multiplicity,
            boolean drewAdditionalBall3,
            List<Integer> listOfBalls,
            int limit
    ) throws PrinterDevException {
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24, EFontTypeExtCode.FONT_16_16);
        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(85);
        printer.printStr("RESULTADO DO SORTEIO\n", null);
        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr(storeName + "\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr(drawCode + "\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("VALOR DA CARTELA..: " + priceCard + "\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("1 PREMIO..........: " + prize1 + "\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("2 PREMIO..........: " + prize2 + "\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("3 PREMIO..........: " + prize3 + "\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        // limit is shown as the count of drawn balls out of a fixed 90, and it also bounds the
        // sequence loop below; limit 45 prints "BOLAS SORTEADAS...: 45/90".
        printer.printStr("BOLAS SORTEADAS...: " + limit + "/90\n", null);


        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("********************************\n", null);

        // prize 1 winners
        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("1 Premio\n", null);
        // Each winner prints as buyer then player in parentheses; buyers1[0] "X" with players1[0]
        // "0123" gives "X (0123)".
        for (int i = 0; i < players1.length; i++) {
            printer.leftIndent(85);
            printer.printStr(buyers1[i] + " (" + players1[i] + ")\n", null);
        }

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("********************************\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("2 Premio\n", null);
        for (int i = 0; i < players2.length; i++) {
            printer.leftIndent(85);
            printer.printStr(buyers2[i] + " (" + players2[i] + ")\n", null);
        }



        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("********************************\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("3 Premio\n", null);
        // When drewAdditionalBall3 is false, b3Multiplicity is not printed at all.
        if(drewAdditionalBall3){
            printer.leftIndent(85);
            printer.printStr("+ " + b3Multiplicity + "\n", null);
        }

        // Double height is cleared before this loop, so the third prize's winners print in normal
        // height while the first two prizes' winners stay double.
        printer.doubleHeight(false, false);
        for (int i = 0; i < players3.length; i++) {
            printer.leftIndent(85);
            printer.printStr(buyers3[i] + " (" + players3[i] + ")\n", null);
        }




        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(0);
        printer.printStr("********************************\n", null);

        printer.leftIndent(0);
        printer.printStr("\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("SEQUENCIA SORTEADA\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(85);
        {
            // A null list prints a fixed two-line notice instead of the sequence. Otherwise
            // listOfBalls must hold at least 10 entries, so numbersPerLine is not zero, and at
            // least limit entries, so get(i) stays in range.
            if (listOfBalls != null) {
                StringBuilder sb = new StringBuilder();
                // Line width comes from the full list size, not from limit. With 90 balls
                // numbersPerLine is 9, so limit 45 gives five lines of nine two-digit numbers.
                int numbersPerLine = listOfBalls.size() / 10;
                for (int i = 0; i < limit; i++) {
                    // Numbers below 10 get a leading zero, so 7 prints as "07"; all others print
                    // as they are.
                    if (listOfBalls.get(i) < 10) {
                        sb.append("0").append(String.valueOf(listOfBalls.get(i)));
                    } else {
                        sb.append(String.valueOf(listOfBalls.get(i)));
                    }
                    // A newline follows every numbersPerLine-th number and a space follows the
                    // rest; with 9 per line the breaks come after i = 8, 17, 26 and so on. The i
                    // != 0 test changes the outcome only when numbersPerLine is 1.
                    if ((i + 1) % numbersPerLine == 0 && i != 0) {
                        sb.append("\n");
                    } else {
                        sb.append(" ");
                    }
                }
                // The whole sequence is queued in one printStr call. If limit is not a multiple of
                // numbersPerLine, the string ends with a space rather than a newline.
                printer.printStr(sb.toString(), null);
            } else {
                printer.printStr("Sequencia indisponivel\n", null);
                printer.printStr("A API atual nao suporta esse recurso, contate o responsavel.\n", null);
            }
        }

        printer.start();
    }

    /**
     * Byte-stream version of PrintDrawResultA930 with the same inputs, preconditions and ball
     * layout. storeName uses FONTE_MEDIA, drawCode and the prize titles use
     * FONTE_MEDIA_CONDENSADA, and every winner line uses FONTE_PEQUENA.
     */
    public static ArrayList<Byte> PrintDrawResult(
            String storeName,
            String drawCode,
            String priceCard,
            String prize1,
            String prize2,
            String prize3,
            String[] players1,
            String[] buyers1,
            String[] players2,
            String[] buyers2,
            String[] players3,
            String[] buyers3,
            String b3Multiplicity,
            boolean drewAdditionalBall3,
            List<Integer> listOfBalls,
            int limit
    ){
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        AddBytes(INICIALIZA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddEqualLine(byteList);

        AddString("RESULTADO DO SORTEIO",byteList);
        AddBytes(FONTE_MEDIA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(storeName,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddString(drawCode,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO, byteList);
        AddBytes(FONTE_PEQUENA, byteList);
        AddString("================================",byteList);
        AddBytes(IMPRIME_LINHA,byteList);

        AddBytes(ALINHAMENTO_ESQUERDA,byteList);
        AddString("VALOR DA CARTELA..: " + priceCard,byteList);
        AddString("1 PREMIO..........: " + prize1,byteList);
        AddString("2 PREMIO..........: " + prize2,byteList);
        AddString("3 PREMIO..........: " + prize3,byteList);
        AddString("BOLAS SORTEADAS...: " + limit + "/90",byteList);

        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(IMPRIME_LINHA,byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("********************************",byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddString("1 Premio",byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);

        // prize 1 winners
        for (int i = 0; i < players1.length; i++) {
            AddString(buyers1[i] + " (" + players1[i]+")",byteList);
        }


        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("********************************",byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddString("2 Premio",byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);

        // prize 2 winners
        for (int i = 0; i < players2.length; i++) {
            AddString(buyers2[i] + " (" + players2[i]+")",byteList);
        }


        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("********************************",byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddString("3 Premio",byteList);
        if(drewAdditionalBall3){
            // Repeats the style that is already active, so the additional-ball line matches the "3
            // Premio" title.
            AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
            AddString("+ " + b3Multiplicity,byteList);
        }
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);

        // prize 3 winners
        for (int i = 0; i < players3.length; i++) {
            AddString(buyers3[i] + " (" + players3[i]+")",byteList);
        }

        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);

        AddString("********************************",byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddString("SEQUENCIA SORTEADA",byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);

        // Same null handling and line math as the direct-print version: 90 balls give 9 per line.
        // The sequence goes through AddString, so a final line feed always follows the last
        // number, even when the loop ended on a space.
        if(listOfBalls != null){
            StringBuilder sb = new StringBuilder();
            int numbersPerLine = listOfBalls.size() / 10;
            for (int i = 0; i < limit; i++) {
                if(listOfBalls.get(i) < 10){
                    sb.append("0").append(String.valueOf(listOfBalls.get(i)));
                }else{
                    sb.append(String.valueOf(listOfBalls.get(i)));
                }
                if((i + 1) % numbersPerLine == 0 && i != 0){
                    sb.append("\n");
                }else{
                    sb.append(" ");
                }
            }
            AddString(sb.toString(), byteList);
        }else{
            AddString("Sequencia indisponivel",byteList);
            AddString("A API atual nao suporta esse recurso, contate o responsavel.",byteList);
        }
        return byteList;
    }

    /**
     * Builds the stream that opens a draw. drawCodeAndTime is centred under the rule, and buyers
     * follows totalMoney in parentheses, e.g. "Total......: 150,00 (30)". The current time is read
     * separately from drawCodeAndTime.
     */
    public static ArrayList<Byte> PrintDrawHeader(String storeName,String drawCodeAndTime,String cond1,String cond2,String cond3,String drawCode,String priceCard,String buyers,String totalMoney){
        ArrayList<Byte> byteList = new ArrayList<>();
        AddBytes(INICIALIZA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("================================",byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString("SORTEIO",byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(storeName,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(drawCode,byteList);
        AddString("================================",byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(drawCodeAndTime,byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        AddBytes(ALINHAMENTO_ESQUERDA, byteList);
        AddString("Data/hora .: " + Helper.getCurrentDateTimeCompat(),byteList);
        AddString("1. Premio .: " + cond1,byteList);
        AddString("2. Premio .: " + cond2,byteList);
        AddString("3. Premio .: " + cond3,byteList);
        AddString("Valor .....: " + priceCard,byteList);
        AddString("Total......: " + totalMoney + " (" + buyers + ")",byteList);
        AddBytes(IMPRIME_LINHA,byteList);
        return byteList;
    }

    /**
     * Initialises the printer and queues the draw header without calling start(). The returned
     * IPrinter can be handed to PrintCardA930 or PrintCardSmartA930, which take an IPrinter, and
     * then to PrintDrawFooterA930, which ends with start().
     */
    public static IPrinter PrintDrawHeaderA930(String storeName, String drawCodeAndTime, String cond1, String cond2, String cond3, String drawCode, String priceCard, String buyers, String totalMoney) throws PrinterDevException{
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(false, false);
        printer.leftIndent(85);
        printer.printStr("SORTEIO\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr(storeName+"\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(85);
        printer.printStr(drawCode+"\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);
        printer.leftIndent(85);
        printer.printStr(drawCodeAndTime+"\n",null);
        printer.leftIndent(0);
        printer.doubleHeight(false, false);
        printer.printStr("\n", null);

        printer.leftIndent(0);
        printer.printStr("Data/hora .: " + Helper.getCurrentDateTimeCompat()+"\n",null);
        printer.leftIndent(0);
        printer.printStr("1. Premio .: " + cond1+"\n",null);
        printer.leftIndent(0);
        printer.printStr("2. Premio .: " + cond2+"\n",null);
        printer.leftIndent(0);
        printer.printStr("3. Premio .: " + cond3+"\n",null);
        printer.leftIndent(0);
        printer.printStr("Valor .....: " + priceCard+"\n",null);
        printer.leftIndent(0);
        printer.printStr("Total......: " + totalMoney + " (" + buyers + ")\n",null);
        printer.leftIndent(0);
        printer.doubleHeight(false, false);
        printer.printStr("\n", null);
        return printer;
    }

    /**
     * Turns a footer string into a stream. It is split on '|' and each piece becomes either a QR
     * code or one centred line of small text. For example, "Obrigado|<qrcode>abc</qrcode>" adds
     * the text line "Obrigado" and then a QR image that encodes "abc".
     */
    public static ArrayList<Byte> PrintDrawFooter(String footer){
        ArrayList<Byte> byteList = new ArrayList<>();
        AddBytes(INICIALIZA, byteList);
        // split drops trailing empty pieces but keeps inner ones, so "a||b" gives a blank line
        // between a and b, and an empty footer gives one blank line.
        for (String text : footer.split("\\|")){
            // A piece counts as a QR code only if it both starts and ends with the tag; a tag
            // elsewhere is printed as plain text. replace removes every occurrence of both tags
            // from the payload.
            if(text.startsWith("<qrcode>") && text.endsWith("</qrcode>")){
                AddQrCode(text.replace("<qrcode>","").replace("</qrcode>",""),byteList);
            }else{
                AddBytes(FONTE_PEQUENA,byteList);
                AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
                AddBytes(FONTE_PEQUENA,byteList);
                AddString(text,byteList);
            }
        }
        return byteList;
    }

    /**
     * Prints the footer onto the passed printer without init(), so content queued earlier, for
     * example by PrintDrawHeaderA930 and the card methods, prints together with it when start()
     * runs. It follows the same '|' and <qrcode> rules as PrintDrawFooter and adds two blank lines
     * before start().
     */
    public static void PrintDrawFooterA930(IPrinter printer, String footer) throws PrinterDevException {
        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);
        printer.doubleHeight(false,false);

        String[] lines = footer.split("\\|");
        Bitmap bitmap;
        for (String line : lines) {
            if (line.startsWith("<qrcode>") && line.endsWith("</qrcode>")) {
                // QR pieces become a bitmap from QRCodeUtil at IMAGE_SIZE_QRCODE and print at
                // indent 90; text pieces print at indent 85 with a newline added.
                bitmap = QRCodeUtil.generateQrCode(line.replace("<qrcode>", "").replace("</qrcode>", ""), IMAGE_SIZE_QRCODE);
                printer.leftIndent(90);
                printer.printBitmap(bitmap);
            } else {
                printer.leftIndent(85);
                printer.printStr(line + "\n", null);
            }
        }

        printer.printStr("\n", null);
        printer.printStr("\n", null);

        printer.start();
    }

    /**
     * Builds one card for the byte stream: the card number spaced out in upper case, three rows of
     * five cells and the user name. content must have exactly 15 entries, read row by row as
     * indices 0-4, 5-9 and 10-14. Any other length, zero included, yields only the INICIALIZA
     * bytes followed by "cartela invalida".
     */
    public static ArrayList<Byte> PrintCardSmart(String[] content,String cardNumber,boolean canPrintAlMenosUmaDezena,String userName) throws UnsupportedEncodingException {
        ArrayList<Byte> byteList = new ArrayList<>();
        AddBytes(INICIALIZA,byteList);

        if(content.length != 15){
            AddString("cartela invalida", byteList);
            return byteList;
        }

        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(FormatStringToUppercaseSpaced(cardNumber), byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA, byteList);
        // Cell values are inserted unpadded, so "5" and "05" give rows of different widths. Each
        // row passes through PrinterCommand.POS_Print_Text with GBK encoding, and requireNonNull
        // turns a null result into a NullPointerException instead of a silently missing row.
        AddBytes(Objects.requireNonNull(PrinterCommand.POS_Print_Text(String.format("|%s|%s|%s|%s|%s|\n",content[0],content[1],content[2],content[3],content[4]), "GBK", 0, 1, 1, 0)),byteList);
        AddBytes(Objects.requireNonNull(PrinterCommand.POS_Print_Text(String.format("|%s|%s|%s|%s|%s|\n",content[5],content[6],content[7],content[8],content[9]), "GBK", 0, 1, 1, 0)),byteList);
        AddBytes(Objects.requireNonNull(PrinterCommand.POS_Print_Text(String.format("|%s|%s|%s|%s|%s|\n",content[10],content[11],content[12],content[13],content[14]), "GBK", 0, 1, 1, 0)),byteList);

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddString(FormatStringToUppercaseSpaced(userName), byteList);
        return byteList;
    }

    /**
     * Adds one card to a printer prepared by a header method, with no init() and no start(), so
     * nothing appears until a later start(), for example in PrintDrawFooterA930. An invalid
     * content length queues "cartela invalida" and returns early with the font left at FONT_12_24.
     */
    public static void PrintCardSmartA930(IPrinter printer, String[] content, String cardNumber, boolean canPrintAlMenosUmaDezena, String userName) throws PrinterDevException {
        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);
        printer.doubleHeight(false,false);

        if(content.length != 15){
            printer.leftIndent(0);
            printer.printStr("cartela invalida\n", null);
            return;
        }

        printer.doubleHeight(true, true);
        printer.leftIndent(110);
        printer.printStr(FormatStringToUppercaseSpaced(cardNumber)+"\n", null);

        // The grid uses FONT_32_48 at the left margin. The user name then switches to FONT_16_32,
        // which is still selected when the method returns.
        printer.fontSet(EFontTypeAscii.FONT_32_48,EFontTypeExtCode.FONT_16_16);
        printer.leftIndent(0);

        // Same unpadded row format as PrintCardSmart, queued as plain text instead of through
        // PrinterCommand.
        printer.printStr(Objects.requireNonNull(String.format("|%s|%s|%s|%s|%s|\n", content[0], content[1], content[2], content[3], content[4])), null);
        printer.printStr(Objects.requireNonNull(String.format("|%s|%s|%s|%s|%s|\n", content[5], content[6], content[7], content[8], content[9])), null);
        printer.printStr(Objects.requireNonNull(String.format("|%s|%s|%s|%s|%s|\n", content[10], content[11], content[12], content[13], content[14])), null);

        printer.leftIndent(85);
        printer.fontSet(EFontTypeAscii.FONT_16_32,EFontTypeExtCode.FONT_16_16);
        printer.printStr(FormatStringToUppercaseSpaced(userName)+"\n", null);

        printer.printStr("\n", null);

        printer.leftIndent(0);
    }

    /**
     * Builds a test page. plainText chooses between grid rows produced by
     * PrinterCommand.POS_Print_Text followed by POS_Set_LF, and raw GBK bytes of the same rows
     * each ending in "\n". A QR code from AddQrCode and a closing text line follow.
     */
    public static ArrayList<Byte> PrintTest(boolean plainText) throws UnsupportedEncodingException {
        ArrayList<Byte> byteList = new ArrayList<>();
        AddBytes(INICIALIZA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddEqualLine(byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString("Teste de Impressora",byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddString(Helper.getCurrentDateTimeCompat(),byteList);
        AddEqualLine(byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA,byteList);
        if(!plainText){
            // These rows carry no "\n", so the single POS_Set_LF after the third row is the only
            // explicit line feed in this branch.
            AddBytes(PrinterCommand.POS_Print_Text("|01|02|03|04|05|", "GBK", 0, 1, 1, 0),byteList);
            AddBytes(PrinterCommand.POS_Print_Text("|06|07|08|09|10|", "GBK", 0, 1, 1, 0),byteList);
            AddBytes(PrinterCommand.POS_Print_Text("|11|12|13|14|15|", "GBK", 0, 1, 1, 0),byteList);
            AddBytes(PrinterCommand.POS_Set_LF(), byteList);
        }else{
            AddBytes(String.format("|%s|%s|%s|%s|%s|\n", "01", "02", "03", "04", "05").getBytes("GBK"), byteList);
            AddBytes(String.format("|%s|%s|%s|%s|%s|\n", "06", "07", "08", "09", "10").getBytes("GBK"), byteList);
            AddBytes(String.format("|%s|%s|%s|%s|%s|\n", "11", "12", "13", "14", "15").getBytes("GBK"), byteList);
        }

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("Se voce esta lendo esta mensagem, entao a impressora termica esta funcionando corretamente.",byteList);
        // The QR code is added as converted image bytes between the message and the closing line.
        AddQrCode("https://vendor.example/",byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString("Acme Games (c) 2024",byteList);

        return byteList;
    }

    /**
     * Direct-print test page: the title between rules, the grid in FONT_32_48 at double height, a
     * message line, a QR bitmap at indent 90, a closing line, then step(150) and start().
     */
    public static void PrintTestA930() throws PrinterDevException {
        IPrinter printer = PrinterApp.getDal().getPrinter();
        printer.init();

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        printer.doubleHeight(true, true);
        printer.leftIndent(85);
        printer.printStr("Teste de Impressora\n", null);

        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("================================\n", null);

        // The grid is the only part printed in the large font; FONT_12_24 and normal height are
        // restored right after it.
        printer.fontSet(EFontTypeAscii.FONT_32_48,EFontTypeExtCode.FONT_16_16);
        printer.doubleHeight(true, true);

        printer.printStr("|01|02|03|04|05|\n", null);
        printer.printStr("|06|07|08|09|10|\n", null);
        printer.printStr("|11|12|13|14|15|\n", null);

        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);
        printer.doubleHeight(false,false);
        printer.leftIndent(0);
        printer.printStr("Se voce est\u00E1 lendo esta mensagem, ent\u00E3o a impressora t\u00E9rmica est\u00E1 funcionando corretamente.\n", null);

        Bitmap qrCode = QRCodeUtil.generateQrCode("https://vendor.example/",IMAGE_SIZE_QRCODE);
        printer.leftIndent(90);
        printer.printBitmap(qrCode);

        printer.leftIndent(0);
        printer.printStr("Acme Games (c) 2024\n", null);

        printer.step(150);
        printer.start();
    }

    /**
     * Builds a card like PrintCardSmart, but with the card number as given rather than spaced, in
     * FONTE_MEDIA, and with rows encoded straight to GBK bytes instead of through PrinterCommand.
     * headerMonotype selects the framed grid built from the escaped characters, with a border row
     * before, between and after the three cell rows; otherwise the plain pipe rows are used. The
     * same 15-entry rule applies.
     */
    public static ArrayList<Byte> PrintCard(String[] content,String cardNumber,boolean headerMonotype,boolean canPrintAlMenosUmaDezena,String userName) throws UnsupportedEncodingException {
        ArrayList<Byte> byteList = new ArrayList<>();
        AddBytes(INICIALIZA,byteList);

        if(content.length != 15){
            AddString("cartela invalida", byteList);
            return byteList;
        }

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA,byteList);
        AddString(cardNumber, byteList);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA, byteList);
        if(headerMonotype){
            AddBytes(String.format("\u250F\u2501\u2501\u2533\u2501\u2501\u2533\u2501\u2501\u2533\u2501\u2501\u2533\u2501\u2501\u2513\n").getBytes("GBK"),byteList);
            AddBytes(String.format("\u2503%s\u2503%s\u2503%s\u2503%s\u2503%s\u2503\n", content[0], content[1], content[2], content[3], content[4]).getBytes("GBK"), byteList);
            AddBytes(String.format("\u2523\u2501\u2501\u254B\u2501\u2501\u254B\u2501\u2501\u254B\u2501\u2501\u254B\u2501\u2501\u252B\n").getBytes("GBK"),byteList);
            AddBytes(String.format("\u2503%s\u2503%s\u2503%s\u2503%s\u2503%s\u2503\n", content[5], content[6], content[7], content[8], content[9]).getBytes("GBK"), byteList);
            AddBytes(String.format("\u2523\u2501\u2501\u254B\u2501\u2501\u254B\u2501\u2501\u254B\u2501\u2501\u254B\u2501\u2501\u252B\n").getBytes("GBK"),byteList);
            AddBytes(String.format("\u2503%s\u2503%s\u2503%s\u2503%s\u2503%s\u2503\n", content[10], content[11], content[12], content[13], content[14]).getBytes("GBK"), byteList);
            AddBytes(String.format("\u2517\u2501\u2501\u253B\u2501\u2501\u253B\u2501\u2501\u253B\u2501\u2501\u253B\u2501\u2501\u251B\n").getBytes("GBK"),byteList);
        }else{
            AddBytes(String.format("|%s|%s|%s|%s|%s|\n", content[0], content[1], content[2], content[3], content[4]).getBytes("GBK"), byteList);
            AddBytes(String.format("|%s|%s|%s|%s|%s|\n", content[5], content[6], content[7], content[8], content[9]).getBytes("GBK"), byteList);
            AddBytes(String.format("|%s|%s|%s|%s|%s|\n", content[10], content[11], content[12], content[13], content[14]).getBytes("GBK"), byteList);

        }

        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_MEDIA_CONDENSADA,byteList);
        AddString(FormatStringToUppercaseSpaced(userName), byteList);

        return byteList;
    }

    /**
     * Prints the plain grid, spaced card number and user name layout of PrintCardSmartA930 onto
     * the passed printer, without init() or start(), and returns early with "cartela invalida" for
     * any content length other than 15.
     */
    public static void PrintCardA930(IPrinter printer, String[] content, String cardNumber, boolean headerMonotype, boolean canPrintAlMenosUmaDezena, String userName) throws PrinterDevException {
        printer.fontSet(EFontTypeAscii.FONT_12_24,EFontTypeExtCode.FONT_16_16);
        printer.doubleHeight(false,false);

        if(content.length != 15){
            printer.leftIndent(0);
            printer.printStr("cartela invalida\n", null);
            return;
        }

        printer.doubleHeight(true, true);
        printer.leftIndent(110);
        printer.printStr(FormatStringToUppercaseSpaced(cardNumber)+"\n", null);

        printer.fontSet(EFontTypeAscii.FONT_32_48,EFontTypeExtCode.FONT_16_16);
        printer.leftIndent(0);

        printer.printStr(Objects.requireNonNull(String.format("|%s|%s|%s|%s|%s|\n", content[0], content[1], content[2], content[3], content[4])), null);
        printer.printStr(Objects.requireNonNull(String.format("|%s|%s|%s|%s|%s|\n", content[5], content[6], content[7], content[8], content[9])), null);
        printer.printStr(Objects.requireNonNull(String.format("|%s|%s|%s|%s|%s|\n", content[10], content[11], content[12], content[13], content[14])), null);

        printer.leftIndent(85);
        printer.fontSet(EFontTypeAscii.FONT_16_32,EFontTypeExtCode.FONT_16_16);
        printer.printStr(FormatStringToUppercaseSpaced(userName)+"\n", null);

        printer.printStr("\n", null);

        printer.leftIndent(0);
    }



    // Three consecutive ESC bytes act as a fragment separator and are dropped
    private static ArrayList<byte[]> SplitBytesList(ArrayList<Byte> byteList){
        // n counts the current run of consecutive 0x1B bytes, and dataIndex marks the first byte
        // of the fragment being collected.
        int n = 0;
        int dataIndex = 0;
        ArrayList<byte[]> byteListFragment = new ArrayList<>();
        for(int i = 0; i < byteList.size(); i++){
            if(byteList.get(i) == 0x1B){
                n++;
            }else{
                n = 0;
            }
            // A fragment closes when the third 0x1B in a row is seen or at the last byte. For [A,
            // B, 1B, 1B, 1B, C, D] the run completes at i = 4, giving [A, B] with the three 0x1B
            // bytes dropped, and the last byte at i = 6 gives [C, D]. If the last byte itself
            // completes a run, the end-of-list case applies and those 0x1B bytes are kept.
            if(n == 3 || (byteList.size() - 1) == i) { 
                // When closing on a separator the fragment ends at i - 3, the byte before the run;
                // at the end of the list it ends at i. A run at the very start gives length (2 -
                // 3) + 1 - 0 = 0, so an empty fragment is added, and a one-byte list gives one
                // one-byte fragment.
                byte[] byteArray = new byte[((byteList.size() - 1) == i ? i : i - 3) + 1 - dataIndex];
                for (int j = dataIndex; j <= ((byteList.size() - 1) == i ? i : i - 3); j++) {
                    byteArray[j - dataIndex] = byteList.get(j);
                }
                byteListFragment.add(byteArray);
                // The next fragment starts just past the current byte, which skips the separator
                // run entirely.
                dataIndex = i + 1;
                // n is cleared so that a fourth 0x1B begins a new run instead of closing another
                // fragment at once.
                n = 0;
            }
        }
        // An empty input list produces no fragments.
        return byteListFragment;
    };

    /**
     * Sends a built stream over Bluetooth one fragment at a time, in order. If any write throws,
     * the remaining fragments are skipped and the method returns without calling the listener. The
     * listener fires only after all writes, which includes an empty stream where nothing was
     * written.
     */
    public static void splitBytesAndSendToPrinter(ArrayList<Byte> byteList, BluetoothService mService) {
        ArrayList<byte[]> byteListFragment = SplitBytesList(byteList);
        for (int i = 0; i < byteListFragment.size(); i++){
            try {
                mService.write(byteListFragment.get(i));
            }catch (Exception e){
                return;
            };
        };
        if(PrinterManager.printCompleteListener != null){
            PrinterManager.printCompleteListener.printComplete();
        };
    };

    /**
     * Encodes str as ISO-8859-1 and appends one IMPRIME_LINHA byte, so each call prints as its own
     * line. Characters outside that charset become '?' through String.getBytes. A null str throws
     * NullPointerException, which this catch does not handle.
     */
    private static void AddString(String str, ArrayList<Byte> bArray) {
        try {
            PrinterManager.AddBytes(str.getBytes("iso-8859-1"), bArray);
            for (int i = 0; i < PrinterManager.IMPRIME_LINHA.length; i++)
                bArray.add(PrinterManager.IMPRIME_LINHA[i]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the bytes in order, boxing each one into the list; an empty array adds nothing.
     */
    private static void AddBytes(byte[] bytes, ArrayList<Byte> byteList){
        for (int i = 0; i < bytes.length; i++){
            byteList.add(bytes[i]);
        };
    };

    /**
     * QR codes go through the same bitmap conversion as any other image: generated at
     * IMAGE_SIZE_QRCODE, then converted at AddImage's width.
     */
    private static void AddQrCode(String text,ArrayList<Byte> byteList){
        Bitmap qrCode = QRCodeUtil.generateQrCode(text,IMAGE_SIZE_QRCODE);
        AddImage(byteList,qrCode);
    };
    private static void AddQrCodeWithLabel(String text,String label,ArrayList<Byte> byteList){
        Bitmap qrCode = QRCodeUtil.generateQrCode(text,IMAGE_SIZE_QRCODE);
        AddImage(byteList,qrCode);
        AddBytes(ALINHAMENTO_CENTRALIZADO,byteList);
        AddBytes(FONTE_PEQUENA,byteList);
        AddString(label,byteList);
    };

    /**
     * Converts the bitmap with PrintPicture.POS_PrintBMP at IMAGE_SIZE_58MM and appends the result
     * unchanged. These bytes later pass through SplitBytesList like the rest of the stream, so any
     * run of three 0x1B bytes inside them is treated as a separator too.
     */
    private static void AddImage(ArrayList<Byte> byteList,Bitmap bitmap){
        byte[] bytes = PrintPicture.POS_PrintBMP(bitmap,IMAGE_SIZE_58MM,0);
        for (int i = 0; i < bytes.length; i++){
            byteList.add(bytes[i]);
        }
    }

    /**
     * Shared '=' rule line; because it goes through AddString, it ends with its own line feed.
     */
    private static void AddEqualLine(ArrayList<Byte> byteList){
        AddString("================================",byteList);
    }

    /**
     * Replaces any earlier listener; passing null stops completion notifications.
     */
    public static void setPrintCompleteListener(IPrintCompleteListener listener){
        PrinterManager.printCompleteListener = listener;
    };

}
