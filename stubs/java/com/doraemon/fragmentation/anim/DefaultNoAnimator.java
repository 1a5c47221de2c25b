// Stand-in for the fragmentation library's DefaultNoAnimator (not served): no animation.
package com.doraemon.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
}
