/*
 * Integration tests of GeliDao on the configured database and second-level cache. They cover
 * generated ids and links between auth entities, GeliLog's refusal of writes, what find caches at
 * each level and when writes evict, audit fields filled only inside a request together with
 * listener order, and NewClass's printed output.
 */
package org.ralberex.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.ralberex.GeliTestSupport;
import org.ralberex.auth.entity.GeliAcl;
import org.ralberex.auth.entity.GeliFunction;
import org.ralberex.auth.entity.GeliRole;
import org.ralberex.auth.entity.GeliRoleFunction;
import org.ralberex.auth.entity.GeliSession;
import org.ralberex.log.entity.GeliLog;
import org.ralberex.tool.Class2Table;
import org.ralberex.web.MemCachedProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.mock.web.MockHttpServletRequest;

public class GeliDaoTest extends GeliTestSupport {

	@Autowired
	MemCachedProvider memCached;

	@Test
	public void entitiesInTheDatabase() {
		// GeliIdGenerator counts on from a max it has read, so new roles must exceed this and
		// follow each other by one, e.g. a max of 41 gives 42 and 43.
		long maxRoleId = jdbc.queryForObject("select coalesce(max(roleId), 0) from gl_role", Long.class);
		GeliRole role = role("编辑");
		GeliRole other = role("校对");
		assertTrue(role.getRoleId() > maxRoleId);
		assertEquals(role.getRoleId() + 1, other.getRoleId());

		// A unique prefix keeps the function ids apart from earlier runs.
		String prefix = "f" + System.nanoTime();
		for (String suffix : new String[] { "a", "b" }) {
			GeliFunction function = new GeliFunction();
			function.setFunctionId(prefix + suffix);
			function.setName("功能" + suffix);
			dao.create(function);
			GeliRoleFunction roleFunction = new GeliRoleFunction();
			roleFunction.setRoleId(role.getRoleId());
			roleFunction.setFunctionId(prefix + suffix);
			dao.create(roleFunction);
			// The link's role and function getters are expected to give the linked entities right
			// after create.
			assertEquals("编辑", roleFunction.getRole().getName());
			assertEquals("功能" + suffix, roleFunction.getFunction().getName());
		}
		List<String> functionIds = new ArrayList<String>();
		for (GeliFunction function : role.getFunctions()) {
			functionIds.add(function.getFunctionId());
		}
		// Compared as sets, since the order of getFunctions is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList(prefix + "a", prefix + "b")), new HashSet<String>(functionIds));
		assertEquals("功能a", GeliFunction.find(prefix + "a").getName());
		assertEquals("功能b", GeliFunction.read(prefix + "b").getName());

		user(2, "张三");
		GeliAcl acl = new GeliAcl();
		acl.setUserId(2);
		acl.setRoleId(role.getRoleId());
		dao.create(acl);
		assertEquals("编辑", acl.getRole().getName());
		assertEquals("张三", acl.getUser().getName());
		// No resource id was set, yet the ACL is expected to report root.
		assertEquals("root", acl.getResource().getResourceId());
		assertEquals(1, dao.count("select count(*) from gl_acl where roleId = ?", role.getRoleId()));

		role.setName("主编");
		dao.update(role);
		// update evicted the key, so find reads the new name from the row instead of a stale
		// entry.
		assertEquals("主编", dao.find(GeliRole.class, role.getRoleId()).getName());
		// delete evicts as well, so find falls through to read, which finds no row and throws
		// EmptyResultDataAccessException.
		dao.delete(other, other.getRoleId());
		try {
			dao.find(GeliRole.class, other.getRoleId());
			fail("found a deleted role");
		} catch (EmptyResultDataAccessException expected) {
		}
	}

	@Test
	public void logDisplayAndRefusals() {
		user(3, "李四");
		// The next log id is computed in SQL, and the row goes in through JdbcTemplate because the
		// DAO refuses GeliLog writes.
		long logId = jdbc.queryForObject("select coalesce(max(logId), 0) + 1 from gl_log", Long.class);
		jdbc.update("insert into gl_log (logId, userId, ip, logAt, uri) values (?, 3, '127.0.0.1', '2026-01-02 03:04:05', '/a.do')", logId);
		GeliLog log = dao.find(GeliLog.class, logId);
		// display is expected to join the id, time, the name of user 3, ip, uri and a trailing
		// empty field with commas.
		assertEquals(logId + ",2026-01-02 03:04:05,李四,127.0.0.1,/a.do,", log.display());
		// Each pass tries one write, and fail is reached only if it is accepted; refuse throws
		// before any SQL, so the row stays as inserted.
		for (int operation = 0; operation < 3; operation++) {
			try {
				if (operation == 0) {
					dao.create(new GeliLog());
				} else if (operation == 1) {
					dao.update(log);
				} else {
					dao.delete(log, logId);
				}
				fail("GeliLog is read only");
			} catch (UnsupportedOperationException expected) {
			}
		}
	}

	@Test
	public void findCachesEntities() throws Exception {
		final GeliRole role = role("缓存");
		// The same table:id key that GeliDao.cacheKey builds.
		String key = "gl_role:" + role.getRoleId();
		inRequest(new MockHttpServletRequest(), new Runnable() {
			public void run() {
				assertEquals("缓存", dao.find(GeliRole.class, role.getRoleId()).getName());
				jdbc.update("update gl_role set name = ? where roleId = ?", "改过", role.getRoleId());
				// Within one request the second find still gives the old name, though the row
				// changed underneath.
				assertEquals("缓存", dao.find(GeliRole.class, role.getRoleId()).getName());
			}
		});
		// The second level holds a field-name map, so the old name can be read straight from it.
		assertEquals("缓存", ((Map) memCached.get(key)).get("name"));
		assertEquals("缓存", dao.find(GeliRole.class, role.getRoleId()).getName());
		// find still answers from the cache, while read skips both levels and sees the changed
		// row.
		assertEquals("改过", dao.read(GeliRole.class, role.getRoleId()).getName());
		// update writes the role back and evicts, so the second level has no entry under the key.
		dao.update(role);
		assertNull(memCached.get(key));

		GeliAcl acl = new GeliAcl();
		acl.setUserId(3);
		acl.setRoleId(role.getRoleId());
		dao.create(acl);
		dao.find(GeliAcl.class, acl.getAclId());
		// find stores the map whenever secondLevelCache is on, so an empty key means GeliAcl's
		// @Entity turns it off.
		assertNull(memCached.get("gl_acl:" + acl.getAclId()));

		memCached.set("geli-test-1", "一");
		memCached.set("geli-test-2", "二");
		// gets returns the values in the order of the keys.
		assertArrayEquals(new Object[] { "一", "二" }, memCached.gets(new String[] { "geli-test-1", "geli-test-2" }));
	}

	@Test
	public void auditFieldsWithinARequestAndListenersNewestFirst() throws Exception {
		// Rebuilds Memo's table from the class, so its columns match the current fields.
		jdbc.execute("drop table if exists t_memo");
		jdbc.execute(Class2Table.getTableSql(Memo.class, "", "MySQL"));
		user(2, "张三");
		GeliSession session = new GeliSession();
		session.setSessionId("s" + System.nanoTime());
		session.setUserId(2);
		dao.create(session);
		// A session created outside any request is expected to get no createAt.
		assertNull(dao.read(GeliSession.class, session.getSessionId()).getCreateAt());

		final List<String> events = new ArrayList<String>();
		// old is registered before new; the events expected below show new running first.
		dao.setDaoListeners(Arrays.asList(listener("old", events), listener("new", events)));
		final Memo memo = new Memo();
		memo.setTitle("初稿");
		// The hand-set updateBy is expected to be replaced by the session's user, 2.
		memo.setUpdateBy(9);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie(GeliSession.GELI_SESSION_COOKIE, session.getSessionId()));
		inRequest(request, new Runnable() {
			public void run() {
				dao.create(memo);
				memo.setTitle("改稿");
				dao.update(memo);
			}
		});
		Memo saved = dao.read(Memo.class, memo.getMemoId());
		assertNotNull(saved.getCreateAt());
		assertEquals(2, saved.getCreateBy());
		assertNotNull(saved.getUpdateAt());
		assertEquals(2, saved.getUpdateBy());
		// The saved title is still the first one, so the update inside the request is expected not
		// to write the title.
		assertEquals("初稿", saved.getTitle());
		// Only the first four events are checked: for each event, the newest listener runs first.
		assertEquals(Arrays.asList("new PreCreate", "old PreCreate", "new PostCreate", "old PostCreate"), events.subList(0, 4));

		Memo outside = new Memo();
		dao.create(outside);
		// Outside a request the audit fields stay unset.
		assertNull(dao.read(Memo.class, outside.getMemoId()).getCreateAt());
	}

	/**
	 * Each listener records its name and the event, so the list shows the order of the calls.
	 */
	static DaoListener listener(final String name, final List<String> events) {
		return new DaoListener() {
			public Class getEntityType() {
				return Memo.class;
			}

			public void onEvent(Event event, Object entity) {
				events.add(name + " " + event);
			}
		};
	}

	@Test
	public void newClassPrintsItsTwoLines() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out goes to a buffer and is restored in finally, so later tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			NewClass.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("v1=-9223372036854775808\nv2=null\n", printed.toString());
	}
}
