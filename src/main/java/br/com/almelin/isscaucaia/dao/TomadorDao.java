/*
 * Reads and writes Tomadores records through Hibernate sessions taken from the HibernateUtil
 * singleton. The write methods save or update, flush, commit, and then always pass the session to
 * HibernateUtil.desfazerTransacao and close it, even when a step throws. The query methods build
 * Criteria lists and leave their session open. getUltimo uses native SQL to read the highest id in
 * the tomador table.
 */
package br.com.almelin.isscaucaia.dao;

import br.com.almelin.isscaucaia.beans.Tomadores;
import br.com.almelin.isscaucaia.util.HibernateUtil;

import java.util.ArrayList;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class TomadorDao {

	protected Session getSession() {
		return HibernateUtil.getInstance().getSession();
	}

	public void salvar(Tomadores tomador) {
		Session sessao = getSession();
		try {
			sessao.save(tomador);
			sessao.flush();
			sessao.getTransaction().commit();
		} finally {
			HibernateUtil.desfazerTransacao(sessao);
			if (sessao != null)
				sessao.close();
		}
	}

	public void atualizar(Tomadores tomador) {
		Session sessao = getSession();
		try {
			sessao.update(tomador);
			sessao.flush();
			sessao.getTransaction().commit();
		} finally {
			HibernateUtil.desfazerTransacao(sessao);
			if (sessao != null)
				sessao.close();
		}
	}

	public ArrayList<Tomadores> getTodos() {
		return (ArrayList<Tomadores>) getSession()
				.createCriteria(Tomadores.class).addOrder(Order.asc("id"))
				.list();
	}
	
	public ArrayList<Tomadores> getFiltro(int escola, String texto, String data1, String data2) {

		// Missing bounds widen the range to 20000101–20501231 as yyyyMMdd strings, so data1
		// "20240101" with data2 null keeps services from 2024 onward.
		if (data1 == null)
			data1 = "20000101"; // ou outra data suficientemente antiga
		if (data2 == null)
			data2 = "20501231";

		// The servicos join yields one row per matching service, so a tomador with three matches
		// would repeat three times without DISTINCT_ROOT_ENTITY.
		return (ArrayList<Tomadores>) getSession().createCriteria(Tomadores.class)
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.createAlias("servicos", "s")
				.add(Restrictions.eq("escola", escola))
				.add(Restrictions.between("s.data_inicial", data1, data2))
				.add(Restrictions.or(
				    Restrictions.ilike("s.descricao", "%" + texto + "%"),
					Restrictions.or(
					Restrictions.ilike("nome", "%" + texto.toUpperCase() + "%"),
					Restrictions.or(
					Restrictions.ilike("cpf", "%" + texto + "%"),
					Restrictions.ilike("s.matricula","%" + texto + "%")
					))
					))
				.addOrder(Order.asc("id")).list();
	}

	public ArrayList<Tomadores> getProcura(String texto) {
		// % % para encontrar partes de uma String
		return (ArrayList<Tomadores>) getSession()
				.createCriteria(Tomadores.class).add(Restrictions.ilike("cpf", "%" + texto + "%"))
				.addOrder(Order.asc("id")).list();
	}

	public ArrayList<Tomadores> getProcuraCpf(String cpf) {
		return (ArrayList<Tomadores>) getSession()
				.createCriteria(Tomadores.class)
				.add(Restrictions.ilike("cpf", cpf)).list();
	}

	public ArrayList<Tomadores> getProcuraNome(String nome) {
		return (ArrayList<Tomadores>) getSession()
				.createCriteria(Tomadores.class)
				.add(Restrictions.ilike("nome", nome)).list();
	}
	
	
	public int getUltimo() {
        
        String sqlUltimoId = "SELECT id FROM tomador WHERE id = (SELECT MAX(id) FROM tomador)";
        try{
            // On an empty table the scalar is null, and unboxing it to int throws the
            // NullPointerException that the catch turns into 1.
            return (Integer) getSession().createSQLQuery(sqlUltimoId).addScalar("id").uniqueResult();
        }catch(NullPointerException e){
            // tabela vazia: o resultado nulo cai aqui
            return 1;
        }
    }

}
