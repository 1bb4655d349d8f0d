/*
 * Background interval service that runs the bundled script downloader_service.js.
 */
package nl.obdalin.audiolezen;

import ti.modules.titanium.android.TiJSIntervalService;

public final class Downloader_serviceService extends TiJSIntervalService
{

	public Downloader_serviceService()
	{

		super("downloader_service.js");
	}
}
