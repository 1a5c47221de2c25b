/*
 * Hosts a stack of SupportFragment pages in one FrameLayout with a generated id, and owns one
 * shared loading dialog. The list stack mirrors what was added to the fragment manager. start
 * hides the current top and adds the new page, startWithPop removes the top and adds the new one,
 * and pop removes the top and shows the page under it. Every transaction takes its four animations
 * from the subclass's onCreateFragmentAnimator. A back press goes first to the top fragment, then
 * to pop, and with one page left it finishes the activity. onCreate must run before any of these
 * calls, because it sets containerId.
 */
package com.branefen.sdk.common.base;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.doraemon.fragmentation.anim.FragmentAnimator;

import java.util.ArrayList;

/**
 * 一个 Fragment 容器和它的栈，加一个加载对话框
 */
public abstract class BaseSupportActivity extends Activity {
    /**
     * The last element is the visible page; it must stay in step with the transactions below or
     * hide and show will act on the wrong fragment.
     */
    private final ArrayList<SupportFragment> stack = new ArrayList<>();
    private int containerId;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
    }

    public abstract FragmentAnimator onCreateFragmentAnimator();

    private FragmentTransaction beginTransaction() {
        FragmentAnimator animator = onCreateFragmentAnimator();
        return getFragmentManager().beginTransaction().setCustomAnimations(animator.getEnter(),
                animator.getExit(), animator.getPopEnter(), animator.getPopExit());
    }

    public void loadRootFragment(SupportFragment fragment) {
        start(fragment);
    }

    public SupportFragment getTopFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public void start(SupportFragment fragment) {
        FragmentTransaction transaction = beginTransaction();
        if (!stack.isEmpty()) {
            transaction.hide(getTopFragment());
        }
        transaction.add(containerId, fragment).commitAllowingStateLoss();
        stack.add(fragment);
    }

    public void startWithPop(SupportFragment fragment) {
        // Needs a non-empty stack, since remove(size - 1) on an empty list throws; the old top is
        // removed rather than hidden, so it cannot be returned to.
        beginTransaction().remove(stack.remove(stack.size() - 1)).add(containerId, fragment).commitAllowingStateLoss();
        stack.add(fragment);
    }

    public void pop() {
        // The root page is never removed here; with one page left, onBackPressed finishes the
        // activity instead.
        if (stack.size() > 1) {
            FragmentTransaction transaction = beginTransaction().remove(stack.remove(stack.size() - 1));
            transaction.show(getTopFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        if (stack.size() > 1) {
            pop();
        } else {
            finish();
        }
    }

    public void showLoading() {
        // Created once and reused; being non-cancelable, it closes only through dismissLoading.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (isShowingDialog()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isShowingDialog() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
