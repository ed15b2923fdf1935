// Stand-in for the device's EGL context (Android's native com.google.android.gles_jni, which
// can't load under Robolectric): a context with no GL behind it; found ahead of android-all.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    final long handle;

    public EGLContextImpl(long handle) { this.handle = handle; }

    @Override public GL getGL() { return null; }
}
