/*
 * JPA entity for table iss_servico, one row per service a school bills to a customer. Each row
 * holds the customer's contact and address data, the service's value, period and tax data, and,
 * once assigned, the RPS number and verification code. HibernateUtil registers it as an annotated
 * class, so the DAOs read and write it through Hibernate sessions. Several columns have a setter
 * but no getter, and that is enough for persistence because the mapping works on the fields
 * themselves.
 */
package br.com.almelin.isscaucaia.beans;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "iss_servico")
public class Servicos {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    /**
     * The school's id, kept as a plain int column rather than as an association to an entity.
     */
    private int escola;
    private String cpf;
    private String nome;
    private String tipo_endereco;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String codigo_cidade;
    private String cidade;
    private String estado;
    private String cep;
    private String email;
    private String ddd;
    private String telefone;
    private String descricao;
    private int quantidade;
    private BigDecimal valor;
    private String matricula;
    private String data_inicial;
    private String data_final;
    /**
     * Free-text lot label. The tests use values such as L11, a label ending in * (as in L10*) for
     * a cancelled item, and sem lote.
     */
    private String lote;
    /**
     * Rate kept as text with a decimal comma, as in 2,00.
     */
    private String aliquota;
    private String item_servico;
    private String tributacao;
    /**
     * Per-service key from the import (CH0001 in the tests), which the tests use to pick out a
     * single row.
     */
    private String chave;
    private BigDecimal desconto_condicionado;
    private BigDecimal desconto_incondicionado;
    /**
     * Tax amount as stored by the lot generation. In the tests, 120.50 at 2,00 gives 2.41, with
     * the conditional discount not taken off, and 850.00 gives 17.00.
     */
    private BigDecimal valor_iss;
    /**
     * 0 means no RPS number is assigned yet. The tests count assigned rows with rps_numero <> 0.
     */
    private int rps_numero;
    /**
     * Paired with rps_numero: the tests join these two columns to an RPS row's numero and
     * codigoValidacao.
     */
    private String rps_verificador = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEscola(int escola) {
        this.escola = escola;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTipo_endereco(String tipo_endereco) {
        this.tipo_endereco = tipo_endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCodigo_cidade(String codigo_cidade) {
        this.codigo_cidade = codigo_cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getData_inicial() {
        return data_inicial;
    }

    public void setData_inicial(String data_inicial) {
        this.data_inicial = data_inicial;
    }

    public String getData_final() {
        return data_final;
    }

    public void setData_final(String data_final) {
        this.data_final = data_final;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getAliquota() {
        return aliquota;
    }

    public void setAliquota(String aliquota) {
        this.aliquota = aliquota;
    }

    public void setItem_servico(String item_servico) {
        this.item_servico = item_servico;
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

    public BigDecimal getDesconto_condicionado() {
        return desconto_condicionado;
    }

    public void setDesconto_condicionado(BigDecimal desconto_condicionado) {
        this.desconto_condicionado = desconto_condicionado;
    }

    public BigDecimal getDesconto_incondicionado() {
        return desconto_incondicionado;
    }

    public void setDesconto_incondicionado(BigDecimal desconto_incondicionado) {
        this.desconto_incondicionado = desconto_incondicionado;
    }

    public BigDecimal getValor_iss() {
        return valor_iss;
    }

    public void setValor_iss(BigDecimal valor_iss) {
        this.valor_iss = valor_iss;
    }

    public int getRps_numero() {
        return rps_numero;
    }

    public void setRps_numero(int rps_numero) {
        this.rps_numero = rps_numero;
    }

    public String getRps_verificador() {
        return rps_verificador;
    }

    public void setRps_verificador(String rps_verificador) {
        this.rps_verificador = rps_verificador;
    }
}
