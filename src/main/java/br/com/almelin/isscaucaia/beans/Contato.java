/*
 * Wraps a single e-mail string that is set through setEmail and has no getter.
 */
package br.com.almelin.isscaucaia.beans;

public class Contato {

    private String Email;

    public void setEmail(String email) {
        this.Email = email;
    }
}
