package com.calvimex.sdk.analytics;

import com.calvimex.common.ormlite.dao.Dao;
import com.calvimex.sdk.analytics.client.data.Session;

/**
 * Session DAO
 */
public interface ISessionDao extends Dao<Session, Integer>, IDao {
}
