// Stand-in for the GDT ad SDK (com.qq.e), not the real SDK.
package com.qq.e.comm.pi;

public interface AdData {
    int getAdPatternType();
}
