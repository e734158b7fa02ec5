/*
 * Base class for the integration tests. SpringRunner loads geli-context.xml and injects the DAO,
 * and a JdbcTemplate on the same data source lets tests change rows behind the DAO. user resets a
 * user row, role makes a role with a generated id, and inRequest runs code inside a mock request
 * passed through EnvFilter.
 */
package org.ralberex;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.runner.RunWith;
import org.ralberex.auth.entity.GeliRole;
import org.ralberex.auth.entity.GeliUser;
import org.ralberex.dao.GeliDao;
import org.ralberex.web.EnvFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The library's Spring context on this machine's services, and requests run through EnvFilter.
 */
@RunWith(SpringRunner.class)
@ContextConfiguration("classpath:geli-context.xml")
public abstract class GeliTestSupport {

	@Autowired
	protected GeliDao dao;
	protected JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	/** A gl_user row made anew, past what the caches held. */
	protected GeliUser user(long userId, String name) {
		// Deleting first lets tests reuse a fixed id across runs without a duplicate key; create
		// then evicts that key from both caches.
		jdbc.update("delete from gl_user where userId = ?", userId);
		GeliUser user = new GeliUser();
		user.setUserId(userId);
		user.setName(name);
		dao.create(user);
		return user;
	}

	/**
	 * No id is set, so the role relies on create to assign one, which entitiesInTheDatabase
	 * checks.
	 */
	protected GeliRole role(String name) {
		GeliRole role = new GeliRole();
		role.setName(name);
		dao.create(role);
		return role;
	}

	/** Runs body inside the request, as the servlet behind EnvFilter would; returns the response. */
	protected static MockHttpServletResponse inRequest(HttpServletRequest request, final Runnable body) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain calls EnvFilter and then the anonymous servlet, so body sees the Env bound to
		// this request, and the Env is removed afterwards.
		new MockFilterChain(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				// Anything body throws, assertion errors included, propagates out of doFilter to
				// the calling test.
				body.run();
			}
		}, new EnvFilter()).doFilter(request, response);
		return response;
	}
}
