package com.briverio.game.natives;

/**
 * Tells native code where the game's files are; each call runs in the loaded native library.
 */
public class FileMgr
{
    /**
     * A call made before the library is loaded throws UnsatisfiedLinkError.
     */
    public static native void SetAppDir(String path);

    public static native void SetDocDir(String path);

    public static native void SetApkPath(String path);
}
