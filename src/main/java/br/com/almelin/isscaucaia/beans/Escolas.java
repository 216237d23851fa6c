/*
 * Maps one row of the escolas table through JPA, with each field read as the column of the same
 * name under JPA defaults. The tax settings and the last lot and RPS numbers are ints, retido is a
 * boolean, and the rest are strings. Some fields have only a getter or only a setter, which limits
 * what callers can read or change but not what JPA loads and saves.
 */
package br.com.almelin.isscaucaia.beans;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "escolas")
public class Escolas {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private String cnpj;
    private String razao_social;
    private String inscricao_municipal;
    private String codigo_municipio;
    /**
     * imposto_simples and incentivador_cultural are ints with getters only, so their values come
     * from the loaded row and cannot be changed through this class.
     */
    private int imposto_simples;
    private int incentivador_cultural;
    private int natureza_operacao;
    private int regime_tributacao;
    private String caminho;
    /**
     * ultimo_lote and ultimo_rps have setters only, so they cannot be read back through this
     * class.
     */
    private int ultimo_lote;
    private int ultimo_rps;
    private boolean retido;
    private String serie;
    private String senha;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public void setRazao_social(String razao_social) {
        this.razao_social = razao_social;
    }

    public String getInscricao_municipal() {
        return inscricao_municipal;
    }

    public void setInscricao_municipal(String inscricao_municipal) {
        this.inscricao_municipal = inscricao_municipal;
    }

    public String getCodigo_municipio() {
        return codigo_municipio;
    }

    public void setCodigo_municipio(String codigo_municipio) {
        this.codigo_municipio = codigo_municipio;
    }

    public int getImposto_simples() {
        return imposto_simples;
    }

    public int getIncentivador_cultural() {
        return incentivador_cultural;
    }

    public int getNatureza_operacao() {
        return natureza_operacao;
    }

    public void setNatureza_operacao(int natureza_operacao) {
        this.natureza_operacao = natureza_operacao;
    }

    public int getRegime_tributacao() {
        return regime_tributacao;
    }

    public void setRegime_tributacao(int regime_tributacao) {
        this.regime_tributacao = regime_tributacao;
    }

    public String getCaminho() {
        return caminho;
    }

    public void setCaminho(String caminho) {
        this.caminho = caminho;
    }

    public void setUltimo_lote(int ultimo_lote) {
        this.ultimo_lote = ultimo_lote;
    }

    public void setUltimo_rps(int ultimo_rps) {
        this.ultimo_rps = ultimo_rps;
    }

    public boolean isRetido() {
        return retido;
    }

    public void setRetido(boolean retido) {
        this.retido = retido;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
}
