/*
 * Wires common form behavior onto existing views: submit buttons enabled by content, clear buttons
 * shown by focus and content, password show/hide toggles, and saving a view to a PNG file. Each
 * bind method installs its listeners and then runs its update once, so the views start in the
 * right state.
 */
package com.branefen.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branefen.sdk.callback.BaseTextWatcher;

import java.io.FileOutputStream;

public class ViewUtil {
    /**
     * 所有输入框都有内容时按钮可用
     */
    public static void bindButtonEnable(final Button button, final EditText... editTexts) {
        // One watcher serves every field, and any change rechecks all of them.
        BaseTextWatcher watcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean enable = true;
                for (EditText editText : editTexts) {
                    // Example: three fields with text "a", "" and "b" give true & false & true,
                    // which is false, so the button stays disabled. With no fields passed, the
                    // button is enabled.
                    enable &= !TextUtils.isEmpty(editText.getText());
                }
                button.setEnabled(enable);
            }
        };
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(watcher);
        }
        // Runs the check once before any typing. The Editable argument is not read, so null is
        // fine.
        watcher.afterTextChanged(null);
    }

    /**
     * 输入框有焦点且有内容时显示清除按钮，点击清空
     */
    public static void bindFocusVisible(final EditText editText, final View clearView) {
        // Visible only when the field has focus and at least one character.
        final Runnable update = () -> clearView.setVisibility(editText.hasFocus() && editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.setOnFocusChangeListener((v, hasFocus) -> update.run());
        editText.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        // Clearing the text fires the watcher above, which then hides the clear view.
        clearView.setOnClickListener(v -> editText.setText(""));
        update.run();
    }

    /**
     * 点击切换密码显示/隐藏，selected 为显示
     */
    public static void bindPasswordVisible(final ImageView imageView, final EditText editText) {
        // Selected means the password is shown as plain text, and unselected means it is masked.
        final Runnable update = () -> editText.setTransformationMethod(imageView.isSelected()
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        imageView.setOnClickListener(v -> {
            // The selected state flips before update reads it, so each click toggles the masking.
            v.setSelected(!v.isSelected());
            update.run();
        });
        // Applies the masking that matches the image's starting selected state.
        update.run();
    }

    /**
     * The view must already be laid out. A zero width or height makes createBitmap throw, and the
     * method returns false.
     */
    public static boolean saveViewBitmap(View view, String path) {
        // The file is opened before drawing, so an existing file at path is truncated even when
        // drawing then fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.i("saveViewBitmap: " + e);
            return false;
        }
    }
}
