// Stand-in for the fragmentation library's ISupportFragment (not served): the type only.
package com.doraemon.fragmentation;

public interface ISupportFragment {
    boolean onBackPressedSupport();
}
