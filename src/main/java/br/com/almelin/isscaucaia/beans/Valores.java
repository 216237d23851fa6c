/*
 * Money and tax fields of one RPS, named like the elements ValorServicos, Aliquota or
 * DescontoCondicionado that the generated lots carry. The class offers setters only, so any code
 * that reads it must reach the fields directly.
 */
package br.com.almelin.isscaucaia.beans;

import java.math.BigDecimal;

public class Valores {

    private BigDecimal ValorServicos;
    private BigDecimal ValorDeducoes;
    private BigDecimal ValorIr;
    /**
     * Text rather than boolean. The generated XML carries 1 when ISS is retained and 2 otherwise.
     */
    private String IssRetido;
    private BigDecimal OutrasRetencoes;
    private BigDecimal BaseCalculo;
    /**
     * Kept as text, like the rate in the other beans.
     */
    private String Aliquota;
    private BigDecimal ValorLiquidoNfse;
    private BigDecimal DescontoCondicionado;
    private BigDecimal DescontoIncondicionado;

    public void setValorServicos(BigDecimal valorServicos) {
        this.ValorServicos = valorServicos;
    }

    public void setValorDeducoes(BigDecimal valorDeducoes) {
        this.ValorDeducoes = valorDeducoes;
    }

    public void setValorIr(BigDecimal valorIr) {
        this.ValorIr = valorIr;
    }

    public void setIssRetido(String issRetido) {
        this.IssRetido = issRetido;
    }

    public void setOutrasRetencoes(BigDecimal outrasRetencoes) {
        this.OutrasRetencoes = outrasRetencoes;
    }

    public void setBaseCalculo(BigDecimal baseCalculo) {
        this.BaseCalculo = baseCalculo;
    }

    public void setAliquota(String aliquota) {
        this.Aliquota = aliquota;
    }

    public void setValorLiquidoNfse(BigDecimal valorLiquidoNfse) {
        this.ValorLiquidoNfse = valorLiquidoNfse;
    }

    public void setDescontoCondicionado(BigDecimal descontoCondicionado) {
        this.DescontoCondicionado = descontoCondicionado;
    }

    public void setDescontoIncondicionado(BigDecimal descontoIncondicionado) {
        this.DescontoIncondicionado = descontoIncondicionado;
    }
}
