/*
 * Builds MySQL JDBC connections from iss.properties. A missing or unreadable file is ignored and
 * yields empty properties, so the URL falls back to localhost:3306 and database escola, and the
 * user and password are null.
 */
package br.com.almelin.isscaucaia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConexaoMySQLProperties {

    // lê o iss.properties da pasta de onde o programa é iniciado
    public static Properties getPropriedades() {
        Properties prop = new Properties();
        try (InputStream input = new FileInputStream("iss.properties")) {
            prop.load(input);
        } catch (IOException e) {
        }
        return prop;
    }

    public static String getUrl(Properties prop) {
        return "jdbc:mysql://" + prop.getProperty("servidor", "localhost:3306") + "/" + prop.getProperty("banco", "escola");
    }

    public static Connection getConnection() throws ClassNotFoundException, SQLException {
        Class.forName("com.mysql.cj.jdbc.Driver");
        Properties prop = getPropriedades();
        return DriverManager.getConnection(getUrl(prop), prop.getProperty("usuario"), prop.getProperty("senha"));
    }
}
