/*
 * Shows help pages from the app's assets in a WebView, with a Close button below it. Both
 * constructors build the view at once. The owner calls prepare before each showing, which
 * stretches the window to full size on first use and reloads the index page. The Back key steps
 * back through the WebView's history, and falls through to the dialog's own handling once none is
 * left.
 */
package com.dravefen.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HelperDialog extends Dialog
{
    final String TITLE_PATH = "helper/title";
    final String INDEX_URL = "file:///android_asset/helper/index.htm";

    Context mContext = null;
    WebView mWv = null;

    /**
     * Ensures the window size is set only on the first prepare call.
     */
    boolean mIsAttributesSet = false;

    public HelperDialog(Context context)
    {
        super(context);

        mContext = context;
        initView(context);
    }

    public HelperDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);

        mContext = context;
        initView(context);
    }

    public void prepare()
    {
        if (!mIsAttributesSet)
        {
            mIsAttributesSet = true;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.FILL_PARENT;
            getWindow().setAttributes(params);
        }

        // Loaded on each prepare, so a reopened dialog starts at the index page again.
        loadUrl(INDEX_URL);
    }

    private void loadUrl(String url)
    {
        mWv.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        // While the WebView has history, Back goes to the previous page and the event is consumed
        // by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWv.canGoBack())
        {
            mWv.goBack();
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private void initView(Context context)
    {
        // try-with-resources closes the asset stream. Only the first line becomes the title;
        // readLine gives null for an empty file. If the asset cannot be read, the trace is printed
        // and no title is set here.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(TITLE_PATH))))
        {
            String title = reader.readLine();
            setTitle(title);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        LinearLayout li = new LinearLayout(context);
        li.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        li.setOrientation(LinearLayout.VERTICAL);

        mWv = new WebView(context);

        LinearLayout.LayoutParams wvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 with WRAP_CONTENT gives the WebView the vertical space left over after the
        // Close button.
        wvLp.weight = 1;
        li.addView(mWv, wvLp);

        Button btn = new Button(context);
        btn.setText("Close");
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        li.addView(btn, btnLp);

        setContentView(li);
    }
}
