/*
 * Plain, non-persistent holder that pairs one customer's identity, address and contact data with
 * one billed service's description, period, value, discounts and tax fields. The tests fill
 * Principal.tomaServico with these objects, and GerarLotes turns each one into an RPS of the
 * generated XML lots, so the getters feed that output. idServico ties the object back to its
 * iss_servico row, which is the row updated when lots are generated.
 */
package br.com.almelin.isscaucaia.beans;

import java.math.BigDecimal;

public class TomadorServico {

    /**
     * Kept as text, unlike idServico, which is an int.
     */
    private String idTomador;
    private String nome;
    /**
     * Digits only in the tests, as 12345678909, and the XML then marks the customer as CPF with
     * IndicacaoCpfCnpj 1.
     */
    private String cpf;
    private String tipo_endereco;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String codigo_cidade;
    private String estado;
    private String email;
    private String cep;
    private String ddd;
    private String telefone;
    /**
     * Id of the matching iss_servico row. When two rows share a description, only the row with
     * this id gets the new values.
     */
    private int idServico;
    private String matricula;
    private String descricao;
    private int quantidade;
    /**
     * Date as yyyyMMdd text, as 20261201, which appears in the lot header as 2026-12-01.
     */
    private String dtInicial;
    private String dtFinal;
    /**
     * Gross value, summed per lot into ValorTotalServicos: 850.00 + 33.33 = 883.33.
     */
    private BigDecimal valor;
    /**
     * Written to the XML as DescontoCondicionado, for example 5.00.
     */
    private BigDecimal descontoCondicionado;
    private BigDecimal descontoIncondicionado;
    /**
     * Rate as text with a decimal comma, as 2,00, which appears in the XML as 2.00.
     */
    private String aliquota;
    /**
     * List item with a decimal comma, as 8,01, which the XML carries as ItemListaServico 8.01.
     */
    private String itemServico;
    private String tributacao;
    /**
     * Key of the service. The tests give each service its own key.
     */
    private String chave;

    public String getIdTomador() {
        return idTomador;
    }

    public void setIdTomador(String idTomador) {
        this.idTomador = idTomador;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getTipo_endereco() {
        return tipo_endereco;
    }

    public void setTipo_endereco(String tipo_endereco) {
        this.tipo_endereco = tipo_endereco;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCodigo_cidade() {
        return codigo_cidade;
    }

    public void setCodigo_cidade(String codigo_cidade) {
        this.codigo_cidade = codigo_cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public int getIdServico() {
        return idServico;
    }

    public void setIdServico(int idServico) {
        this.idServico = idServico;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public String getDtInicial() {
        return dtInicial;
    }

    public void setDtInicial(String dtInicial) {
        this.dtInicial = dtInicial;
    }

    public String getDtFinal() {
        return dtFinal;
    }

    public void setDtFinal(String dtFinal) {
        this.dtFinal = dtFinal;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getDescontoCondicionado() {
        return descontoCondicionado;
    }

    public void setDescontoCondicionado(BigDecimal descontoCondicionado) {
        this.descontoCondicionado = descontoCondicionado;
    }

    public BigDecimal getDescontoIncondicionado() {
        return descontoIncondicionado;
    }

    public void setDescontoIncondicionado(BigDecimal descontoIncondicionado) {
        this.descontoIncondicionado = descontoIncondicionado;
    }

    public String getAliquota() {
        return aliquota;
    }

    public void setAliquota(String aliquota) {
        this.aliquota = aliquota;
    }

    public String getItemServico() {
        return itemServico;
    }

    public void setItemServico(String itemServico) {
        this.itemServico = itemServico;
    }

    public String getTributacao() {
        return tributacao;
    }

    public void setTributacao(String tributacao) {
        this.tributacao = tributacao;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }
}
