/*
 * Opens Principal as a normal start does and answers modal dialogs in place of a user, recording
 * their texts. A daemon thread started at class load scans dialogs every 50 ms: option panes get
 * resposta, file choosers get arquivoEscolhido, and text dialogs are read and closed. The
 * remaining helpers reach fields by reflection, run code on the event thread, poll conditions for
 * up to 30 s, and reset or query the MySQL tables.
 */
package br.com.almelin.isscaucaia.view;

import br.com.almelin.isscaucaia.util.ConexaoMySQLProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Abre a tela como o main a abre e responde às caixas modais, guardando as mensagens. */
class Tela {

    /**
     * Copy-on-write because the watcher thread appends while test threads read and clear the list.
     */
    static final List<String> mensagens = new CopyOnWriteArrayList<>();
    static volatile int resposta = JOptionPane.YES_OPTION;
    /**
     * Volatile because the watcher reads it from its own thread.
     */
    static volatile File arquivoEscolhido;
    /** Quando cada caixa foi vista aberta pela primeira vez. */
    private static final Map<Window, Long> vistas = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        Thread vigia = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        long agora = System.currentTimeMillis();
                        // The first sighting only records the time; the dialog is answered on a
                        // later pass, more than 300 ms on.
                        Long vista = vistas.putIfAbsent(w, agora);
                        // a caixa só aceita resposta depois de tratar a própria abertura
                        if (vista != null && agora - vista > 300) {
                            // After the first answer the stored time is -1, so the age check
                            // always passes and an option pane is answered again on each pass
                            // while it stays open.
                            atender((JDialog) w, vista);
                        }
                    }
                }
                dormir(50);
            }
        });
        vigia.setDaemon(true);
        vigia.start();
    }

    /** Responde a caixa (de novo, enquanto ela seguir aberta); anota a mensagem uma vez. */
    private static void atender(JDialog dialogo, Long vista) {
        // A dialog holding an option pane is treated as a message box even when it also contains
        // text components.
        JOptionPane caixa = achar(dialogo, JOptionPane.class);
        JFileChooser escolha = achar(dialogo, JFileChooser.class);
        JTextComponent texto = achar(dialogo, JTextComponent.class);
        // replace succeeds only while the stored time is still this sighting and swaps it for -1,
        // so exactly one pass counts as the first.
        boolean primeira = vista >= 0 && vistas.replace(dialogo, vista, -1L);
        if (caixa != null) {
            if (primeira) {
                mensagens.add(String.valueOf(caixa.getMessage()));
            }
            SwingUtilities.invokeLater(() -> caixa.setValue(resposta));
        } else if (escolha != null && primeira) {
            SwingUtilities.invokeLater(() -> {
                escolha.setSelectedFile(arquivoEscolhido);
                escolha.approveSelection();
            });
        } else if (texto != null && primeira) {
            // Reads the first text component found, then disposes the dialog.
            mensagens.add(texto.getText());
            SwingUtilities.invokeLater(dialogo::dispose);
        }
    }

    /**
     * Depth-first search returning the component itself or its first matching descendant, or null.
     */
    static <T> T achar(Component c, Class<T> tipo) {
        if (tipo.isInstance(c)) {
            return tipo.cast(c);
        }
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                T achado = achar(filho, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** Fecha as telas abertas, abre a tela pelo main e espera que ela apareça. */
    static Principal abrir() throws Exception {
        // Every frame is disposed first, so the wait below cannot pick up an older window.
        for (Frame f : Frame.getFrames()) {
            SwingUtilities.invokeAndWait(f::dispose);
        }
        mensagens.clear();
        resposta = JOptionPane.YES_OPTION;
        // um programa recém-iniciado ainda não tem token nem volta de GerarLotes
        Field token = Principal.class.getDeclaredField("accessToken");
        token.setAccessible(true);
        token.set(null, null);
        Principal.voltando = false;
        Principal.main(new String[0]);
        List<Principal> abertas = new ArrayList<>();
        esperar(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Principal && f.isShowing()) {
                    abertas.add((Principal) f);
                    return true;
                }
            }
            return false;
        });
        // Lets pending start-up events finish before the test touches the window.
        edt(() -> { });
        return abertas.get(0);
    }

    @SuppressWarnings("unchecked")
    static <T> T campo(Object dono, String nome) {
        try {
            // Only fields declared in the runtime class itself are found, not inherited ones; a
            // missing name ends in IllegalStateException.
            Field f = dono.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(dono);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                // The message list in the failure shows which dialog the test was stuck at.
                throw new AssertionError("tempo esgotado; mensagens: " + mensagens);
            }
            dormir(50);
        }
    }

    /** Espera terminar a thread que roda o método da tela. */
    static void esperarThread(String metodo) {
        // The pause gives the thread time to start; then every live thread's stack is searched for
        // the method name.
        dormir(200);
        esperar(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(pilha -> java.util.Arrays.stream(pilha).anyMatch(f -> f.getMethodName().equals(metodo))));
    }

    static void esperarMensagem(String trecho) {
        esperar(() -> mensagens.stream().anyMatch(m -> m.contains(trecho)));
    }

    static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Esvazia as tabelas e apaga as tabelas de RPS das escolas. */
    static void resetar() throws Exception {
        try (Connection conn = ConexaoMySQLProperties.getConnection(); Statement st = conn.createStatement()) {
            List<String> tabelasRps = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name LIKE 'iss_rps%'")) {
                while (rs.next()) {
                    tabelasRps.add(rs.getString(1));
                }
            }
            // Names are collected first because running DROP on the same statement would close the
            // open result set.
            for (String tabela : tabelasRps) {
                st.executeUpdate("DROP TABLE `" + tabela + "`");
            }
            for (String tabela : new String[] {"escolas", "iss_servico", "iss_servicoh", "tomador"}) {
                st.executeUpdate("DELETE FROM " + tabela);
            }
        }
    }

    static void sql(String comando) throws Exception {
        try (Connection conn = ConexaoMySQLProperties.getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate(comando);
        }
    }

    static String valor(String consulta) throws Exception {
        try (Connection conn = ConexaoMySQLProperties.getConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery(consulta)) {
            // First column of the first row, or null when the query returns no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
