/*
 * Opens a fresh connection on each call from the db.url, db.user and db.password settings; the
 * first successful call also runs the dif.sql script on it.
 */
package model.jdbc;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.h2.tools.RunScript;

import tasks.BaseDIFContext;

/**
 * Connections to the DIF database named in dif.properties; the first one creates it from dif.sql.
 */
public final class DIFDatabase {

	private static boolean created = false;

	private DIFDatabase() {
	}

	public static synchronized Connection getConnection() throws SQLException {
		Properties conf = BaseDIFContext.getDIFConfiguration();
		Connection con = DriverManager.getConnection(conf.getProperty("db.url"), conf.getProperty("db.user"),
				conf.getProperty("db.password"));
		// The flag is set only after the script succeeds, so a failing script runs again on the
		// next call; synchronized keeps two first calls from both running it.
		if (!created) {
			RunScript.execute(con,
					new InputStreamReader(DIFDatabase.class.getResourceAsStream("/dif.sql"), StandardCharsets.UTF_8));
			created = true;
		}
		return con;
	}
}
