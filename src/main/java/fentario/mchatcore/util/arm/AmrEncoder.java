/*
 * Binds native encoder methods from the OpenCoreAmr library, which a static initializer loads when
 * the class is first initialized.
 */
package fentario.mchatcore.util.arm;

public class AmrEncoder {
    static {
        System.loadLibrary("OpenCoreAmr");
    }

    public enum Mode {
        MR475,
        MR515,
        MR59,
        MR67,
        MR74,
        MR795,
        MR102,
        MR122,
        MRDTX,
        N_MODES
    }

    public native void init();

    public native int encode(byte[] chunkEncoded, int size, byte[] encoded, int outputSize);

    public native void close();
}
