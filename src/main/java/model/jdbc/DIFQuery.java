package model.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Runs SQL with parameters on the DIF database, mapping the rows of a query.
 */
public final class DIFQuery {

	/**
	 * Maps the current row of a result set.
	 */
	public interface RowMapper<T> {

		T map(ResultSet row) throws SQLException;
	}

	private DIFQuery() {
	}

	/**
	 * Returns the first row mapped, or null when there is none.
	 */
	public static <T> T first(String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		ArrayList<T> rows = list(sql, mapper, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Returns all the rows mapped.
	 */
	public static <T> ArrayList<T> list(String sql, RowMapper<T> mapper, Object... params) throws SQLException {
		try (Connection con = DIFDatabase.getConnection(); PreparedStatement statement = prepare(con, sql, params)) {
			ArrayList<T> rows = new ArrayList<T>();
			try (ResultSet row = statement.executeQuery()) {
				while (row.next()) {
					rows.add(mapper.map(row));
				}
			}
			return rows;
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement statement = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Runs an insert, update or delete; returns the count of rows changed.
	 */
	public static int update(String sql, Object... params) throws SQLException {
		try (Connection con = DIFDatabase.getConnection(); PreparedStatement statement = prepare(con, sql, params)) {
			return statement.executeUpdate();
		}
	}
}
