/*
 * Carries the six string parts of one address, each filled by its own setter and null until set.
 */
package br.com.almelin.isscaucaia.beans;

public class Endereco {

    /**
     * This field has the same name as the class; inside setEndereco, this.Endereco refers to the
     * field.
     */
    private String Endereco;
    private String Numero;
    private String Bairro;
    private String Cidade;
    private String Estado;
    private String Cep;

    public void setEndereco(String endereco) {
        this.Endereco = endereco;
    }

    public void setNumero(String numero) {
        this.Numero = numero;
    }

    public void setBairro(String bairro) {
        this.Bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.Cidade = cidade;
    }

    public void setEstado(String estado) {
        this.Estado = estado;
    }

    public void setCep(String cep) {
        this.Cep = cep;
    }
}
