/*
 * Identifies one RPS by number, series and type, all strings that are set separately and stay null
 * until their setters run.
 */
package br.com.almelin.isscaucaia.beans;

public class IdentificacaoRps {

    private String Numero;
    private String Serie;
    private String Tipo;

    public void setNumero(String numero) {
        this.Numero = numero;
    }

    public void setSerie(String serie) {
        this.Serie = serie;
    }

    public void setTipo(String tipo) {
        this.Tipo = tipo;
    }
}
