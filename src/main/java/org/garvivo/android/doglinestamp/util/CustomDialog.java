/*
 * A Dialog whose themed frame layout holds caller-supplied content in an inner LinearLayout. The
 * constructor installs the frame and looks up its root, so setContent can be called right after
 * construction. setContent replaces whatever the root held before.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.garvivo.android.doglinestamp.R;

public class CustomDialog extends Dialog {
    private LinearLayout rootLayout;

    public CustomDialog(Context context) {
        super(context, R.style.Garvivo_Dialog); // テーマ切り替えたい時。透明にする
        setContentView(R.layout.garvivo_dialog);
        rootLayout = findViewById(R.id.LayoutRoot);

        // ダイアログ以外の部分をタッチしたら閉じる
        setCanceledOnTouchOutside(true);
    }

    public void setContent(View content) {
        // Clearing first keeps at most one content view in the root, even if setContent is called
        // more than once.
        rootLayout.removeAllViews();
        rootLayout.addView(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The constructor already set the frame layout; calling setContentView here would replace
        // it and leave rootLayout detached.
        super.onCreate(savedInstanceState);
        // setContentViewは呼ばない
    }
}
