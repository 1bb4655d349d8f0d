/*
 * Declares the app's root activity, adding nothing to Titanium's base class.
 */
package nl.obdalin.audiolezen;

import org.appcelerator.titanium.TiRootActivity;

public final class AudiolezenActivity extends TiRootActivity
{
}
