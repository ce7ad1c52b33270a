/*
 * Gives sessions an ORMLite DAO keyed by integer id, adding nothing beyond the inherited methods
 * and table clearing.
 */
package com.calvimex.sdk.analytics.client.data;

import com.j256.ormlite.support.ConnectionSource;
import com.calvimex.sdk.analytics.ISessionDao;

import java.sql.SQLException;

public class SessionDao extends BaseDao<Session, Integer> implements ISessionDao  {

	public SessionDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Session.class);
	}
}
