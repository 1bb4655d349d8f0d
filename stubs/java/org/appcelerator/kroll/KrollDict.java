// Stand-in for the Titanium SDK (host code, not this project's): the property dictionary handed to and from JavaScript.
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object>
{
}
