// Stand-in for the Titanium SDK (host code, not this project's): the annotations that expose native code to JavaScript.
package org.appcelerator.kroll.annotations;

public interface Kroll
{
	@interface module { String name(); String id(); }
	@interface proxy { Class<?> creatableInModule(); String[] propertyAccessors(); }
	@interface method {}
	@interface getProperty {}
	@interface setProperty {}
}
