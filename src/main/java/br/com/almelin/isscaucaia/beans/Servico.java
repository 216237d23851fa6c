/*
 * Describes the service of one RPS: a list of Valores plus the item code, the municipal tax code,
 * a free-text description and the municipality of service, all as strings. Each setter stores what
 * it receives, so the Valores list is kept by reference.
 */
package br.com.almelin.isscaucaia.beans;

import java.util.List;

public class Servico {

    private List<Valores> Valores;
    private String ItemListaServico;
    private String CodigoTributacaoMunicipio;
    private String Discriminacao;
    private String MunicipioPrestacaoServico;

    public void setValores(List<Valores> valores) {
        this.Valores = valores;
    }

    public void setItemListaServico(String itemListaServico) {
        this.ItemListaServico = itemListaServico;
    }

    public void setCodigoTributacaoMunicipio(String codigoTributacaoMunicipio) {
        this.CodigoTributacaoMunicipio = codigoTributacaoMunicipio;
    }

    public void setDiscriminacao(String discriminacao) {
        this.Discriminacao = discriminacao;
    }

    public void setMunicipioPrestacaoServico(String municipioPrestacaoServico) {
        this.MunicipioPrestacaoServico = municipioPrestacaoServico;
    }
}
