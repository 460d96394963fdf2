/*
 * Exercises DIFUser login, groups, operations, permissions, details and reload against the seeded
 * users, and DIFUserCache writes, reads and cleans. Tests that change rows or need uncached data
 * clean the cache of user 1 first. They restore both the rows and that cache in a finally block,
 * so later tests see the seed again.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import model.jdbc.DIFQuery;
import model.transferobjects.IMUser;

import modules.cache.DIFCacheException;
import modules.cache.DIFCacheKeyGen;

import org.junit.Test;

import tasks.cache.DIFUserCache;
import tasks.modules.DIFModules;

/**
 * DIFUser and DIFUserCache over the seeded users (admin in group 2, joao in 3, maria suspended).
 */
public class DIFUserTest {

	private static final Short ONE = 1;

	/**
	 * The two nulls are the extra and excluded group lists that
	 * groupsWithAncestorsTemporaryAndExcluded fills in.
	 */
	private static DIFUser login(String name, String password) throws Exception {
		return new DIFUser(name, password, null, null);
	}

	@Test
	public void loginAndSuspension() throws Exception {
		DIFUser admin = login("admin", "admin");
		assertTrue(admin.isUserLogged());
		// The seeded administrator has id 1, the id the cache tests below use too.
		assertEquals(Long.valueOf(1), admin.getId());
		assertFalse(admin.isSuspended());
		DIFUser wrong = login("admin", "wrong");
		assertFalse(wrong.isUserLogged());
		// A failed login leaves the user without an id.
		assertNull(wrong.getId());
		// The three-argument constructor looks the user up by name with no password.
		assertTrue(new DIFUser("maria", null, null).isSuspended());
		// The login-only lookup above is cached apart from any password.
		assertFalse(login("maria", "NOT_AVAILABLE").isUserLogged());
	}

	@Test
	public void groupsWithAncestorsTemporaryAndExcluded() throws Exception {
		DIFUserCache cache = new DIFUserCache(1L);
		cache.cleanUserCache();
		try {
			// The walk up from group 2 ends at group 1, which has no parent.
			assertEquals(new HashSet<Short>(Arrays.asList((short) 1, (short) 2)),
				new HashSet<Short>(login("admin", "admin").getGroups()));
			// The extra and excluded group names change the result from {1, 2} to {2, 4}.
			DIFUser user = new DIFUser("admin", "admin", Arrays.asList("sistema"), Arrays.asList("Todos"));
			assertEquals(new HashSet<Short>(Arrays.asList((short) 2, (short) 4)), new HashSet<Short>(user.getGroups()));
			assertTrue(user.hasGroup((short) 4));
			// Another session of the same user does not get those temporary changes.
			assertEquals(2, login("admin", "admin").getGroups().size());
			// A parent id that matches no group ends the walk.
			cache.cleanUserCache();
			// The cache was cleaned just before this update, so the next login walks the groups
			// again instead of reusing {1, 2}.
			DIFQuery.update("UPDATE dif_group SET parent_group_id = ? WHERE group_id = ?", 99, 2);
			assertEquals(Arrays.asList((short) 2), login("admin", "admin").getGroups());
		} finally {
			// Puts group 2's parent back to 1 and cleans the cache so the other tests see the
			// seeded groups.
			DIFQuery.update("UPDATE dif_group SET parent_group_id = ? WHERE group_id = ?", 1, 2);
			cache.cleanUserCache();
		}
	}

	@Test
	public void operations() throws Exception {
		DIFUser admin = login("admin", "admin");
		// Operations are looked up for stage 1 of service grupos with provider, application and
		// media 1 and no config.
		assertEquals(Arrays.asList("editar"), admin.getUserOperations(ONE, ONE, ONE, "grupos", ONE, null));
		assertTrue(admin.hasOperation(ONE, ONE, ONE, "grupos", ONE, null, "editar"));
		assertFalse(admin.hasOperation(ONE, ONE, ONE, "grupos", ONE, null, "apagar"));
		assertFalse(login("joao", "joao").hasOperation(ONE, ONE, ONE, "grupos", ONE, null, "editar"));
	}

	@Test
	public void permissions() throws Exception {
		// The administrator has service configuration 1 and the other seeded user does not.
		assertTrue(login("admin", "admin").hasPermission(1, null));
		assertFalse(login("joao", "joao").hasPermission(1, null));
		assertFalse(login("admin", "admin").hasPermission(ONE, ONE, ONE, "nenhum", null));
		// A user made with no name or password is not logged in, yet can still pass the check for
		// a public service, as configuration 901 shows.
		DIFUser nobody = login(null, null);
		assertFalse(nobody.hasPermission(1, null));
		DIFQuery.update("INSERT INTO service_configuration VALUES (?, 1, 1, 1, ?, ?, TRUE)", 901, "publico", "Publico");
		try {
			assertTrue(nobody.hasPermission(901, null));
		} finally {
			DIFQuery.update("DELETE FROM service_configuration WHERE service_configuration_id = ?", 901);
		}
		// Configuration 23 of service configuration 1 is granted; configuration 3 of 12 is another one.
		DIFQuery.update("INSERT INTO operation VALUES (?, 1, 23, ?)", 902, "configurar");
		// Grants operation 902 to group 2, which the administrator belongs to.
		DIFQuery.update("INSERT INTO credential VALUES (?, NULL, 2)", 902);
		try {
			DIFUser admin = login("admin", "admin");
			assertTrue(admin.hasPermission(1, (short) 23));
			assertFalse(admin.hasPermission(12, (short) 3));
		} finally {
			DIFQuery.update("DELETE FROM credential WHERE operation_id = ?", 902);
			DIFQuery.update("DELETE FROM operation WHERE operation_id = ?", 902);
			// Cleans the cache of user 1 along with the rows, so later logins read the restored
			// tables.
			new DIFUserCache(1L).cleanUserCache();
		}
	}

	@Test
	public void detailsPreferencesAndReload() throws Exception {
		DIFUserCache cache = new DIFUserCache(1L);
		cache.cleanUserCache();
		DIFUser admin = login("admin", "admin");
		// The details are read after the preferences are set, and the test expects both telefone
		// and tema in them.
		admin.setUserPreferences(DIFPreferences.getUserPreferences(null, admin, null));
		HashMap<String, String> details = admin.getUserDetails();
		assertEquals("210000000", details.get("telefone"));
		assertEquals("claro", details.get("tema"));
		admin.getGroups();
		// getGroups and setUserDataByID fill the groups and by-id caches next to the details
		// cache, so the test can see reloadUser empty all three.
		cache.setUserDataByID(DIFModules.identityManager().user().getById(1L));
		assertTrue(cache.detailsCacheExists() && cache.groupsCacheExists() && cache.userCacheByIdExists());
		admin.reloadUser();
		assertTrue(admin.isUserLogged());
		// After the reload the user is still logged in, while all three caches of user 1 are
		// empty.
		assertFalse(cache.detailsCacheExists() || cache.groupsCacheExists() || cache.userCacheByIdExists());
	}

	@Test
	public void userCacheWritesReadsAndCleans() throws Exception {
		// Id 900 belongs to no seeded user, so these writes touch none of the other tests' cache
		// entries.
		DIFUserCache cache = new DIFUserCache(900L);
		IMUser user = new IMUser(900L, "x", "X", null, null, false);
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("k", "v");
		ArrayList<Short> groups = new ArrayList<Short>(Arrays.asList((short) 3));
		cache.setUserDataByID(user);
		cache.setUserDetails(details);
		cache.setUserGroups(groups);
		String operationsKey = DIFCacheKeyGen.genUserKey(900L);
		// Puts an operations entry under the user's key in the shared operation cache, to check
		// that cleanUserCache removes it too.
		DIFCache.getInstance().useCache(DIFCache.SERVICECONFIGURATION_OPERATION_CACHE_NAME, operationsKey,
			new HashMap<String, List<String>>());
		assertSame(user, cache.getUserDataByID());
		assertEquals(details, cache.getUserDetails());
		assertEquals(groups, cache.getUserGroups());
		cache.cleanUserCache();
		assertFalse(cache.userCacheByIdExists() || cache.detailsCacheExists() || cache.groupsCacheExists());
		// After the clean the operations entry is gone, and reading it throws DIFCacheException
		// instead of returning null.
		assertThrows(DIFCacheException.class, () -> DIFCache.getInstance()
			.getCache(DIFCache.SERVICECONFIGURATION_OPERATION_CACHE_NAME, operationsKey));
	}
}
