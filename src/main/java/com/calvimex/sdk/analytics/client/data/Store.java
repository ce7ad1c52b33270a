/*
 * Owns the app's single SQLite analytics database and hands out one DAO per table. getInstance
 * creates the helper once, onCreate builds the session, event and metric tables on first open, and
 * each DAO getter lazily builds its DAO under one lock so repeated calls return the same object.
 */
package com.calvimex.sdk.analytics.client.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calvimex.sdk.analytics.IEventLogDao;
import com.calvimex.sdk.analytics.IEventMetricDao;
import com.calvimex.sdk.analytics.ISessionDao;
import com.calvimex.sdk.analytics.IStore;
import com.calvimex.sdk.analytics.client.DataPlatformClient;

import java.sql.SQLException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * {@link OrmLiteSqliteOpenHelper} based {@link IStore} implementation
 *
 */
public class Store extends OrmLiteSqliteOpenHelper implements IStore {
	private static IStore INSTANCE = null;

	public static IStore getInstance(Context context) {
		// Locks on the client class rather than Store, so this creation also excludes any code
		// synchronized on that class.
		synchronized (DataPlatformClient.class) {
			if (INSTANCE == null) {
				// The application context lives as long as the app, so the singleton does not keep
				// a shorter-lived context alive.
				INSTANCE = new Store(context.getApplicationContext());
			}
		}
		return INSTANCE;
	}

	Store(Context context) {
		super(context, STORE_NAME, null, STORE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connection) {
		// Sessions come first because events reference them, and metrics reference events.
		try {
			TableUtils.createTable(connection, Session.class);
		} catch (SQLException e) {
			// Any failure aborts database creation with an unchecked exception.
			throw new RuntimeException("Failed to create table: "
					+ Session.class.getSimpleName(), e);
		}

		try {
			TableUtils.createTable(connection, EventLog.class);
		} catch (SQLException e) {
			throw new RuntimeException("Failed to create table: "
					+ EventLog.class.getSimpleName(), e);
		}

		try {
			TableUtils.createTable(connection, EventMetric.class);
		} catch (SQLException e) {
			throw new RuntimeException("Failed to create table: "
					+ EventMetric.class.getSimpleName(), e);
		}
	}

	/**
	 * Schema changes from a raised STORE_VERSION are not applied; existing tables stay as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection,
			int oldVersion, int newVersion) {
		// do nothing
	}

	private final ReadWriteLock mutex = new ReentrantReadWriteLock();

	private IEventLogDao eventLogDao;
	private IEventMetricDao eventMetricDao;
	private ISessionDao sessionDao;

	private Dao<?, ?> createDao(Class<?> dataClass) {
		try {
			return getDao(dataClass);
		} catch (SQLException e) {
			throw new RuntimeException("Failed to create dao: "
					+ dataClass.getSimpleName(), e);
		}
	}

	@Override
	public IEventLogDao getEventLogDao() {
		// The write lock is exclusive, so two threads cannot both see null and build separate
		// DAOs.
		mutex.writeLock().lock();
		try {
			if (eventLogDao == null) {
				eventLogDao = (IEventLogDao) createDao(EventLog.class);
			}
			return eventLogDao;
		} finally {
			mutex.writeLock().unlock();
		}
	}

	@Override
	public IEventMetricDao getEventMetricDao() {
		mutex.writeLock().lock();
		try {
			if (eventMetricDao == null) {
				eventMetricDao  = (IEventMetricDao) createDao(EventMetric.class);
			}
			return eventMetricDao;
		} finally {
			mutex.writeLock().unlock();
		}
	}

	@Override
	public ISessionDao getSessionDao() {
		mutex.writeLock().lock();
		try {
			if (sessionDao == null) {
				sessionDao  = (ISessionDao) createDao(Session.class);
			}
			return sessionDao;
		} finally {
			mutex.writeLock().unlock();
		}
	}
}
