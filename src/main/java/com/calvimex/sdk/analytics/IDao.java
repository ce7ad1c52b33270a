/*
 * Declares a single table-clearing operation that returns an int and can throw SQLException.
 */
package com.calvimex.sdk.analytics;

import java.sql.SQLException;

public interface IDao {
    int clearTable() throws SQLException;
}
