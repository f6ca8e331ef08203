/*
 * RateMyApp keeps a launch counter, the first-launch time and a stop-asking flag in a private
 * preferences file. start() reads all three, stores the updated counter and time, and only then
 * decides whether to open the dialog. The dialog's Rate Now and No, Thanks buttons set the flag,
 * so every later start() returns at once. Later only closes the dialog, so the next launch that
 * meets both limits asks again.
 */
package com.dravefen.bluetoothappsenderfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once both the days since the first launch and the number of
 * launches are reached, asks the user to rate the app, unless the user has rated or declined.
 */
public class RateMyApp
{
    private static final String PREFS_NAME = "ratemyapp";
    private static final String KEY_DONT_ASK = "dont_ask_again";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    private Context mContext = null;
    private String mTitle = null;
    private int mDaysUntilPrompt = 0;
    private int mLaunchesUntilPrompt = 0;
    private SharedPreferences mPrefs = null;

    public RateMyApp(Context context, String title, int daysUntilPrompt, int launchesUntilPrompt)
    {
        mContext = context;
        mTitle = title;
        mDaysUntilPrompt = daysUntilPrompt;
        mLaunchesUntilPrompt = launchesUntilPrompt;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void start()
    {
        // Once the flag is set, nothing is counted any more and the stored counter stays where it
        // was.
        if (mPrefs.getBoolean(KEY_DONT_ASK, false))
        {
            return;
        }

        // The counter is raised before it is compared, so the very first launch counts as 1.
        long launchCount = mPrefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = mPrefs.getLong(KEY_FIRST_LAUNCH, 0);
        long now = System.currentTimeMillis();
        // A stored 0 means no time was saved yet, so this launch becomes the first one and keeps
        // that role on later runs.
        if (firstLaunch == 0)
        {
            firstLaunch = now;
        }
        // commit() writes synchronously, so the new values are on disk before the dialog can open.
        mPrefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

        // Both limits must be met. With 3 days, the wait is 3*24*60*60*1000 = 259,200,000 ms after
        // the first launch; the 24L makes the product a long, so large day counts do not overflow
        // int.
        if (launchCount >= mLaunchesUntilPrompt
                && now >= firstLaunch + mDaysUntilPrompt * 24L * 60 * 60 * 1000)
        {
            showRateDialog();
        }
    }

    private void showRateDialog()
    {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage("If you enjoy using " + mTitle + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The flag is stored before the store page opens, so a rated app is never
                        // asked about again.
                        mPrefs.edit().putBoolean(KEY_DONT_ASK, true).commit();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mContext.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mPrefs.edit().putBoolean(KEY_DONT_ASK, true).commit();
                    }
                })
                .show();
    }
}
