/*
 * Listens to a text field's document. When text is typed at the end, it finds the first sorted
 * word that starts with the whole field text and is longer than it, then appends the missing part
 * on a later event-queue turn and selects it. completando stops the listener from reacting to its
 * own insertion. completou marks that a completion is showing so CommitAction can accept it, and
 * any deletion clears it.
 */
package br.com.almelin.isscaucaia.util;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

// completa o texto digitado com a primeira palavra da lista que começa por ele
public class AutoComplete implements DocumentListener {

    private final JTextField campo;
    private final List<String> palavras;
    private boolean completando = false;
    private boolean completou = false;

    public AutoComplete(JTextField campo, List<String> palavras) {
        this.campo = campo;
        // The list is copied and then sorted, so later changes to the caller's list have no effect
        // and the match is the alphabetically first word. With "casa" and "casaco", typing "cas"
        // completes to "casa"; startsWith is case-sensitive.
        this.palavras = new ArrayList<>(palavras);
        Collections.sort(this.palavras);
    }

    @Override
    public void insertUpdate(DocumentEvent ev) {
        if (completando) {
            return;
        }
        // Only insertions that end at the document end trigger completion. Inserting "b" at offset
        // 1 of "ac" gives pos 2 against length 3, so nothing happens.
        int pos = ev.getOffset() + ev.getLength();
        if (pos != campo.getDocument().getLength()) {
            return;
        }
        String prefixo;
        try {
            prefixo = campo.getDocument().getText(0, pos);
        } catch (BadLocationException e) {
            return;
        }
        for (String palavra : palavras) {
            // The length check skips a word equal to the typed text, which would leave nothing to
            // append.
            if (palavra.startsWith(prefixo) && palavra.length() > pos) {
                // A document cannot be changed while it is notifying its listeners, so the
                // insertion waits for a later turn of the event queue.
                SwingUtilities.invokeLater(() -> completar(prefixo, palavra));
                return;
            }
        }
    }

    @Override
    public void removeUpdate(DocumentEvent ev) {
        completou = false;
    }

    @Override
    public void changedUpdate(DocumentEvent ev) {
    }

    private void completar(String prefixo, String palavra) {
        // o texto mudou antes de completar: a próxima tecla completa
        if (!campo.getText().equals(prefixo)) {
            return;
        }
        int pos = prefixo.length();
        // With prefixo "cas" and palavra "casaco", pos is 3 and resto is "aco".
        String resto = palavra.substring(pos);
        completando = true;
        try {
            campo.getDocument().insertString(pos, resto, null);
        } catch (BadLocationException e) {
            return;
        } finally {
            // The flag is reset in finally so that a failed insertion does not leave the listener
            // muted.
            completando = false;
        }
        // o resto completado fica selecionado: digitar continua sobre ele
        campo.setCaretPosition(pos + resto.length());
        campo.moveCaretPosition(pos);
        completou = true;
    }

    // aceita o texto completado e sai do campo
    public class CommitAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent ev) {
            // When a completion is showing, moving the caret to the end drops the selection and
            // keeps the completed text; focus moves on in every case.
            if (completou) {
                campo.setCaretPosition(campo.getDocument().getLength());
                completou = false;
            }
            campo.transferFocus();
        }
    }
}
