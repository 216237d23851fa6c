/*
 * Drives the Principal window end to end on the Swing event thread and checks both what the screen
 * shows and what ends up in the MySQL tables. Each test starts from emptied tables, opens the
 * window through abrir, and then fills fields and clicks buttons that it reaches by their field
 * names. The helpers chain together: salvarEscola writes a school, escolher loads it back by CNPJ,
 * txt writes a sample import file into the temporary folder, and importar feeds that file to the
 * window and waits for the import to settle. Dialog texts are read from the shared mensagens list,
 * which the watcher thread in Tela fills.
 */
package br.com.almelin.isscaucaia.view;

import static br.com.almelin.isscaucaia.view.Tela.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.toedter.calendar.JDateChooser;

class PrincipalTest {

    /**
     * CNPJ without punctuation; stored values are compared against it, so formatted input must
     * come out as these digits.
     */
    static final String CNPJ = "11222333000181";

    /**
     * A fresh folder for each test, used for the import files and for the file chooser's answer.
     */
    @TempDir
    Path pasta;

    @BeforeEach
    void limpar() throws Exception {
        // Drops the per-school RPS tables and empties the others, so no test sees rows left by an
        // earlier one.
        resetar();
    }

    /** Preenche a escola na tela e clica em Salvar. */
    static void salvarEscola(Principal tela, String cnpj, String razao, String inscricao, int natureza, String chave) throws Exception {
        // All field changes and the click run in one invokeAndWait, so the save starts only after
        // every field holds its value; natureza is a combo index, and tributação is fixed at index
        // 7.
        edt(() -> {
            Tela.<JTextField>campo(tela, "txtCnpj").setText(cnpj);
            Tela.<JTextField>campo(tela, "txtRazaoSocial").setText(razao);
            Tela.<JTextField>campo(tela, "txtInscricao").setText(inscricao);
            Tela.<JTextField>campo(tela, "txtKey").setText(chave);
            Tela.<JComboBox<?>>campo(tela, "comboNatureza").setSelectedIndex(natureza);
            Tela.<JComboBox<?>>campo(tela, "comboTributacao").setSelectedIndex(7);
            Tela.<JButton>campo(tela, "btnSalvar").doClick();
        });
    }

    /** Digita o CNPJ e sai do campo, como o usuário escolhe a escola. */
    static void escolher(Principal tela, String cnpj) throws Exception {
        edt(() -> {
            JTextField campo = Tela.campo(tela, "txtCnpj");
            campo.setText(cnpj);
            // The window's own focus-lost listeners are called by hand with a synthetic event,
            // since a field that never had focus would not receive one.
            for (FocusListener l : campo.getFocusListeners()) {
                l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
            }
        });
        // o foco sai do campo, como quando o usuário segue para outro
        edt(() -> Tela.<JTextField>campo(tela, "txtProcurar").requestFocusInWindow());
        // The pause lets the focus change settle, and the empty edt call then waits until the
        // events it queued have been handled.
        dormir(200);
        edt(() -> { });
    }

    static void clicar(Principal tela, String botao) throws Exception {
        edt(() -> {
            Tela.<JButton>campo(tela, botao).doClick();
        });
    }

    /** Uma escola salva pela tela e escolhida pelo CNPJ, numa tela aberta de novo. */
    static Principal escolaEscolhida() throws Exception {
        // The first window only saves the school; the second abrir disposes it and starts again
        // through main, so the school is read back from the database.
        Principal tela = abrir();
        salvarEscola(tela, CNPJ, "ESCOLA MODELO", "1234567", 1, "chave-secreta");
        tela = abrir();
        escolher(tela, CNPJ);
        return tela;
    }

    /** TXT do gestor: dois tomadores, três serviços no mês corrente. */
    static File txt(Path pasta, String nome) throws Exception {
        // The period runs from the first to the last day of the current month, for example day 1
        // to day 30 in a 30-day month, which the date-filter test relies on.
        LocalDate inicio = LocalDate.now().withDayOfMonth(1);
        String texto = "H|1|" + inicio + "|" + inicio.plusMonths(1).minusDays(1) + "\n"
                + "R|12345678909|MARIA DA SILVA|RUA|RUA DAS FLORES|100|CASA|CENTRO|2303709|CAUCAIA|61600000|maria@exemplo.com|85|999990000\n"
                + "I|1|MENSALIDADE|1|850.00|A001|0|0.00|0.00|2.00|8.01|8599604|CH0001|2026\n"
                + "I|2|MATERIAL DIDATICO|1|33.33|A001|0|0.00|0.00|2.00|8.01|8599604|CH0002|2026\n"
                + "R|98765432100|JOAO PEREIRA|AV|AVENIDA CENTRAL|25|APTO 2|ICARAI|2303709|CAUCAIA|61605000|joao@exemplo.com|85|988880000\n"
                + "I|3|TRANSPORTE|1|120.50|B002|0|5.00|2.00|2.00|8.01|8599604|CH0003|2026\n";
        File arquivo = pasta.resolve(nome).toFile();
        Files.writeString(arquivo.toPath(), texto);
        return arquivo;
    }

    static void importar(Principal tela, File arquivo) throws Exception {
        edt(() -> {
            Tela.<JTextField>campo(tela, "txtCaminho").setText(arquivo.getPath());
        });
        // Counting the messages before the click lets the wait ignore dialogs raised by earlier
        // steps.
        int antes = mensagens.size();
        clicar(tela, "btnImportar");
        // A new message that is only the notice about existing records does not end the wait,
        // because another message follows it, as the repeated-import test shows.
        esperar(() -> mensagens.size() > antes && !mensagens.get(mensagens.size() - 1).contains("já existentes"));
        JButton botao = campo(tela, "btnImportar");
        // The import counts as finished only once the button is back to its Importar caption and
        // enabled again.
        esperar(() -> botao.getText().equals("Importar") && botao.isEnabled());
    }

    @Test
    void inicioSemEscolaAvisaEMostraATela() throws Exception {
        Principal tela = abrir();
        // With empty tables, start-up is expected to warn that no school exists, yet still show
        // the window with its title and an icon loaded on the import button.
        esperarMensagem("Nenhuma Escola cadastrada.");
        assertEquals("Lotes RPS - Caucaia", Tela.<JLabel>campo(tela, "jLabel1").getText());
        assertTrue(Tela.<JButton>campo(tela, "btnImportar").getIcon().getIconWidth() > 0);
    }

    @Test
    void inicioComEscolaCompletaOCnpjDigitado() throws Exception {
        // The school goes straight into the table without the save path, so the window must find
        // it at start-up.
        sql("INSERT INTO escolas (cnpj, razao_social, inscricao_municipal, serie, senha) VALUES ('" + CNPJ + "', 'ESCOLA MODELO', '1234567', '2026', '')");
        Principal tela = abrir();
        JTextField campo = campo(tela, "txtCnpj");
        // Keys are typed one at a time with a flush after each, so anything the field does on a
        // change runs between keys; three digits must grow into the whole CNPJ with no dialog
        // shown.
        for (String tecla : new String[] {"1", "1", "2"}) {
            edt(() -> campo.replaceSelection(tecla));
            edt(() -> { });
        }
        assertEquals(CNPJ, campo.getText());
        assertTrue(mensagens.isEmpty());
    }

    @Test
    void salvarIncluiEDepoisAtualizaAEscola() throws Exception {
        Principal tela = abrir();
        // Punctuated CNPJ and inscription are given here: the inscription must be stored as digits
        // only, and a per-school RPS table named after the bare CNPJ must exist and be empty.
        salvarEscola(tela, "11.222.333/0001-81", "ESCOLA MODELO", "123.456-7", 1, "");
        esperarMensagem("Registro gravado com sucesso.");
        assertEquals("1234567", valor("SELECT inscricao_municipal FROM escolas WHERE cnpj = '" + CNPJ + "'"));
        assertEquals("0", valor("SELECT COUNT(*) FROM `iss_rps" + CNPJ + "`"));

        // A second save with the same CNPJ must update that row rather than add one; the stored
        // natureza equals the combo index 2 used.
        salvarEscola(tela, CNPJ, "ESCOLA NOVA", "1234567", 2, "");
        esperarMensagem("Registro atualizado com sucesso.");
        assertEquals("1", valor("SELECT COUNT(*) FROM escolas"));
        assertEquals("ESCOLA NOVA", valor("SELECT razao_social FROM escolas"));
        assertEquals("2", valor("SELECT natureza_operacao FROM escolas"));
    }

    @Test
    void salvarRecusaSemInscricaoOuSemNatureza() throws Exception {
        Principal tela = abrir();
        // Each save is refused with its own message, first for an empty inscription and then for
        // natureza at index 0, and neither may write a row.
        salvarEscola(tela, CNPJ, "ESCOLA MODELO", "", 1, "");
        esperarMensagem("Informe a Inscricao Municipal.");
        salvarEscola(tela, CNPJ, "ESCOLA MODELO", "1234567", 0, "");
        esperarMensagem("Consulte o contador da Escola");
        assertEquals("0", valor("SELECT COUNT(*) FROM escolas"));
    }

    @Test
    void escolherPeloCnpjPreencheAEscolaEContaAsRpsLivres() throws Exception {
        Principal tela = abrir();
        salvarEscola(tela, CNPJ, "ESCOLA MODELO", "1234567", 1, "chave-secreta");
        // Of the three RPS rows inserted, two carry H, and the button caption is expected to count
        // two.
        sql("INSERT INTO `iss_rps" + CNPJ + "` VALUES (1, 'A1', 'H'), (2, 'A2', 'H'), (3, 'A3', 'P')");
        tela = abrir();
        escolher(tela, CNPJ);
        assertEquals("ESCOLA MODELO", Tela.<JTextField>campo(tela, "txtRazaoSocial").getText());
        assertEquals("chave-secreta", Tela.<JTextField>campo(tela, "txtKey").getText());
        // txtEscola must hold the school's database id.
        assertEquals(valor("SELECT id FROM escolas"), Tela.<JTextField>campo(tela, "txtEscola").getText());
        assertEquals("2 RPS Livres", Tela.<JButton>campo(tela, "btnCarregar").getText());
        assertTrue(Tela.<JButton>campo(tela, "btnImportar").isEnabled());
    }

    @Test
    void aPastaEscolheOTxtNoCampoDoCaminho() throws Exception {
        Principal tela = escolaEscolhida();
        // The watcher answers the file chooser with this path, given without an extension; the
        // field must end up with its canonical path plus .txt.
        arquivoEscolhido = pasta.resolve("remessa").toFile();
        clicar(tela, "btnProcurarRemessa");
        assertEquals(pasta.resolve("remessa.txt").toFile().getCanonicalPath(), Tela.<JTextField>campo(tela, "txtCaminho").getText());
    }

    @Test
    void importarGravaOsServicosComOIssTruncadoERenomeiaOTxt() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(pasta, "remessa.txt"));
        esperarMensagem("Dados importados com sucesso.");
        // The source file is renamed with the _importado suffix, which the repeated-import test
        // later relies on.
        assertTrue(pasta.resolve("remessa_importado.txt").toFile().exists());
        assertFalse(pasta.resolve("remessa.txt").toFile().exists());
        for (String tabela : new String[] {"iss_servico", "iss_servicoh"}) {
            // Every service goes into both tables with RPS number 0 and the lot text 'sem lote';
            // 850.00 at 2% gives 17.00.
            assertEquals("3", valor("SELECT COUNT(*) FROM " + tabela + " WHERE rps_numero = 0 AND lote = 'sem lote'"));
            assertEquals("17.00", valor("SELECT valor_iss FROM " + tabela + " WHERE chave = 'CH0001'"));
            // 33,33 x 2% = 0,6666: a terceira casa é cortada, não arredondada
            assertEquals("0.66", valor("SELECT valor_iss FROM " + tabela + " WHERE chave = 'CH0002'"));
            assertEquals("JOAO PEREIRA|2026 TRANSPORTE|5.00", valor("SELECT CONCAT_WS('|', nome, descricao, desconto_condicionado) FROM " + tabela + " WHERE chave = 'CH0003'"));
        }
    }

    @Test
    void importarRecusaRepetidosEArquivoJaImportado() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(pasta, "remessa.txt"));
        // Same content under another file name: the records are recognised, both counts stay at
        // three, and the last message, with HTML tags stripped, says nothing was imported.
        importar(tela, txt(pasta, "copia.txt"));
        esperarMensagem("Registros já existentes não foram importados novamente.");
        assertEquals("Nenhum registro importado.", mensagens.get(mensagens.size() - 1).replaceAll("<[^>]+>", ""));
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servico"));
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servicoh"));

        // Pointing at the renamed file must be refused with its own message, leaving the count
        // unchanged.
        edt(() -> {
            Tela.<JTextField>campo(tela, "txtCaminho").setText(pasta.resolve("remessa_importado.txt").toString());
            Tela.<JButton>campo(tela, "btnImportar").doClick();
        });
        esperarMensagem("Arquivo já importado anteriormente.");
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servico"));
    }

    @Test
    void listarProcurarPeriodoEnviadasEAbas() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(pasta, "remessa.txt"));
        // With one production row numbered, the production table lists two rows and the
        // homologation table three; the total is 17.00 + 0.66 = 17.66, and swapping dot for comma
        // lets either decimal sign pass.
        sql("UPDATE iss_servico SET rps_numero = 7 WHERE chave = 'CH0003'");
        JTable producao = campo(tela, "tabRps");
        JTable homologacao = campo(tela, "tabRps1");
        JTextField procurar = campo(tela, "txtProcurar");
        JLabel total = campo(tela, "lbTotalLote");

        clicar(tela, "jButton1");
        assertEquals(2, producao.getRowCount());
        assertEquals(3, homologacao.getRowCount());
        assertEquals("Total ISS: 17,66", total.getText().replace('.', ','));

        // With the second tab selected and checkLote ticked, the production table must list all
        // three rows, including the numbered one.
        edt(() -> Tela.<JTabbedPane>campo(tela, "jTabbedPane1").setSelectedIndex(1));
        edt(() -> Tela.<JCheckBox>campo(tela, "checkLote").setSelected(true));
        clicar(tela, "jButton1");
        assertEquals(3, producao.getRowCount());

        // The name search keeps one homologation row, matched in column 1.
        edt(() -> procurar.setText("JOAO"));
        clicar(tela, "jButton1");
        assertEquals(1, homologacao.getRowCount());
        assertTrue(homologacao.getValueAt(0, 1).toString().contains("JOAO PEREIRA"));

        edt(() -> procurar.setText(""));
        // Both dates fall in the previous month, while the file's H line covers the current one,
        // so both tables must come up empty.
        Calendar mesPassado = Calendar.getInstance();
        mesPassado.add(Calendar.MONTH, -1);
        Date data = mesPassado.getTime();
        edt(() -> {
            Tela.<JDateChooser>campo(tela, "txtDataInicial").setDate(data);
            Tela.<JDateChooser>campo(tela, "txtDataFinal").setDate(data);
        });
        clicar(tela, "jButton1");
        assertEquals(0, producao.getRowCount());
        assertEquals(0, homologacao.getRowCount());
    }

    @Test
    void editarOIssGravaNasDuasTabelas() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(pasta, "remessa.txt"));
        clicar(tela, "jButton1");
        JTable homologacao = campo(tela, "tabRps1");
        String id = valor("SELECT id FROM iss_servicoh WHERE chave = 'CH0002'");
        // The row is found by its id in column 0, and the ISS in column 7 is changed through the
        // table as a user edit would; both iss_servico and iss_servicoh must receive 0.67.
        edt(() -> {
            for (int i = 0; i < homologacao.getRowCount(); i++) {
                if (homologacao.getValueAt(i, 0).toString().equals(id)) {
                    homologacao.setValueAt("0.67", i, 7);
                }
            }
        });
        assertEquals("0.67", valor("SELECT valor_iss FROM iss_servico WHERE chave = 'CH0002'"));
        assertEquals("0.67", valor("SELECT valor_iss FROM iss_servicoh WHERE chave = 'CH0002'"));
    }
}
