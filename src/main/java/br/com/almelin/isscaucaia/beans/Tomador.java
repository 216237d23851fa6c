/*
 * Describes one tomador: an identification list, a company name, an address list and a contact
 * list. Each is set separately, and each list is kept by reference, so changes made to it after it
 * is set show up here.
 */
package br.com.almelin.isscaucaia.beans;

import java.util.List;

public class Tomador {

    private List<IdentificacaoTomador> IdentificacaoTomador;
    private String RazaoSocial;
    private List<Endereco> Endereco;
    private List<Contato> Contato;

    public void setIdentificacaoTomador(List<IdentificacaoTomador> identificacaoTomador) {
        this.IdentificacaoTomador = identificacaoTomador;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.RazaoSocial = razaoSocial;
    }

    public void setEndereco(List<Endereco> endereco) {
        this.Endereco = endereco;
    }

    public void setContato(List<Contato> contato) {
        this.Contato = contato;
    }
}
