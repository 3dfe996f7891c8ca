/*
 * Holds one lazily created Wire for the process. getInstance is synchronized, so concurrent first
 * calls create only one instance, and decoders share it through getWire.
 */
package fentario.mchatcore.net.monet.fun2;

import com.squareup.wire.Wire;

//Wire全局引用
public class WireInstance {

    private static WireInstance ins = null;
    private Wire mWire = null;

    public static synchronized  WireInstance getInstance(){
        if(ins == null){
            ins = new WireInstance();
        }
        return ins;
    }

    private WireInstance(){
        mWire = new Wire();
    }

    public Wire getWire(){
        return mWire;
    }
}
