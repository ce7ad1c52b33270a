package com.calvimex.sdk.analytics;

import com.j256.ormlite.dao.Dao;
import com.calvimex.sdk.analytics.client.data.Session;

/**
 * Session DAO
 */
public interface ISessionDao extends Dao<Session, Integer>, IDao {
}
