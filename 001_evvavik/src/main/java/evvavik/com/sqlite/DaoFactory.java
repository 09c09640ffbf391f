/*
 * Hands out the three DAO types from one shared instance that is created on the first getInstance
 * call. Each getter builds a fresh DAO per call, or, once caching is switched on, builds one on
 * the first request and returns that same one afterwards. The context a DAO receives is the global
 * context when one has been set, otherwise the caller's.
 */
package evvavik.com.sqlite;

import android.content.Context;

public class DaoFactory
{
	private static DaoFactory instance;

	private Context globalContext;
	/**
	 * Defaults to off, so each getter call builds a new DAO unless setCacheDAOInstances(true) has
	 * run first.
	 */
	private boolean cacheDaoInstances = false;

	private HealthCardDao cachedHealthCardDao = null;
	private InsuranceCardDao cachedInsuranceCardDao = null;
	private DdcRecordDao cachedDdcRecordsDao = null;


	private DaoFactory()
	{

	}

	public static DaoFactory getInstance()
	{
		if (instance == null)
			instance = new DaoFactory();
		return instance;
	}

	public HealthCardDao getHealthCardDao(Context context)
	{
		if (cacheDaoInstances)
		{
			// A cached DAO keeps the context it was built with, so later context arguments and
			// later setGlobalContext calls do not reach it.
			if (cachedHealthCardDao == null)
				cachedHealthCardDao = new HealthCardDao(getProperDAOContext(context));
			return cachedHealthCardDao;
		}
		else
		{
			return new HealthCardDao(getProperDAOContext(context));
		}
	}

	public InsuranceCardDao getInsuranceCardDao(Context context)
	{
		if (cacheDaoInstances)
		{
			if (cachedInsuranceCardDao == null)
				cachedInsuranceCardDao = new InsuranceCardDao(getProperDAOContext(context));
			return cachedInsuranceCardDao;
		}
		else
		{
			return new InsuranceCardDao(getProperDAOContext(context));
		}
	}


	public DdcRecordDao getDdcRecordsDao(Context context)
	{
		if (cacheDaoInstances)
		{
			if (cachedDdcRecordsDao == null)
				cachedDdcRecordsDao = new DdcRecordDao(getProperDAOContext(context));
			return cachedDdcRecordsDao;
		}
		else
		{
			return new DdcRecordDao(getProperDAOContext(context));
		}
	}


	public void setGlobalContext(Context globalContext)
	{
		this.globalContext = globalContext;
	}

	public void setCacheDAOInstances(boolean cacheDAOInstances)
	{
		this.cacheDaoInstances = cacheDAOInstances;
	}

	private Context getProperDAOContext(Context context)
	{
		if (globalContext != null)
			return globalContext;
		else
			return context;
	}
}
