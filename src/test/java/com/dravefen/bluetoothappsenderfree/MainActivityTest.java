/*
 * These Robolectric tests register fake packages with the shadow package manager and start
 * MainActivity. They then drive its list, menu, share button, help dialog and back-press
 * confirmation. They find list rows through the adapter's row maps (keys "name" and "checked").
 * The first visible position converts an adapter index into a child view. install and launch are
 * static so RateMyAppTest and Start can reuse them.
 */
package com.dravefen.bluetoothappsenderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravefen.help.HelperDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    static void install(String packageName, String label, int flags)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static MainActivity launch()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so work that MainActivity posts there has
        // finished before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MainActivity mActivity = null;
    private ListView mList = null;

    /** Two user apps and one system app, which the list must leave out. */
    static void installApps()
    {
        install("com.example.notes", "Notes", 0);
        install("com.example.maps", "Maps", 0);
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
    }

    private void launchWithApps()
    {
        installApps();
        mActivity = launch();
        // This must follow launch(); rowOf and row read mList, so every test calls launchWithApps
        // first.
        mList = mActivity.findViewById(R.id.listView1);
    }

    private int rowOf(String label)
    {
        // Reads the adapter data, not the views, so it also finds rows that are scrolled off
        // screen. It returns -1 when no row has that label.
        for (int i = 0; i < mList.getCount(); i++)
        {
            if (label.equals(((Map<?, ?>) mList.getItemAtPosition(i)).get("name")))
            {
                return i;
            }
        }
        return -1;
    }

    private View row(String label)
    {
        // getChildAt counts only visible children, so the first visible position is subtracted. A
        // missing or off-screen row gives null.
        return mList.getChildAt(rowOf(label) - mList.getFirstVisiblePosition());
    }

    private boolean ticked(String label)
    {
        return ((CheckBox) row(label).findViewById(R.id.box1)).isChecked();
    }

    /**
     * Depth-first search that returns the view itself or its first matching descendant in child
     * order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsInstalledAppsButNotSystemApps()
    {
        launchWithApps();

        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "please Wait" spinner is gone
        // Settings was installed with FLAG_SYSTEM, so it must have no row.
        assertEquals(-1, rowOf("Settings"));
        View notes = row("Notes");
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.name)).getText().toString());
        assertFalse(ticked("Notes"));
        assertTrue(rowOf("Maps") >= 0);
    }

    @Test
    public void tappingRowOrBoxTicksAndUnticks()
    {
        launchWithApps();
        int notes = rowOf("Notes");

        shadowOf(mList).performItemClick(notes);
        assertTrue(ticked("Notes"));
        shadowOf(mList).performItemClick(notes);
        assertFalse(ticked("Notes"));

        ((RelativeLayout) row("Maps")).getChildAt(2).performClick();
        assertTrue(ticked("Maps"));
        // The row map stores the tick state as the Integer 1, which is also what Start compares
        // against.
        assertEquals(1, ((Map<?, ?>) mList.getItemAtPosition(rowOf("Maps"))).get("checked"));
    }

    @Test
    public void markAllAndUnmarkAll()
    {
        launchWithApps();

        // Menu item 0 ticks every row and item 1 clears them all; idle() lets the list redraw
        // before the boxes are read.
        shadowOf(mActivity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticked("Notes"));
        assertTrue(ticked("Maps"));

        shadowOf(mActivity).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ticked("Notes"));
        assertFalse(ticked("Maps"));
    }

    @Test
    public void shareSendsTickedApksToBluetoothAndNothingWhenNoneTicked()
    {
        launchWithApps();
        Button share = mActivity.findViewById(R.id.btn_share);

        share.performClick();
        // With nothing ticked, share starts no activity.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        shadowOf(mList).performItemClick(rowOf("Notes"));
        shadowOf(mList).performItemClick(rowOf("Maps"));
        share.performClick();
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.android.bluetooth", sent.getPackage());
        assertEquals("x-mixmedia/*", sent.getType());
        // Order is not checked, only that both ticked APKs are present.
        List<Uri> uris = new ArrayList<Uri>(sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.parse("file:///data/app/com.example.notes/base.apk")));
        assertTrue(uris.contains(Uri.parse("file:///data/app/com.example.maps/base.apk")));
    }

    @Test
    public void helpShowsTitleAndIndexPageAndCloses()
    {
        launchWithApps();

        mActivity.findViewById(R.id.btn_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelperDialog);
        assertTrue(help.isShowing());
        assertEquals("How to use Bluetooth Apk Sender", shadowOf(help).getTitle().toString());
        View content = help.getWindow().getDecorView();
        assertEquals("file:///android_asset/helper/index.htm",
                shadowOf(find(content, WebView.class)).getLastLoadedUrl());

        Button close = find(content, Button.class);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void backAsksBeforeClosing()
    {
        launchWithApps();

        mActivity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do You Really Want to Close this app?", shadowOf(ask).getMessage().toString());
        // The negative answer keeps the activity running; the positive one below finishes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mActivity.isFinishing());

        mActivity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }
}
