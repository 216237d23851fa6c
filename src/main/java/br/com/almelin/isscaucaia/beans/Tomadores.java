/*
 * Maps a row of the tomador table through JPA and can be written out with Java serialization. Its
 * services are the Servicos rows whose cpf column matches this row's cpf, so the link follows the
 * CPF value and not id. Two tomador rows with the same cpf see the same services, even when their
 * escola differs.
 */
package br.com.almelin.isscaucaia.beans;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "tomador")
public class Tomadores implements Serializable {

    /**
     * IDENTITY lets the database set id on insert; there is no setter, so callers can only read
     * it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    /**
     * escola is a plain int rather than a relation, so nothing links it to escolas here.
     */
    private int escola;
    private String cpf;
    private String nome;

    // os serviços do tomador, ligados pelo CPF
    @OneToMany
    @JoinColumn(name = "cpf", referencedColumnName = "cpf", insertable = false, updatable = false)
    private List<Servicos> servicos;

    public int getId() {
        return id;
    }

    public void setEscola(int escola) {
        this.escola = escola;
    }

    public String getCpf() {
        return cpf;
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

    /**
     * Returns the list the provider loaded. Because the join column is neither insertable nor
     * updatable, adding or removing entries here does not change the cpf of any Servicos row.
     */
    public List<Servicos> getServicos() {
        return servicos;
    }
}
