// Stand-in for the Titanium SDK (host code, not this project's): a native module, and the module infos the app adds.
package org.appcelerator.kroll;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.appcelerator.kroll.common.Log;

public class KrollModule extends KrollProxy
{
	private static final Map<String, KrollModuleInfo> customModuleInfos = new ConcurrentHashMap<>();

	public static void addCustomModuleInfo(KrollModuleInfo info)
	{
		customModuleInfos.put(info.id, info);
		Log.d("KrollModule", "module info " + info.id + " " + info.version);
	}

	public static KrollModuleInfo getCustomModuleInfo(String id)
	{
		return customModuleInfos.get(id);
	}
}
