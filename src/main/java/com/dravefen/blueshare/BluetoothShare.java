/*
 * Turns a list of file paths into file URIs and hands them all, in one multi-item send intent, to
 * the Bluetooth package, which then transfers the files.
 */
package com.dravefen.blueshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BluetoothShare
{
    public static void share(Context context, List<String> pathList)
    {
        // An empty list launches nothing.
        if (pathList.size() != 0)
        {
            ArrayList<Uri> shareUriList = new ArrayList<Uri>();
            for (String path : pathList)
            {
                shareUriList.add(Uri.fromFile(new File(path)));
            }

            Intent i = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            i.putExtra(Intent.EXTRA_SUBJECT, "AppShare");
            i.putExtra(Intent.EXTRA_STREAM, shareUriList);
            i.setType("x-mixmedia/*");
            // Limiting the intent to this package means only its activity can receive the files;
            // if none there accepts the intent, startActivity throws ActivityNotFoundException.
            i.setPackage("com.android.bluetooth");
            context.startActivity(i);

        }
    }
}
