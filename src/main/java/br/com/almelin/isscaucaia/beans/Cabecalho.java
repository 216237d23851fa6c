/*
 * Holds the lot header values as strings, all fixed by the constructor because the class has no
 * setters or getters. Numeric values such as the RPS count and the totals must already be
 * formatted as text by the caller.
 */
package br.com.almelin.isscaucaia.beans;

public class Cabecalho {

    private String CodCidade;
    private String CPFCNPJRemetente;
    private String RazaoSocialRemetente;
    private String transacao;
    private String dtInicio;
    private String dtFim;
    private String QtdRPS;
    private String ValorTotalServicos;
    private String ValorTotalDeducoes;
    private String Versao;
    private String MetodoEnvio;

    /**
     * Every parameter is a String, so swapping two arguments still compiles; each one is stored in
     * the field of the same position in the list.
     */
    public Cabecalho(String codCidade, String cpfCnpjRemetente, String razaoSocialRemetente, String transacao, String dtInicio, String dtFim, String qtdRps, String valorTotalServicos, String valorTotalDeducoes, String versao, String metodoEnvio) {
        this.CodCidade = codCidade;
        this.CPFCNPJRemetente = cpfCnpjRemetente;
        this.RazaoSocialRemetente = razaoSocialRemetente;
        this.transacao = transacao;
        this.dtInicio = dtInicio;
        this.dtFim = dtFim;
        this.QtdRPS = qtdRps;
        this.ValorTotalServicos = valorTotalServicos;
        this.ValorTotalDeducoes = valorTotalDeducoes;
        this.Versao = versao;
        this.MetodoEnvio = metodoEnvio;
    }
}
