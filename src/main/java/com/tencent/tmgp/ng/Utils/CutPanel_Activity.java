package com.tencent.tmgp.ng.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Clipboard access. All clipboard work is posted to the UI thread.
 */
public class CutPanel_Activity extends SystemUI_Activity
{
    private String cutText = "";
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        InitSystemUI();//初始化系统UI
    }

    public void ToCutPanel(String _cutText)
    {
        // Stored in the field for the Runnable to read. GetCutPanel overwrites the same field.
        cutText = _cutText;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                ClipboardManager  clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, cutText));
            }
        });
    }
    public String GetCutPanel()
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (!clipboard.hasPrimaryClip()) {
                    cutText = "";
                } else {
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Only the first item of the clip is read.
                    ClipData.Item item = clipData.getItemAt(0);
                    cutText = item.getText().toString();
                }
            }
        });
        return cutText;
    }
}
