/*
 * Drives the Principal screen through sending RPS lots to a local ServidorSefin, which each test
 * starts on the endpoint's port and stops afterwards. pronta prepares a school with three imported
 * services, lots of two, and ten authorized numbers loaded into the CNPJ's RPS table. gerar then
 * picks environment H or P, clicks btnGerar and waits for the enviarRps thread. The assertions
 * count rows with SQL: numbers taken from the RPS table end up in rps_numero and rps_verificador
 * of iss_servicoh for H or iss_servico for P, and a failed send leaves both tables unchanged.
 */
package br.com.almelin.isscaucaia.view;

import static br.com.almelin.isscaucaia.view.PrincipalTest.*;
import static br.com.almelin.isscaucaia.view.Tela.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sefin.ServidorSefin;

class EnvioRpsTest {

    /**
     * Table name built from the CNPJ and wrapped in backticks, so it can go straight into the SQL
     * strings below.
     */
    static final String RPS = "`iss_rps" + CNPJ + "`";

    @TempDir
    Path pasta;

    ServidorSefin sefin;

    @BeforeEach
    void preparar() throws Exception {
        resetar();
        sefin = new ServidorSefin(ServidorSefin.portaDoEndpoint());
        sefin.iniciar();
    }

    @AfterEach
    void parar() {
        sefin.parar();
    }

    /** Escola com três serviços importados, números carregados e lotes de duas RPS. */
    Principal pronta() throws Exception {
        Principal tela = escolaEscolhida();
        importar(tela, txt(pasta, "remessa.txt"));
        lotesDeDuas();
        clicar(tela, "btnCarregar");
        escolher(tela, CNPJ);
        // Cleared so that each test sees only the messages raised by its own steps.
        mensagens.clear();
        return tela;
    }

    /** qtd_lote = 2, como se viesse do iss.properties. */
    static void lotesDeDuas() throws Exception {
        // qtdLote is a private static field of Principal, so it is set through reflection with
        // null as the target.
        Field qtdLote = Principal.class.getDeclaredField("qtdLote");
        qtdLote.setAccessible(true);
        qtdLote.set(null, 2);
    }

    static void gerar(Principal tela, String ambiente) throws Exception {
        // The combo is changed on the event thread, like the other Swing calls here.
        edt(() -> Tela.<JComboBox<?>>campo(tela, "textHomologa").setSelectedItem(ambiente));
        clicar(tela, "btnGerar");
        // Waits for the sending thread so the assertions see its database writes.
        esperarThread("enviarRps");
    }

    /** Atualiza a tela e escolhe as linhas da aba Homologação. */
    static void selecionar(Principal tela, int... linhas) throws Exception {
        // jButton1 refreshes the tables, so the rows written by the last send are listed before
        // selecting.
        clicar(tela, "jButton1");
        JTable homologacao = campo(tela, "tabRps1");
        edt(() -> {
            homologacao.clearSelection();
            for (int linha : linhas) {
                homologacao.addRowSelectionInterval(linha, linha);
            }
        });
    }

    @Test
    void carregarGuardaOsNumerosAutorizadosComoLivres() throws Exception {
        Principal tela = pronta();
        // Ten numbers, each with a verification code, are stored as free for environment H.
        assertEquals("10", valor("SELECT COUNT(*) FROM " + RPS + " WHERE ambiente = 'H' AND codigoValidacao <> ''"));
        assertEquals("10 RPS Livres", Tela.<JButton>campo(tela, "btnCarregar").getText());
    }

    @Test
    void gerarLotesEmHomologacaoEDepoisEmProducao() throws Exception {
        Principal tela = pronta();
        gerar(tela, "H");
        // Three services in lots of two make two lots (2 + 1), so the bar ends at 2 of 2.
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servicoh s JOIN " + RPS + " r ON r.numero = s.rps_numero AND r.codigoValidacao = s.rps_verificador WHERE r.ambiente = 'H'"));
        JProgressBar barra = campo(tela, "barra");
        assertEquals(2, barra.getMaximum());
        assertEquals(2, barra.getValue());

        gerar(tela, "P");
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servico s JOIN " + RPS + " r ON r.numero = s.rps_numero AND r.codigoValidacao = s.rps_verificador WHERE r.ambiente = 'P'"));
        // The P send moved three of the ten numbers to P, which leaves 7 in H.
        assertEquals("7", valor("SELECT COUNT(*) FROM " + RPS + " WHERE ambiente = 'H'"));
        assertTrue(mensagens.isEmpty(), mensagens.toString());
    }

    @Test
    void semChaveOLoteFalhaEOsServicosFicamSemNumero() throws Exception {
        pronta();
        // Opens a new screen and clears its txtKey, so the send fails on lot 1.
        Principal tela = abrir();
        lotesDeDuas();
        escolher(tela, CNPJ);
        edt(() -> Tela.<JTextField>campo(tela, "txtKey").setText(""));
        gerar(tela, "P");
        esperarMensagem("Ocorreu um erro ao enviar o lote 1.");
        // No service keeps a number, and all ten stay free in H.
        assertEquals("0", valor("SELECT COUNT(*) FROM iss_servico WHERE rps_numero <> 0"));
        assertEquals("10", valor("SELECT COUNT(*) FROM " + RPS + " WHERE ambiente = 'H'"));
    }

    @Test
    void tokenVencidoERecusadoComAMensagemDoServidor() throws Exception {
        Principal tela = pronta();
        // A restarted server, together with an empty txtKey, rejects the send with its token
        // message.
        sefin.parar();
        sefin = new ServidorSefin(ServidorSefin.portaDoEndpoint());
        sefin.iniciar();
        edt(() -> Tela.<JTextField>campo(tela, "txtKey").setText(""));
        gerar(tela, "H");
        esperarMensagem("Token de acesso inválido");
    }

    @Test
    void numeroNaoAutorizadoOuComCodigoErradoVoltaComoMensagem() throws Exception {
        Principal tela = pronta();
        // Number 1 gets a wrong code, only numbers 1 to 3 remain, and 2 becomes 999, a number the
        // server never authorized.
        sql("UPDATE " + RPS + " SET codigoValidacao = 'ERRADO' WHERE numero = 1");
        sql("DELETE FROM " + RPS + " WHERE numero > 3");
        sql("UPDATE " + RPS + " SET numero = 999 WHERE numero = 2");
        gerar(tela, "H");
        esperarMensagem("RPS 1 com código de verificação inválido");
        esperarMensagem("RPS 999 não autorizada para a inscrição 1234567");
        // o lote recusado é desfeito
        assertEquals("0", valor("SELECT COUNT(*) FROM iss_servicoh WHERE rps_numero <> 0"));
    }

    @Test
    void numeroJaUsadoEmProducaoERecusado() throws Exception {
        Principal tela = pronta();
        gerar(tela, "P");
        // Number 1 is marked H again and freed in iss_servico, so the next P send uses it a second
        // time.
        sql("UPDATE " + RPS + " SET ambiente = 'H' WHERE numero = 1");
        sql("UPDATE iss_servico SET rps_numero = 0 WHERE rps_numero = 1");
        gerar(tela, "P");
        esperarMensagem("RPS 1 já utilizada em produção");
    }

    @Test
    void servidorForaDoArDesfazOLote() throws Exception {
        Principal tela = pronta();
        // With the server down, the send fails and neither table keeps a number.
        sefin.parar();
        gerar(tela, "P");
        esperarMensagem("Ocorreu um erro ao enviar o lote");
        assertEquals("0", valor("SELECT COUNT(*) FROM iss_servico WHERE rps_numero <> 0"));
        assertEquals("10", valor("SELECT COUNT(*) FROM " + RPS + " WHERE ambiente = 'H'"));
    }

    @Test
    void voltarTiraONumeroDasLinhasEscolhidas() throws Exception {
        Principal tela = pronta();
        gerar(tela, "H");
        gerar(tela, "P");
        // With no row selected, btnExclui only shows a message.
        selecionar(tela);
        clicar(tela, "btnExclui");
        esperarMensagem("Selecione um ou mais itens.");

        selecionar(tela, 0);
        JTable homologacao = campo(tela, "tabRps1");
        String id = homologacao.getValueAt(0, 0).toString();
        clicar(tela, "btnExclui");
        esperarThread("CancelarServico");
        // Only the chosen homologation row loses its number. The other two homologation rows and
        // the three production rows keep theirs.
        assertEquals("0", valor("SELECT rps_numero FROM iss_servicoh WHERE id = " + id));
        assertEquals("2", valor("SELECT COUNT(*) FROM iss_servicoh WHERE rps_numero <> 0"));
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servico WHERE rps_numero <> 0"));

        // btnExcluiP asks for confirmation and, with two rows chosen, leaves 1 of the 3 production
        // numbers.
        selecionar(tela, 0, 1);
        clicar(tela, "btnExcluiP");
        esperarThread("CancelarServico");
        assertEquals("1", valor("SELECT COUNT(*) FROM iss_servico WHERE rps_numero <> 0"));
        assertTrue(mensagens.stream().anyMatch(m -> m.equals("Voltar 2 itens selecionados?")));
    }

    @Test
    void atualizaProducaoCopiaOsNumerosHomologados() throws Exception {
        Principal tela = pronta();
        gerar(tela, "H");
        selecionar(tela, 0, 1, 2);
        // The three homologated numbers are copied, with their codes, to the same ids in
        // iss_servico, and their RPS rows become P.
        clicar(tela, "btnAtualizaP");
        esperarThread("AtualizaProducao");
        esperarMensagem("Operação realizada com sucesso.");
        assertEquals("3", valor("SELECT COUNT(*) FROM iss_servico p JOIN iss_servicoh h ON h.id = p.id AND h.rps_numero = p.rps_numero AND h.rps_verificador = p.rps_verificador WHERE p.rps_numero <> 0"));
        assertEquals("3", valor("SELECT COUNT(*) FROM " + RPS + " WHERE ambiente = 'P'"));
    }

    @Test
    void pedirNumerosPeloBotaoEPorSolicitarAirps() throws Exception {
        Principal tela = pronta();
        // btnTeste is disabled, so its handler is invoked by reflection on the event thread.
        assertFalse(Tela.<JButton>campo(tela, "btnTeste").isEnabled());
        Method botao = Principal.class.getDeclaredMethod("btnTesteActionPerformed", java.awt.event.ActionEvent.class);
        botao.setAccessible(true);
        edt(() -> {
            try {
                botao.invoke(tela, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // After the first ten numbers and the ten taken through the button, this request starts at
        // 21, and loading it brings the table to 30.
        String[][] numeros = Principal.solicitarAirps(Principal.getAccessToken(), "1234567", "2026-12-10");
        assertEquals(10, numeros.length);
        assertEquals("21", numeros[0][0]);
        assertFalse(numeros[0][1].isEmpty());

        clicar(tela, "btnCarregar");
        assertEquals("30", valor("SELECT COUNT(*) FROM " + RPS));
    }
}
