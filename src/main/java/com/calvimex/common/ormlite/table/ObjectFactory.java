package com.calvimex.common.ormlite.table;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

public interface ObjectFactory<T> {
	/**
	 * Returns a new instance of dataClass. Failures to create it are reported as SQLException.
	 */
	T createObject(Constructor<T> baseConstructor, Class<T> dataClass) throws SQLException;
}
