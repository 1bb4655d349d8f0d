/*
 * Passes the bassmod module's bootstrap straight to a native method.
 */
package nl.obdalin.bassmod;

import org.appcelerator.kroll.KrollExternalModule;

public class BassmodBootstrap implements KrollExternalModule
{
    @Override
    public void bootstrap()
    {
        nativeBootstrap();
    }

    /**
     * A JNI method, so its native library must already be loaded when bootstrap is called.
     */
    private native void nativeBootstrap();
}
