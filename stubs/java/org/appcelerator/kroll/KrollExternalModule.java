// Stand-in for the Titanium SDK (host code, not this project's): a native module that the runtime binds into JavaScript.
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	void bootstrap();
}
