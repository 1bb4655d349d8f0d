// Stand-in for the Titanium SDK's V8 runtime (host code, not this project's): no JavaScript engine and no native
// library; it keeps the external modules by id and calls no bootstrap().
package org.appcelerator.kroll.runtime.v8;

import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;

public final class V8Runtime extends KrollRuntime
{
	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new HashMap<>();

	public void addExternalModule(String id, Class<? extends KrollExternalModule> bootstrap)
	{
		externalModules.put(id, bootstrap);
	}

	public Class<? extends KrollExternalModule> getExternalModule(String id)
	{
		return externalModules.get(id);
	}
}
