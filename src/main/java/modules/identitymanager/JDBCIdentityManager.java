/*
 * Implements the identity manager's group and user operations as SQL on the DIF database, through
 * two anonymous inner objects handed out by group() and user(). Reads go through query, which maps
 * rows with DIFQuery.list, and writes go through execute; both wrap any SQLException in
 * LDAPOperationException so callers see one error type. Lookups by id or login return null when
 * nothing matches, except the login-and-password lookup, which throws.
 */
package modules.identitymanager;

import java.sql.SQLException;
import java.util.ArrayList;

import model.jdbc.DIFQuery;
import model.jdbc.DIFQuery.RowMapper;
import model.transferobjects.IMGroup;
import model.transferobjects.IMUser;
import model.transferobjects.IMUserDetail;

import modules.identitymanager.interfaces.IdentityManagerModule;

import pt.bratevex.utils.ldap.exception.LDAPOperationException;

/**
 * The identity manager over the DIF database: tables dif_user, user_group, user_detail and dif_group.
 */
public class JDBCIdentityManager implements IdentityManagerModule {

	private static final String SELECT_GROUP =
		"SELECT group_id, identifier, name, description, parent_group_id, internal FROM dif_group";

	private static final String SELECT_USER =
		"SELECT user_id, login_name, user_name, email_address, group_id, suspension FROM dif_user";

	/**
	 * identifier and parent_group_id use getObject with Short.class so a NULL stays null, as a
	 * root group's parent must; internal uses getBoolean, which turns NULL into false.
	 */
	private static final RowMapper<IMGroup> GROUP = rs -> {
		IMGroup group = new IMGroup();
		group.setGroupId(rs.getShort("group_id"));
		group.setIdentifier(rs.getObject("identifier", Short.class));
		group.setName(rs.getString("name"));
		group.setDescription(rs.getString("description"));
		group.setParentGroupId(rs.getObject("parent_group_id", Short.class));
		group.setInternal(rs.getBoolean("internal"));
		return group;
	};

	/**
	 * group_id likewise stays null when unset, while suspension becomes false for NULL.
	 */
	private static final RowMapper<IMUser> USER = rs -> new IMUser(rs.getLong("user_id"), rs.getString("login_name"),
		rs.getString("user_name"), rs.getString("email_address"), rs.getObject("group_id", Short.class),
		rs.getBoolean("suspension"));

	private final Groups groups = new Groups() {

		// Synchronized on this groups object so two creates through it cannot read the same
		// maximum before either inserts.
		@Override
		public synchronized void create(IMGroup group) throws LDAPOperationException {
			// The new id is the highest stored id plus one, for example 6 when ids 1, 2 and 5
			// exist, or 1 on an empty table; it is written into the passed group before the
			// insert.
			group.setGroupId(query("SELECT COALESCE(MAX(group_id), 0) + 1 FROM dif_group", rs -> rs.getShort(1)).get(0));
			execute("INSERT INTO dif_group (group_id, identifier, name, description, parent_group_id, internal)"
				+ " VALUES (?, ?, ?, ?, ?, ?)", group.getGroupId(), group.getIdentifier(), group.getName(),
				group.getDescription(), group.getParentGroupId(), group.getInternal());
		}

		@Override
		public ArrayList<IMGroup> getAll() throws LDAPOperationException {
			return query(SELECT_GROUP + " ORDER BY group_id", GROUP);
		}

		@Override
		public IMGroup getById(Short groupId) throws LDAPOperationException {
			return first(query(SELECT_GROUP + " WHERE group_id = ?", GROUP, groupId));
		}

		@Override
		public ArrayList<IMGroup> getByName(String name) throws LDAPOperationException {
			// Names match without regard to case, so several groups can come back, ordered by id.
			return query(SELECT_GROUP + " WHERE LOWER(name) = LOWER(?) ORDER BY group_id", GROUP, name);
		}

		@Override
		public void update(IMGroup group) throws LDAPOperationException {
			// identifier is not among the columns set, so an update never changes it.
			execute("UPDATE dif_group SET name = ?, description = ?, parent_group_id = ?, internal = ? WHERE group_id = ?",
				group.getName(), group.getDescription(), group.getParentGroupId(), group.getInternal(),
				group.getGroupId());
		}
	};

	private final Users users = new Users() {

		@Override
		public IMUser getById(Long userId) throws LDAPOperationException {
			return first(query(SELECT_USER + " WHERE user_id = ?", USER, userId));
		}

		@Override
		public IMUser getByLoginname(String loginName) throws LDAPOperationException {
			return first(query(SELECT_USER + " WHERE login_name = ?", USER, loginName));
		}

		@Override
		public IMUser getByLoginnameAndPassword(String loginName, String password) throws LDAPOperationException {
			IMUser user = first(query(SELECT_USER + " WHERE login_name = ? AND password = ?", USER, loginName, password));
			// As a directory bind does, wrong credentials are an error.
			if (user == null) {
				throw new LDAPOperationException("Invalid credentials for " + loginName, null);
			}
			return user;
		}

		@Override
		public ArrayList<IMUserDetail> getDetails(Long userId) throws LDAPOperationException {
			return query("SELECT detail_key, detail_value FROM user_detail WHERE user_id = ?",
				rs -> new IMUserDetail(rs.getString(1), rs.getString(2)), userId);
		}

		@Override
		public ArrayList<Short> getGroups(Long userId) throws LDAPOperationException {
			// Only ids are returned, in ascending order; an unknown user gives an empty list.
			return query("SELECT group_id FROM user_group WHERE user_id = ? ORDER BY group_id", rs -> rs.getShort(1),
				userId);
		}

		@Override
		public void updatePassword(Long userId, String password) throws LDAPOperationException {
			// No row changes for an unknown user, and no error is raised for it.
			execute("UPDATE dif_user SET password = ? WHERE user_id = ?", password, userId);
		}
	};

	/**
	 * Gives null for an empty list, which is how the lookups report no match.
	 */
	private static <T> T first(ArrayList<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private static <T> ArrayList<T> query(String sql, RowMapper<T> mapper, Object... params)
			throws LDAPOperationException {
		try {
			return DIFQuery.list(sql, mapper, params);
		} catch (SQLException e) {
			throw new LDAPOperationException(e);
		}
	}

	private static void execute(String sql, Object... params) throws LDAPOperationException {
		try {
			DIFQuery.update(sql, params);
		} catch (SQLException e) {
			throw new LDAPOperationException(e);
		}
	}

	@Override
	public Groups group() {
		return groups;
	}

	@Override
	public Users user() {
		return users;
	}
}
