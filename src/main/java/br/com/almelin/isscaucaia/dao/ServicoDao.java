package br.com.almelin.isscaucaia.dao;

import br.com.almelin.isscaucaia.beans.Servicos;
import br.com.almelin.isscaucaia.util.HibernateUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ServicoDao {

	private static final String DB_URL = "jdbc:mysql://localhost:3306/escola";
    private static final String DB_USER = "db_user";
    private static final String DB_PASSWORD = "<DB_PASSWORD>";

	protected Session getSession() {
		return HibernateUtil.getInstance().getSession();
	}

	// salvar
	public void salvar(Servicos servicos) {

		// salvar.
		Session sessao = getSession();
		try {
			// para realizar a inclusão do objeto
			sessao.save(servicos);
			// como o hibernate compila todas as requisições e só envia para o banco
			// quando temos um flush,essa é uma forma de forçar que nosso objeto vá
			// para o banco de dados
			sessao.flush();
			// commit da nossa transação
			sessao.getTransaction().commit();
		} finally {
			HibernateUtil.desfazerTransacao(sessao);
			// sempre fechamos nossa conexão
			if (sessao != null)
				sessao.close();
		}
	}

	public void atualizar(Servicos servicos) {

		Session sessao = getSession();
		try {
			sessao.update(servicos);
			sessao.flush();
			sessao.getTransaction().commit();
		} finally {
			HibernateUtil.desfazerTransacao(sessao);
			if (sessao != null)
				sessao.close();
		}

	}

	// remover
	public void remover(Servicos servicos) {

		Session sessao = getSession();
		try {
			sessao.delete(servicos);
			sessao.flush();
			sessao.getTransaction().commit();
		} finally {
			HibernateUtil.desfazerTransacao(sessao);
			if (sessao != null)
				sessao.close();
		}

	}

	public ArrayList<Servicos> getTodos() {
		return (ArrayList<Servicos>) getSession()
				.createCriteria(Servicos.class).addOrder(Order.asc("id"))
				.list();
	}
	
	/**
	 * Substring match on data_inicial, e.g. "2023" matches any stored date text that contains it.
	 */
	public ArrayList<Servicos> getTodosAnoData(String sAnoData) {
		return (ArrayList<Servicos>) getSession()
				.createCriteria(Servicos.class).add(Restrictions.ilike("data_inicial", "%" + sAnoData
						+ "%")).addOrder(Order.asc("id"))
				.list();
	}

	public ArrayList<Servicos> getProcura(String texto) {
		return (ArrayList<Servicos>) getSession()
				.createCriteria(Servicos.class).add(Restrictions.ilike("cpf", "%" + texto
						+ "%")).addOrder(Order.asc("id")).list();
	}
	
	public ArrayList<Servicos> getProcuraID(int id) {
        return (ArrayList<Servicos>) getSession().createCriteria(Servicos.class).
                add(Restrictions.eq("id", id)).list();
    }

	public ArrayList<Servicos> getProcuraCpf(String cpf) {
		return (ArrayList<Servicos>) getSession()
				.createCriteria(Servicos.class).add(Restrictions.ilike("cpf", cpf))
				.list();
	}

	public ArrayList<Servicos> getProcuraDescricao(String descricao) {
		return (ArrayList<Servicos>) getSession().createCriteria(Servicos.class)
				.add(Restrictions.ilike("descricao", descricao)).list();
	}
	
	/**
	 * lote must not be null, because trim() throws NullPointerException. Trimming stops stray
	 * spaces from breaking the exact match on lote.
	 */
	public String getSomaValoresPorLote(String lote) {
	    BigDecimal soma = BigDecimal.ZERO;
	    
	    // Aplica ltrim e rtrim
	    lote = lote.trim();

	    // Prepara a consulta SQL
	    String sql = "SELECT SUM(valor) FROM iss_servico WHERE lote = ?";

	    // Conexão e execução da consulta
	    try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD);
	         PreparedStatement stmt = conn.prepareStatement(sql)) {
	        
	        // lote is bound as a parameter and never joined into the SQL text.
	        stmt.setString(1, lote); // Substitui o '?' pelo lote fornecido
	        
	        // Executa a consulta e processa o resultado
	        try (ResultSet rs = stmt.executeQuery()) {
	            if (rs.next()) {
	                soma = rs.getBigDecimal(1); // Obtém a soma dos valores
	                // SUM over zero rows gives SQL NULL, not 0, so a lote with no services comes
	                // out as "0,00".
	                if (soma == null) {
	                    soma = BigDecimal.ZERO; // Caso não haja registros, a soma será 0
	                }
	            }
	        }

	    } catch (SQLException e) {
	        e.printStackTrace(); // Exibe o stack trace em caso de erro
	        // Any SQL error reaches the caller as an unchecked IllegalStateException, so no
	        // partial or zero total is returned.
	        throw new IllegalStateException(e); // sem a soma, não há total a mostrar
	    }

	    // Formata o número com duas casas decimais e vírgula como separador
	    NumberFormat nf = NumberFormat.getInstance(new Locale("pt", "BR"));
	    // Always exactly two decimals with pt-BR separators, e.g. 1234.5 gives "1.234,50". Extra
	    // digits round half-even, so 0.125 gives "0,12".
	    nf.setMinimumFractionDigits(2);
	    nf.setMaximumFractionDigits(2);

	    // Retorna a soma formatada como String
	    String somaFormatada = nf.format(soma);

	    return somaFormatada; // Retorna o valor formatado como String
	}


	/**
	 * No wildcards are added, and all four fields must match, each whole and ignoring case, unless
	 * the caller includes %.
	 */
	public ArrayList<Servicos> getProcuraPor(String matricula, String descricao,
			String dataInicial, String dataFinal) {
		return (ArrayList<Servicos>) getSession()
				.createCriteria(Servicos.class)
				.add(Restrictions.ilike("matricula", matricula))
				.add(Restrictions.ilike("descricao", descricao))
				.add(Restrictions.ilike("data_inicial", dataInicial))
				.add(Restrictions.ilike("data_final", dataFinal)).list();
	}
	
	/**
	 * texto must not be null, because toUpperCase() throws. lote must equal texto exactly; the
	 * other fields match on a substring, ignoring case. The newest rps_numero comes first.
	 */
	public ArrayList<Servicos> getFiltro(int escola, String texto, String data1, String data2) {

		// A null bound falls back to a wide fixed range. The defaults are yyyyMMdd strings, so
		// callers should pass dates in the same form.
		if (data1 == null)
			data1 = "20160101"; // ou outra data suficientemente antiga
		if (data2 == null)
			data2 = "20501231";

		return (ArrayList<Servicos>) getSession().createCriteria(Servicos.class)
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.add(Restrictions.eq("escola", escola))
				.add(Restrictions.between("data_inicial", data1, data2))
				.add(Restrictions.or(
		            Restrictions.eq("lote", texto),  // Exato para lote
		            Restrictions.or(
		                Restrictions.ilike("descricao", "%" + texto + "%"),
		                Restrictions.or(
		                    Restrictions.ilike("nome", "%" + texto.toUpperCase() + "%"),
		                    Restrictions.or(
		                        Restrictions.ilike("cpf", "%" + texto + "%"),
		                        Restrictions.ilike("matricula", "%" + texto + "%")
		                    )
		                )
		            )
		        ))
				.addOrder(Order.desc("rps_numero")).list();
	}
	
	/**
	 * Any row whose lote contains "sem lote" passes whatever texto is, as long as it has the same
	 * escola and date range. Results are sorted by cpf, not rps_numero.
	 */
	public ArrayList<Servicos> getFiltroSemLote(int escola, String texto, String data1, String data2) {

		if (data1 == null)
			data1 = "20160101"; // ou outra data suficientemente antiga
		if (data2 == null)
			data2 = "20501231";

		return (ArrayList<Servicos>) getSession().createCriteria(Servicos.class)
				.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
				.add(Restrictions.eq("escola", escola))
				.add(Restrictions.between("data_inicial", data1, data2))
				.add(Restrictions.or(
					Restrictions.ilike("lote", "%sem lote%"),
					Restrictions.or(
				    Restrictions.ilike("descricao", "%" + texto + "%"),
					Restrictions.or(
					Restrictions.ilike("nome", "%" + texto.toUpperCase() + "%"),
					Restrictions.or(
					Restrictions.ilike("cpf", "%" + texto + "%"),
					Restrictions.ilike("matricula","%" + texto + "%")
					))
					)
					))
				.addOrder(Order.asc("cpf")).list();
	}

}
