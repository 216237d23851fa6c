/*
 * Collects one RPS: its identification, signature, issue date, coded settings and nested service,
 * provider and tomador parts. Every nested part is a list, and each setter stores the reference it
 * receives, so later edits to a list that was passed in appear here. Settings such as operation
 * nature and tax regime are strings, so int values must be turned into text before they are set.
 */
package br.com.almelin.isscaucaia.beans;

import java.util.List;

public class RPS {

    private List<IdentificacaoRps> IdentificacaoRps;
    /**
     * Holds the signature as a String, so a 40-character hex string from
     * Assinatura.getTextoAssinado can be stored here directly.
     */
    private String Assinatura;
    private String DataEmissao;
    private String NaturezaOperacao;
    private String RegimeTributacao;
    private String SimplesNacional;
    private String IncentivadorCultural;
    private String Status;
    private List<Servico> Servico;
    private List<Prestador> Prestador;
    private List<Tomador> Tomador;

    public void setIdentificacaoRps(List<IdentificacaoRps> identificacaoRps) {
        this.IdentificacaoRps = identificacaoRps;
    }

    public void setAssinatura(String assinatura) {
        this.Assinatura = assinatura;
    }

    public void setDataEmissao(String dataEmissao) {
        this.DataEmissao = dataEmissao;
    }

    public void setNaturezaOperacao(String naturezaOperacao) {
        this.NaturezaOperacao = naturezaOperacao;
    }

    public void setRegimeTributacao(String regimeTributacao) {
        this.RegimeTributacao = regimeTributacao;
    }

    public void setSimplesNacional(String simplesNacional) {
        this.SimplesNacional = simplesNacional;
    }

    public void setIncentivadorCultural(String incentivadorCultural) {
        this.IncentivadorCultural = incentivadorCultural;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setServico(List<Servico> servico) {
        this.Servico = servico;
    }

    public void setPrestador(List<Prestador> prestador) {
        this.Prestador = prestador;
    }

    public void setTomador(List<Tomador> tomador) {
        this.Tomador = tomador;
    }
}
