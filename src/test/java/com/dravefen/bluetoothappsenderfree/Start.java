/*
 * Prints each list row as name, file and a tick box from the adapter's row maps, reusing
 * MainActivityTest's fake packages and launch.
 */
package com.dravefen.bluetoothappsenderfree;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Starts the app under Robolectric, not a test: puts a few apps on the device, launches
 * MainActivity, lets its package scan run and prints the rows the list shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start()
    {
        MainActivityTest.installApps();
        ListView list = MainActivityTest.launch().findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++)
        {
            Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
            // Only the Integer 1 counts as ticked; any other value prints an empty box.
            System.out.println(row.get("name") + "  " + row.get("file") + "  " + (row.get("checked").equals(1) ? "[x]" : "[ ]"));
        }
    }
}
