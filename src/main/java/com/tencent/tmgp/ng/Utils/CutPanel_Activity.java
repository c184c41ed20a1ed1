package com.tencent.tmgp.ng.Utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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

    public void ToCutPanel(final String _cutText)
    {
        // The Runnable reads its own copy, so a GetCutPanel in between can't change what is copied.
        cutText = _cutText;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                ClipboardManager  clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, _cutText));
            }
        });
    }
    /**
     * Reads the clipboard on the UI thread and waits for it, so the game thread gets the current text.
     */
    public String GetCutPanel()
    {
        FutureTask<String> read = new FutureTask<>(new Callable<String>()
        {
            @Override
            public String call() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (!clipboard.hasPrimaryClip()) {
                    cutText = "";
                } else {
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Only the first item of the clip is read; a URI or intent item gives its text form.
                    ClipData.Item item = clipData.getItemAt(0);
                    cutText = item.coerceToText(CutPanel_Activity.this).toString();
                }
                return cutText;
            }
        });
        this.runOnUiThread(read);
        try {
            return read.get();
        } catch (Exception e) {
            return "";
        }
    }
}
