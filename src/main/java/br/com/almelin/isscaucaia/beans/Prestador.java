/*
 * Holds a provider's CNPJ and municipal registration, both fixed by the constructor in that order,
 * with no setters.
 */
package br.com.almelin.isscaucaia.beans;

public class Prestador {

    private String Cnpj;
    private String InscricaoMunicipal;

    public Prestador(String cnpj, String inscricaoMunicipal) {
        this.Cnpj = cnpj;
        this.InscricaoMunicipal = inscricaoMunicipal;
    }
}
