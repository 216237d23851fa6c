package br.com.almelin.isscaucaia.dao;

import br.com.almelin.isscaucaia.beans.Escolas;
import br.com.almelin.isscaucaia.util.HibernateUtil;

import java.util.ArrayList;

import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class EscolaDao {

	protected Session getSession() {
		return HibernateUtil.getInstance().getSession();
	}
	public void salvar(Escolas escola){
        //salvar.
        Session sessao = getSession();
        try {
            //para realizar a inclusão do objeto
            sessao.save(escola);
            //como o hibernate compila todas as requisições e só envia para o banco quando temos um flush,essa é uma forma de forçar que nosso objeto vá para o banco de dados
            sessao.flush();
            //commit da nossa transação
            sessao.getTransaction().commit();
        } finally {
            // This is in finally, so it runs after a successful commit too, not only on failure.
            HibernateUtil.desfazerTransacao(sessao);
            //desconectamos a sessão do banco
            sessao.disconnect();
        }
	}
	
	 public void atualizar(Escolas escola){
	        //atualizar
	        Session sessao = getSession();
	        try {
	            sessao.update(escola);
	            sessao.flush();
	            sessao.getTransaction().commit();
	        } finally {
	            HibernateUtil.desfazerTransacao(sessao);
	            sessao.disconnect();
	        }
	    }
	
	/**
	 * Rows come back in ascending id order. The cast assumes list() returns an ArrayList; any
	 * other List type throws ClassCastException here.
	 */
	public ArrayList<Escolas> getTodos(){
		Session sessao = getSession();
		return (ArrayList<Escolas>) sessao.createCriteria(Escolas.class).addOrder(Order.asc("id")).list();
	}
	 /**
	  * texto gets a % on both sides, so any cnpj containing it matches, ignoring case. An empty
	  * texto matches every row.
	  */
	 public ArrayList<Escolas> getProcura(String texto){
	        //% % para encontrar partes de uma String
	        return (ArrayList<Escolas>) getSession().createCriteria(Escolas.class).
	                add(Restrictions.ilike("cnpj", "%"+texto+"%")).addOrder(Order.asc("id")).list();
	    }
	 
	    /**
	     * No wildcards are added, so the whole cnpj must match, ignoring case, unless the caller
	     * puts % or _ in it.
	     */
	    public ArrayList<Escolas> getProcuraCnpj(String cnpj){
	        return (ArrayList<Escolas>) getSession().createCriteria(Escolas.class).
	                add(Restrictions.ilike("cnpj", cnpj)).list();
	    }
	    
	    public ArrayList<Escolas> getProcuraRazaoSocial(String razaoSocial){
	        return (ArrayList<Escolas>) getSession().createCriteria(Escolas.class).
	                add(Restrictions.ilike("razao_social", razaoSocial)).list();
	    }
	
}
