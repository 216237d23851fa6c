/*
 * Tests Principal's lot generation and related tools: GerarLotes writing each lot's XML and text
 * summary, GeraLoteRps run in a child JVM, the return file, removal of cancelled services, the DAO
 * queries over customers and services, and the closing of a session after a failed save. Input
 * services go into the static list Principal.tomaServico, and maxLote and issRetido are set on
 * Principal before the dialog runs. Results are checked by reading the written files and by SQL on
 * the database, and lot and return files are deleted from the working directory after each test.
 */
package br.com.almelin.isscaucaia.view;

import static br.com.almelin.isscaucaia.view.PrincipalTest.*;
import static br.com.almelin.isscaucaia.view.Tela.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.almelin.isscaucaia.beans.TomadorServico;
import br.com.almelin.isscaucaia.beans.Tomadores;
import br.com.almelin.isscaucaia.dao.ServicoDao;
import br.com.almelin.isscaucaia.dao.ServicoDaoH;
import br.com.almelin.isscaucaia.dao.TomadorDao;
import br.com.almelin.isscaucaia.util.HibernateUtil;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LotesXmlTest {

    @BeforeEach
    void limpar() throws Exception {
        resetar();
    }

    @AfterEach
    void apagarArquivos() {
        // Deletes lot and return files left in the working directory, matched by name prefix.
        for (File f : new File(".").listFiles()) {
            if (f.getName().startsWith(".\\lotes") || f.getName().startsWith("rps_retorno")) {
                f.delete();
            }
        }
    }

    /**
     * Every service shares the same address and dates. The rate and list item use decimal commas,
     * and the key is derived from the description.
     */
    static TomadorServico servico(String cpf, String nome, String descricao, String valor, String desconto) {
        TomadorServico s = new TomadorServico();
        s.setCpf(cpf);
        s.setNome(nome);
        s.setEndereco("RUA DAS FLORES");
        s.setNumero("100");
        s.setBairro("CENTRO");
        s.setCidade("CAUCAIA");
        s.setEstado("CE");
        s.setCep("61600000");
        s.setEmail("tomador@exemplo.com");
        s.setMatricula("A001");
        s.setDescricao(descricao);
        s.setQuantidade(1);
        s.setDtInicial("20261201");
        s.setDtFinal("20261231");
        s.setValor(new BigDecimal(valor));
        s.setDescontoCondicionado(new BigDecimal(desconto));
        s.setDescontoIncondicionado(new BigDecimal("0.00"));
        s.setAliquota("2,00");
        s.setItemServico("8,01");
        s.setTributacao("8599604");
        s.setChave("CH-" + descricao);
        return s;
    }

    /** Abre GerarLotes pela tela e clica em "Gerar Lotes", esperando o fim. */
    static void gerarXml(Principal tela) throws Exception {
        // Posted with invokeLater so the test thread is not held while the dialog is open. The
        // one-element array lets the polling lambda hand back the visible GerarLotes window.
        SwingUtilities.invokeLater(tela::ChamaGerarLotes);
        GerarLotes[] dialogo = new GerarLotes[1];
        esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof GerarLotes && w.isShowing()) {
                    dialogo[0] = (GerarLotes) w;
                }
            }
            return dialogo[0] != null;
        });
        edt(() -> Tela.<JButton>campo(dialogo[0], "btnIniciar").doClick());
        // The dialog closing marks the end of generation.
        esperar(() -> !dialogo[0].isShowing());
    }

    static String ler(String nome) throws Exception {
        return Files.readString(Path.of(nome), Charset.defaultCharset());
    }

    static void tresServicos() {
        // With maxLote 2, the three services split into lot 0 with two RPS and lot 1 with one.
        Principal.maxLote = 2;
        Principal.tomaServico.clear();
        Principal.tomaServico.add(servico("12345678909", "MARIA DA SILVA", "MENSALIDADE", "850.00", "0.00"));
        Principal.tomaServico.add(servico("12345678909", "MARIA DA SILVA", "MATERIAL", "33.33", "5.00"));
        Principal.tomaServico.add(servico("98765432100", "JOÃO PEREIRA", "TRANSPORTE", "120.50", "0.00"));
    }

    /** Os arquivos que GerarLotes grava na pasta atual para a escola salva. */
    static String arquivoLote(int lote, String fim) throws Exception {
        // Relative path with backslash separators: lote 0 with fim protocolo_.xml gives .\lotes
        // plus the CNPJ, then \e, the school id, lote0protocolo_.xml.
        return ".\\lotes" + CNPJ + "\\e" + valor("SELECT id FROM escolas") + "lote" + lote + fim;
    }

    static void retorno(Principal tela) throws Exception {
        edt(() -> {
            try {
                // GeraRetorno runs on the event thread, and its IOException is rethrown unchecked.
                tela.GeraRetorno();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static long contar(String texto, String trecho) {
        // split with limit -1 keeps trailing empty pieces, so a text with two matches yields three
        // pieces and the count is 2. Pattern.quote makes the fragment match literally.
        return texto.split(java.util.regex.Pattern.quote(trecho), -1).length - 1;
    }

    @Test
    void gerarLotesXmlDivideEmLotesDeMaxLoteComOResumo() throws Exception {
        Principal tela = escolaEscolhida();
        tresServicos();
        gerarXml(tela);
        String lote0 = ler(arquivoLote(0, "protocolo_.xml"));
        String lote1 = ler(arquivoLote(1, "protocolo_.xml"));
        assertTrue(lote0.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ns1:ReqEnvioLoteRPS"));
        // o cabeçalho leva a escola, o período, a quantidade e o total de cada lote
        assertTrue(lote0.contains("<CodCidade>2303709</CodCidade>\n    <CPFCNPJRemetente>" + CNPJ + "</CPFCNPJRemetente>\n    <RazaoSocialRemetente>ESCOLA MODELO</RazaoSocialRemetente>"));
        // Both services in lot 0 start on 20261201, and the total is 850.00 + 33.33 = 883.33.
        assertTrue(lote0.contains("<dtInicio>2026-12-01</dtInicio>\n    <dtFim>2026-12-01</dtFim>\n    <QtdRPS>2</QtdRPS>\n    <ValorTotalServicos>883.33</ValorTotalServicos>"));
        assertTrue(lote1.contains("<QtdRPS>1</QtdRPS>\n    <ValorTotalServicos>120.50</ValorTotalServicos>"));
        assertEquals(2, contar(lote0, "<Rps>"));
        assertEquals(1, contar(lote1, "<Rps>"));
        assertTrue(lote1.contains("<ns2:Discriminacao>TRANSPORTE</ns2:Discriminacao>"));
        // RPS numbers run on across lots: 1 and 2 in lot 0, 3 in lot 1.
        assertTrue(lote0.contains("<ns2:Numero>1</ns2:Numero>"));
        assertTrue(lote1.contains("<ns2:Numero>3</ns2:Numero>"));
        // o prestador vai com a inscrição sem o último dígito
        assertTrue(lote0.contains("<ns2:Cnpj>" + CNPJ + "</ns2:Cnpj>\n        <ns2:InscricaoMunicipal>123456</ns2:InscricaoMunicipal>"));
        // tomadores com CPF; cada RPS assinada com os seus dados
        assertEquals(2, contar(lote0, "<ns2:IndicacaoCpfCnpj>1</ns2:IndicacaoCpfCnpj>"));
        // Each RPS carries a 40-character lowercase hex signature, and the two in lot 0 must
        // differ.
        java.util.regex.Matcher assinatura = java.util.regex.Pattern.compile("<Assinatura>([0-9a-f]{40})</Assinatura>").matcher(lote0);
        assertTrue(assinatura.find());
        String primeira = assinatura.group(1);
        assertTrue(assinatura.find());
        assertNotEquals(primeira, assinatura.group(1));
        String conteudo0 = ler(arquivoLote(0, "conteudo.txt"));
        assertTrue(conteudo0.contains("CPF: 12345678909 Descrição: MATERIAL"));
        // The summary ends with the lot total, formatted by GerarLotes.currencyFormat.
        assertTrue(conteudo0.endsWith("Total: " + GerarLotes.currencyFormat(new BigDecimal("883.33"))));
        assertTrue(ler(arquivoLote(1, "conteudo.txt")).endsWith("Total: " + GerarLotes.currencyFormat(new BigDecimal("120.50"))));
    }

    @Test
    void xmlLevaOIssRetidoEOsDescontos() throws Exception {
        Principal tela = escolaEscolhida();
        tresServicos();
        // The static flag is reset right after generation so later tests get IssRetido 2.
        Principal.issRetido = true;
        gerarXml(tela);
        Principal.issRetido = false;
        String lote0 = ler(arquivoLote(0, "protocolo_.xml"));
        assertEquals(2, contar(lote0, "<ns2:IssRetido>1</ns2:IssRetido>"));
        assertTrue(lote0.contains("<ns2:ValorServicos>33.33</ns2:ValorServicos>"));
        // The rate 2,00 comes out with a decimal point.
        assertTrue(lote0.contains("<ns2:Aliquota>2.00</ns2:Aliquota>"));
        assertTrue(lote0.contains("<ns2:DescontoCondicionado>5.00</ns2:DescontoCondicionado>"));

        tresServicos();
        gerarXml(tela);
        lote0 = ler(arquivoLote(0, "protocolo_.xml"));
        assertEquals(2, contar(lote0, "<ns2:IssRetido>2</ns2:IssRetido>"));
    }

    @Test
    void gerarLotesAtualizaSoOProprioServico() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(Files.createTempDirectory("gestor"), "remessa.txt"));
        // dois tomadores com a mesma descrição
        sql("UPDATE iss_servico SET descricao = '2026 TRANSPORTE' WHERE chave = 'CH0001'");
        String id = valor("SELECT id FROM iss_servico WHERE chave = 'CH0003'");
        TomadorServico joao = servico("98765432100", "JOAO PEREIRA", "2026 TRANSPORTE", "120.50", "5.00");
        joao.setIdServico(Integer.parseInt(id));
        Principal.tomaServico.clear();
        Principal.tomaServico.add(joao);
        gerarXml(tela);
        assertEquals("MARIA DA SILVA|850.00|17.00", valor("SELECT CONCAT_WS('|', nome, valor, valor_iss) FROM iss_servico WHERE chave = 'CH0001'"));
        // The value 120.50 at 2,00 gives 2.41 of ISS, and the lot field reads sem lote.
        assertEquals("JOAO PEREIRA|2.41|sem lote", valor("SELECT CONCAT_WS('|', nome, valor_iss, lote) FROM iss_servico WHERE id = " + id));
    }

    @Test
    void falhaAoGravarOLoteAvisa() throws Exception {
        Principal tela = escolaEscolhida();
        tresServicos();
        // A directory in place of the lot file makes the write fail, which must raise the error
        // message.
        new File(arquivoLote(0, "protocolo_.xml")).mkdir();
        gerarXml(tela);
        esperarMensagem("Erro ao gravar o lote 0");
    }

    @Test
    void gerarLotesSemServicosNaoEscreveNada() throws Exception {
        Principal tela = escolaEscolhida();
        // An empty list must leave no lot file behind.
        Principal.tomaServico.clear();
        gerarXml(tela);
        assertFalse(new File(arquivoLote(0, "protocolo_.xml")).exists());
    }

    /** Roda GeraLoteRps.GeraLotesRps num processo à parte: ele termina com System.exit. */
    public static class LoteUnico {
        /**
         * The background thread waits for any showing window, clicks its button on the event
         * thread, and so closes the dialog GeraLotesRps opens on the main thread.
         */
        public static void main(String[] args) {
            Principal.cnpj = CNPJ;
            Principal.inscricao = "1234567";
            tresServicos();
            new Thread(() -> {
                JButton[] botao = new JButton[1];
                esperar(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing()) {
                            botao[0] = achar(w, JButton.class);
                        }
                    }
                    return botao[0] != null;
                });
                SwingUtilities.invokeLater(botao[0]::doClick);
            }).start();
            new GeraLoteRps().GeraLotesRps();
        }
    }

    /** LoteUnico na pasta, num processo cujo charset padrão não é UTF-8; devolve o código de saída. */
    static int loteUnico(Path pasta) throws Exception {
        // Same java binary and classpath, with ISO-8859-1 as the default charset and the temporary
        // folder as the working directory. The output goes to the test's console.
        Process processo = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=ISO-8859-1",
                "-cp", System.getProperty("java.class.path"), LoteUnico.class.getName())
                .directory(pasta.toFile()).inheritIO().start();
        // Waits up to 60 seconds. destroyForcibly runs either way so a hung child is not left
        // behind, and the assertion comes before exitValue, which throws while the process is
        // still running.
        boolean terminou = processo.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
        processo.destroyForcibly();
        assertTrue(terminou);
        return processo.exitValue();
    }

    @Test
    void geraLotesRpsEscreveCadaLoteEmProcessoProprio(@org.junit.jupiter.api.io.TempDir Path pasta) throws Exception {
        Principal tela = abrir();
        salvarEscola(tela, CNPJ, "ESCOLA MODELO", "1234567", 1, "");
        // The child reads iss.properties from its working directory, so it is copied into the
        // folder.
        Files.copy(Path.of("iss.properties"), pasta.resolve("iss.properties"));
        assertEquals(0, loteUnico(pasta));
        // Lots of two: lote0.xml holds two RPS and lote1.xml holds the third.
        assertEquals(2, contar(Files.readString(pasta.resolve(".\\lotes\\lote0.xml")), "<Rps>"));
        String lote = Files.readString(pasta.resolve(".\\lotes\\lote1.xml"));
        assertEquals(1, contar(lote, "<Rps>"));
        // The accented name must come through even though the child's default charset is
        // ISO-8859-1.
        assertTrue(lote.contains("<ns2:RazaoSocial>JOÃO PEREIRA</ns2:RazaoSocial>"));
        assertTrue(lote.contains("<ns2:Cpf>98765432100</ns2:Cpf>"));
        assertTrue(lote.contains("<ns2:ItemListaServico>8.01</ns2:ItemListaServico>"));
        // Inscrição 1234567 is written as 123456, and item 8,01 as 8.01.
        assertTrue(lote.contains("<ns2:InscricaoMunicipal>123456</ns2:InscricaoMunicipal>"));
    }

    @Test
    void geraLotesRpsSemIssPropertiesNaoGeraLotes(@org.junit.jupiter.api.io.TempDir Path pasta) throws Exception {
        // Without iss.properties the child exits with a non-zero code and writes no lot.
        assertNotEquals(0, loteUnico(pasta));
        assertFalse(Files.exists(pasta.resolve(".\\lotes\\lote0.xml")));
    }

    @Test
    void retornoListaChaveEStatusDosServicosComLote() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(Files.createTempDirectory("gestor"), "remessa.txt"));
        sql("UPDATE iss_servico SET lote = 'L10*' WHERE chave = 'CH0002'");
        sql("UPDATE iss_servico SET lote = 'L11' WHERE chave = 'CH0003'");
        retorno(tela);
        esperarMensagem("Arquivo gerado na pasta");
        // One key,status line per service with a lot, each ending in CRLF: L10* gives * and L11
        // gives L. CH0001 does not appear.
        assertEquals("CH0002,*\r\nCH0003,L\r\n", ler("rps_retorno" + CNPJ + ".txt"));

        edt(() -> Tela.<javax.swing.JTextField>campo(tela, "txtProcurar").setText("NINGUEM"));
        retorno(tela);
        // A search text that matches nothing gives no file and a message instead.
        esperarMensagem("Nenhum retorno gerado.");
    }

    @Test
    void removerApagaSoOsServicosCancelados() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(Files.createTempDirectory("gestor"), "remessa.txt"));
        // Before any lot ends in *, nothing is removed and a message is shown. After CH0002 is
        // marked, only that row goes.
        edt(tela::RemoverServico);
        esperarMensagem("Nenhum item cancelado(*) foi encontrado.");
        sql("UPDATE iss_servico SET lote = 'L10*' WHERE chave = 'CH0002'");
        edt(tela::RemoverServico);
        esperarMensagem("Operação realizada com sucesso.");
        assertEquals("2", valor("SELECT COUNT(*) FROM iss_servico"));
        assertEquals("0", valor("SELECT COUNT(*) FROM iss_servico WHERE chave = 'CH0002'"));
    }

    @Test
    void consultasDeTomadoresESomaPorLote() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(Files.createTempDirectory("gestor"), "remessa.txt"));
        int escola = Integer.parseInt(valor("SELECT id FROM escolas"));
        TomadorDao tomadores = new TomadorDao();
        for (String[] t : new String[][] {{"12345678909", "MARIA DA SILVA"}, {"98765432100", "JOAO PEREIRA"}}) {
            Tomadores tomador = new Tomadores();
            tomador.setEscola(escola);
            tomador.setCpf(t[0]);
            tomador.setNome(t[1]);
            tomadores.salvar(tomador);
        }
        // getFiltro matches the lower-case name maria and also a service description such as
        // TRANSPORTE. Maria's entity carries her two services.
        ArrayList<Tomadores> maria = tomadores.getFiltro(escola, "maria", null, null);
        assertEquals(1, maria.size());
        assertEquals(2, maria.get(0).getServicos().size());
        assertEquals(1, tomadores.getFiltro(escola, "TRANSPORTE", null, null).size());
        assertEquals("JOAO PEREIRA", tomadores.getProcuraCpf("98765432100").get(0).getNome());
        assertEquals("12345678909", tomadores.getProcuraNome("maria da silva").get(0).getCpf());
        assertEquals(2, tomadores.getTodos().size());
        // getUltimo returns the id of the last customer saved, the second one in getTodos here.
        assertEquals(tomadores.getTodos().get(1).getId(), tomadores.getUltimo());

        // os serviços "sem lote" vêm mesmo quando o texto não acha nada
        assertEquals(3, new ServicoDao().getFiltroSemLote(escola, "NINGUEM", null, null).size());
        assertEquals(3, new ServicoDaoH().getFiltroSemLote(escola, "NINGUEM", null, null).size());

        sql("UPDATE iss_servicoh SET lote = 'L7' WHERE cpf = '12345678909'");
        sql("UPDATE iss_servico SET lote = 'L7' WHERE cpf = '12345678909'");
        // The lot label matches with its spaces ignored. The sum 850.00 + 33.33 comes back as text
        // with a decimal comma, 883,33, and a lot with no services gives 0,00.
        assertEquals("883,33", new ServicoDaoH().getSomaValoresPorLote(" L7 "));
        assertEquals("883,33", new ServicoDao().getSomaValoresPorLote("L7"));
        assertEquals("0,00", new ServicoDaoH().getSomaValoresPorLote("L8"));
    }

    @Test
    void tomadorQueNaoGravaFechaASessao() throws Exception {
        TomadorDao tomadores = new TomadorDao();
        Tomadores nomeLongo = new Tomadores();
        nomeLongo.setCpf("12345678909");
        // A 101-character name makes salvar throw. Afterwards, the thread's session, read from
        // sessaoAtual through reflection, must be closed.
        nomeLongo.setNome("N".repeat(101));
        assertThrows(RuntimeException.class, () -> tomadores.salvar(nomeLongo));
        assertFalse(Tela.<ThreadLocal<Session>>campo(HibernateUtil.getInstance(), "sessaoAtual").get().isOpen());
        Tomadores naoGravado = new Tomadores();
        naoGravado.setNome("NINGUEM");
        // A customer that was never saved cannot be updated, and again the session must end up
        // closed.
        assertThrows(RuntimeException.class, () -> tomadores.atualizar(naoGravado));
        assertFalse(Tela.<ThreadLocal<Session>>campo(HibernateUtil.getInstance(), "sessaoAtual").get().isOpen());
    }
}
