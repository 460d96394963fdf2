package model.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Runs a query with parameters on the DIF database and maps its rows.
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
		try (Connection con = DIFDatabase.getConnection(); PreparedStatement statement = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			ArrayList<T> rows = new ArrayList<T>();
			try (ResultSet row = statement.executeQuery()) {
				while (row.next()) {
					rows.add(mapper.map(row));
				}
			}
			return rows;
		}
	}
}
