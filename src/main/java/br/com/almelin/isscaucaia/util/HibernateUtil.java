/*
 * Builds one Hibernate SessionFactory for the whole program on first use. The connection settings
 * come from ConexaoMySQLProperties, and the four mapped entities are registered. Each getSession
 * call hands out a fresh session whose transaction is already begun; before it opens, the thread's
 * previous session is rolled back if still active and then closed. desfazerTransacao lets a caller
 * undo a transaction that a failed write left open.
 */
package br.com.almelin.isscaucaia.util;

import br.com.almelin.isscaucaia.beans.Escolas;
import br.com.almelin.isscaucaia.beans.Servicos;
import br.com.almelin.isscaucaia.beans.ServicosH;
import br.com.almelin.isscaucaia.beans.Tomadores;

import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

    private static HibernateUtil instance;
    private final SessionFactory sessionFactory;
    // a última sessão entregue a cada thread: fechada quando a thread pede outra
    private final ThreadLocal<Session> sessaoAtual = new ThreadLocal<>();

    private HibernateUtil() {
        // A missing usuario or senha key becomes an empty string, not null.
        Properties prop = ConexaoMySQLProperties.getPropriedades();
        Configuration cfg = new Configuration()
                .setProperty("hibernate.connection.driver_class", "com.mysql.cj.jdbc.Driver")
                .setProperty("hibernate.connection.url", ConexaoMySQLProperties.getUrl(prop))
                .setProperty("hibernate.connection.username", prop.getProperty("usuario", ""))
                .setProperty("hibernate.connection.password", prop.getProperty("senha", ""))
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect")
                .addAnnotatedClass(Escolas.class)
                .addAnnotatedClass(Servicos.class)
                .addAnnotatedClass(ServicosH.class)
                .addAnnotatedClass(Tomadores.class);
        sessionFactory = cfg.buildSessionFactory();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot build two factories.
     */
    public static synchronized HibernateUtil getInstance() {
        if (instance == null) {
            instance = new HibernateUtil();
        }
        return instance;
    }

    // cada chamada abre uma sessão com a transação iniciada: os DAOs fazem o commit
    public Session getSession() {
        // Closing the previous session detaches any entity still tied to it, so a thread must be
        // done with one session before it asks for the next.
        Session anterior = sessaoAtual.get();
        if (anterior != null && anterior.isOpen()) {
            desfazerTransacao(anterior);
            anterior.close();
        }
        Session sessao = sessionFactory.openSession();
        sessao.beginTransaction();
        sessaoAtual.set(sessao);
        return sessao;
    }

    // desfaz a transação que uma gravação que falhou deixou aberta
    public static void desfazerTransacao(Session sessao) {
        // Checking isActive first leaves an already committed or rolled-back transaction
        // untouched.
        if (sessao.getTransaction().isActive()) {
            sessao.getTransaction().rollback();
        }
    }
}
