/*
 * Wraps the CpfCnpj list of one tomador and keeps the reference it is given, so later changes to
 * that list show here.
 */
package br.com.almelin.isscaucaia.beans;

import java.util.List;

public class IdentificacaoTomador {

    private List<CpfCnpj> CpfCnpj;

    public void setCpfCnpj(List<CpfCnpj> cpfCnpj) {
        this.CpfCnpj = cpfCnpj;
    }
}
