/*
 * Pairs a CNPJ with its indicator string; both can only be written, and each stays null until its
 * setter runs.
 */
package br.com.almelin.isscaucaia.beans;

public class CpfCnpj {

    private String Cnpj;
    private String IndicacaoCpfCnpj;

    public void setCnpj(String cnpj) {
        this.Cnpj = cnpj;
    }

    public void setIndicacaoCpfCnpj(String indicacaoCpfCnpj) {
        this.IndicacaoCpfCnpj = indicacaoCpfCnpj;
    }
}
