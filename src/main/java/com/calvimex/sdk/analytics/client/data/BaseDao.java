/*
 * Adds table clearing to ORMLite's base DAO, shared by the event, metric and session DAOs.
 */
package com.calvimex.sdk.analytics.client.data;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calvimex.sdk.analytics.IDao;

import java.sql.SQLException;

public class BaseDao<T, ID> extends BaseDaoImpl<T, ID> implements IDao {

    protected BaseDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Deletes all rows of the mapped table but keeps the table, returning the count TableUtils
     * reports.
     */
    @Override
    public int clearTable() throws SQLException {
        return TableUtils.clearTable(this.getConnectionSource(), this.getDataClass());
    }
}
