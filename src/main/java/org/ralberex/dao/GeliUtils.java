/*
 * Holds one process-wide dao and orm in static fields that instance setters fill and static
 * getters read.
 */
package org.ralberex.dao;

public class GeliUtils {
	private static GeliDao dao;
	private static GeliOrm orm;
	
	public static GeliDao getDao() {
		return dao;
	}

	public static GeliOrm getOrm() {
		return orm;
	}
	
	public void setDao(GeliDao dao) {
		GeliUtils.dao = dao;
	}

	public void setOrm(GeliOrm orm) {
		GeliUtils.orm = orm;
	}

	/**
	 * Ignores the type and returns the single shared dao.
	 */
	public static GeliDao getDao(Class type) {
		return dao;
	}	
}
