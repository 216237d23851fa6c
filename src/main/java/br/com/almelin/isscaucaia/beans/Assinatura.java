/*
 * Holds one text and gives back its signature on demand. setTexto must be called first, because
 * getTextoAssinado hashes the field again on every call, and a null text makes getBytes throw
 * NullPointerException.
 */
package br.com.almelin.isscaucaia.beans;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// assinatura da RPS no leiaute ReqEnvioLoteRPS: o SHA-1 do texto, em hexadecimal
public class Assinatura {

    private String texto;

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTextoAssinado() {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" pads each byte to two lowercase hex digits, and a negative byte prints as
                // its unsigned value (-1 gives "ff"), so the 20-byte digest always yields 40
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is required on every Java platform, so this path is not expected; wrapping it
            // keeps getTextoAssinado free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
