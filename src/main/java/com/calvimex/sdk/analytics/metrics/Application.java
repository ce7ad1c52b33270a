/*
 * Application metric, named "app" for Metric, holding the app's label, package, version, build and
 * current heap figures. getApplicationMetrics fills one from an Android Context and the Java
 * Runtime, and the setters let callers fill or change fields by hand. Equality and hashing cover
 * only the inherited Metric state and the three numeric fields.
 */
package com.calvimex.sdk.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;
import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Compare;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Application extends Metric {
	private static final long serialVersionUID = -2745648457859303375L;

	private static final String METRIC_NAME = "app";

	private String name;
	
	@SerializedName("package_id")
	private String packageName;

	private String version;

	private String build;
    
	@SerializedName("memory_used")
	private Long memoryUsed;
	
	@SerializedName("memory_available")
	private Long memoryAvailable;
	
	/**
	 * getApplicationMetrics leaves this null; only setCpuUtilization fills it.
	 */
	@SerializedName("cpu_utilization")
	private Long cpuUtilization;

	public Application() {
		super(METRIC_NAME);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getBuild() {
		return this.build;
	}

	public void setBuild(String build) {
		this.build = build;
	}
	
	public Long getMemoryUsed() {
		return this.memoryUsed;
	}

	public void setMemoryUsed(Long memoryUsed) {
		this.memoryUsed = memoryUsed;
	}
	
	public Long getMemoryAvailable() {
		return this.memoryAvailable;
	}

	public void setMemoryAvailable(Long memoryAvailable) {
		this.memoryAvailable = memoryAvailable;
	}
	
	public Long getCpuUtilization() {
		return this.cpuUtilization;
	}

	public void setCpuUtilization(Long cpuUtilization) {
		this.cpuUtilization = cpuUtilization;
	}

	@Override
	public int hashCode() {
		final HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(super.hashCode());
		builder.append(this.cpuUtilization);
		builder.append(this.memoryAvailable);
		builder.append(this.memoryUsed);
		
		return builder.hashCode();
	}

	@Override
	public boolean equals(final Object object) {
		// name, packageName, version and build are left out, so two metrics that differ only there
		// compare equal. hashCode skips the same fields, so the two stay consistent.
		boolean result = object instanceof Application && super.equals(object); 
		if (result) {
			final Application rhs = (Application) object;
			result = Compare.isEqual(this.cpuUtilization, rhs.cpuUtilization)
					&& Compare.isEqual(this.memoryAvailable, rhs.memoryAvailable)
					&& Compare.isEqual(this.memoryUsed, rhs.memoryUsed);
		}
		
		return result;
	}

	public static Application getApplicationMetrics(final Context context) {
		final Application metrics = new Application();
		metrics.packageName = context.getPackageName();
		Runtime runtime = Runtime.getRuntime();
		// totalMemory is the heap the runtime currently holds, not the maximum it may grow to.
		// Used memory is that minus free memory: 64 MB held with 24 MB free gives 40 MB used.
		metrics.memoryAvailable = runtime.totalMemory();
		metrics.memoryUsed = metrics.memoryAvailable - runtime.freeMemory();

		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = context.getApplicationInfo();
		try {
			// Flag 0 asks for no extra package data; versionCode is turned into a string for
			// build.
			PackageInfo pkgInfo = pm.getPackageInfo(metrics.packageName, 0);
			metrics.version = pkgInfo.versionName;
			metrics.build = "" + pkgInfo.versionCode;
			// A labelRes of 0 means there is no label resource, so name stays null.
			if (appInfo.labelRes != 0) {
				metrics.name = context.getString(appInfo.labelRes);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.error(TAG, "Failed to get application metrics", e);
		}
		return metrics;
	}
}
