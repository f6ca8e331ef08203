/*
 * Tests the rate prompt through real app launches. Each launch() call starts a new MainActivity,
 * and the preferences persist between launches within one test. Repeated calls therefore step
 * through the counting in RateMyApp.start.
 */
package com.dravefen.bluetoothappsenderfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateMyAppTest
{
    private MainActivity mActivity = null;

    /** Launches the app and returns the rate prompt it shows, or null. */
    private AlertDialog launch()
    {
        // Clears the record of shown dialogs so that only this launch's dialogs are searched.
        ShadowDialog.reset();
        mActivity = MainActivityTest.launch();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // Matching on the title skips the other dialogs the activity opens, such as its wait
            // spinner.
            if (dialog.isShowing() && "Bluetooth Apk Sender".equals(String.valueOf(shadowOf(dialog).getTitle())))
            {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void secondLaunchAsksAndRateNowOpensStorePageAndStopsAsking()
    {
        // The first launch does not prompt; the second reaches the launch count MainActivity
        // passes in.
        assertNull(launch());

        AlertDialog rate = launch();
        assertNotNull(rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravefen.bluetoothappsenderfree", store.getDataString());

        // Rate Now set the stop flag, so a third launch shows nothing.
        assertNull(launch());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsAsking()
    {
        launch();
        launch().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Later left the flag unset, so the next launch asks again.
        AlertDialog again = launch();
        assertNotNull(again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(launch());
    }
}
