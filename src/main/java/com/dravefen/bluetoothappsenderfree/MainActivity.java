/*
 * Lists the installed apps that lack the system flag, lets the user tick rows, and sends the
 * chosen apps' apk files over Bluetooth. The row maps in mDataList are the shared state. getData
 * fills them once after start-up and MyAdapter draws them. The row click, the checkbox click and
 * the menu actions flip each map's "checked" value between 0 and 1. The share button reads that
 * flag through getChosenAppList, collects each chosen row's "file" path and passes the paths to
 * BluetoothShare. The help button opens a HelperDialog through the managed-dialog calls, and Back
 * asks before finishing.
 */
package com.dravefen.bluetoothappsenderfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravefen.blueshare.BluetoothShare;
import com.dravefen.help.HelperDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity
{
    private ListView mListView = null;
    private MyAdapter mMyAdapter = null;
    private Button mButton_share= null;
    private Button mButton_help= null;

    private ProgressDialog mProgressDialog = null;

    static final int HELPER_DLG_ID = 0;

    /**
     * Holds one map per listed app with keys "name" (label), "image" (icon Drawable), "file" (apk
     * path String) and "checked" (Integer 0 or 1); the adapter keeps this same list object, so
     * changes made here show after notifyDataSetChanged.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

    private Handler handler = new Handler();
    /**
     * Runs on the main thread once onCreate has returned; it fills mDataList, tells the adapter to
     * redraw, then closes the spinner opened in onCreate.
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            getData();
            mMyAdapter.notifyDataSetChanged();
            mProgressDialog.cancel();
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /* rate setting */
        RateMyApp rate = new RateMyApp(this, "Bluetooth Apk Sender", 0, 2);
        rate.start();

        /* banner */
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        /* interstitial */
        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                AdRequest adRequest1 = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest1);
                interstitial.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                    }
                });

        /* app.list */
        mListView = findViewById(R.id.listView1);

        // The adapter gets a reference to the still-empty mDataList, so the rows appear only when
        // mRunnable fills that list and notifies the adapter.
        mMyAdapter = new MyAdapter(this, mDataList);
        mListView.setAdapter(mMyAdapter);

        // show a progress dialog, then load the application info on the next message loop pass
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("please Wait");
        mProgressDialog.show();
        handler.post(mRunnable);

        /* share button */
        mButton_share = findViewById(R.id.btn_share);
        mButton_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                /* show the interstitial before sharing */
                interstitial.show();

                // For example, if three rows have checked values 1, 0 and 1, this returns rows 0
                // and 2, and the loop below sends their two apk paths in one share intent; with no
                // rows ticked, nothing is sent.
                List<Map<String, Object>> appList =
                        MainActivity.this.getChosenAppList();
                if (appList.size() != 0)
                {
                    List<String> apkList = new ArrayList<String>();
                    for (Map<String, Object> map : appList)
                    {
                        // The "file" value is the String that getData took from publicSourceDir.
                        apkList.add((String) map.get("file"));
                    }
                    BluetoothShare.share(MainActivity.this, apkList);
                }
            }
        });

        /* help button */
        mButton_help = findViewById(R.id.btn_help);
        mButton_help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // onCreateDialog builds the HelperDialog only on the first call for this id, while
                // onPrepareDialog runs before every showing.
                MainActivity.this.showDialog(HELPER_DLG_ID);
            }
        });

        /* list item on-click */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Relies on the row view being a RelativeLayout whose third child is the CheckBox;
                // both the box and the map are set so they stay in agreement. "checked" holds an
                // Integer, so it goes through toString and then parseInt.
                if (Integer.parseInt(mMyAdapter.mData.get(i).get("checked").toString())
                        == 0)
                {
                    ((CheckBox)((RelativeLayout) view).getChildAt(2)).setChecked(true);
                    mMyAdapter.mData.get(i).put("checked", 1);
                }
                else
                {
                    ((CheckBox)((RelativeLayout) view).getChildAt(2)).setChecked(false);
                    mMyAdapter.mData.get(i).put("checked", 0);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Item ids 0 and 1 are the cases that onOptionsItemSelected handles.
        menu.add(Menu.NONE, 0, 0, "Mark All");
        menu.add(Menu.NONE, 1, 1, "Unmark All");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                // Only the maps are changed; notifyDataSetChanged makes getView set each visible
                // checkbox from its map again.
                for (int i = 0; i < mMyAdapter.getData().size(); i++)
                {
                    mMyAdapter.getData().get(i).put("checked", 1);
                }
                mMyAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (int i = 0; i < mMyAdapter.getData().size(); i++)
                {
                    mMyAdapter.getData().get(i).put("checked", 0);
                }
                mMyAdapter.notifyDataSetChanged();
                break;
            default:
                // Any other id falls through to the default handling, and its result is returned.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returns the adapter's own map objects, not copies, in list order; the list is empty when no
     * row is checked.
     */
    private List<Map<String, Object>> getChosenAppList()
    {

        List<Map<String, Object>> chosenList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> applist = mMyAdapter.getData();

        for (int i = 0 ; i < applist.size(); i++)
        {
            if (Integer.parseInt(applist.get(i).get("checked").toString()) == 1)
            {
                chosenList.add(applist.get(i));
            }
        }

        return chosenList;
    }

    /**
     * Appends one unchecked map per app to mDataList and returns that same list; mRunnable calls
     * it once during start-up.
     */
    private List<Map<String, Object>> getData()
    {

        PackageManager pManager = getPackageManager();

        List<PackageInfo> appList = getAllApps(this);

        for (int i = 0;i < appList.size();i++)
        {
            PackageInfo pinfo = appList.get(i);
            ApplicationInfo appInfo = pinfo.applicationInfo;

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", pManager.getApplicationLabel(appInfo));
            map.put("image", pManager.getApplicationIcon(appInfo));
            // publicSourceDir is the path of the app's apk file, and it becomes the file that is
            // shared.
            map.put("file", appInfo.publicSourceDir);
            map.put("checked", 0);
            mDataList.add(map);
        }

        return mDataList;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case HELPER_DLG_ID:
                dialog = new HelperDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            // prepare sizes the window on first use and reloads the help index on each showing.
            case HELPER_DLG_ID:
                ((HelperDialog)dialog).prepare();
                break;
            default :

        }
    }

    /**
     * Static and stateless; it keeps, in the order PackageManager returns them, the packages whose
     * applicationInfo lacks FLAG_SYSTEM.
     */
    public static List<PackageInfo> getAllApps(Context context)
    {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();

        List<PackageInfo> paklist = pManager.getInstalledPackages(0);

        for (int i = 0; i < paklist.size(); i++)
        {
            // FLAG_SYSTEM is a single bit, so the AND below is either 0, and the package is kept,
            // or that bit's positive value, and a preinstalled package is skipped.
            PackageInfo pak = paklist.get(i);
            //判断是否为非系统预装的应用程序
            if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0)
            {
                //customs applications
                apps.add(pak);
            }
        }
        return apps;
    }

    @Override
    public void onBackPressed()
    {
        // "Yes" finishes the activity; "No" passes a null listener, so that button only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Attention")
                .setMessage("Do You Really Want to Close this app?")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton("No",null)
                .show();
    }

    /**
     * Cached in each row view's tag, so findViewById runs only when a row view is first inflated.
     */
    private class ItemView  // widget template
    {
        public ImageView mImageView = null;
        public TextView mTextView = null;
        public CheckBox mCheckBox = null;
    }


    /**
     * Draws rows from the maps in mData, which is the same list as mDataList.
     */
    public class MyAdapter extends BaseAdapter
    {
        private Context mContext;
        private List<Map<String, Object>> mData;
        private LayoutInflater mInflater;

        public MyAdapter(Context mContext, List<Map<String, Object>> mData)
        {
            this.mContext=mContext;
            this.mData=mData;
            this.mInflater = LayoutInflater.from(mContext);
        }

        public List<Map<String, Object>> getData()
        {
            return mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ItemView itemview;
            // ListView hands back scrolled-off rows as convertView; only a null one is inflated,
            // and reused rows take their holder from the tag.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.list_item, null);
                itemview = new ItemView();
                itemview.mImageView = convertView.findViewById(R.id.image);
                itemview.mTextView = convertView.findViewById(R.id.name);
                itemview.mCheckBox = convertView.findViewById(R.id.box1);
                // An unfocusable CheckBox lets the ListView still deliver item clicks for the
                // whole row.
                itemview.mCheckBox.setFocusable(false);

                convertView.setTag(itemview);
            }
            else
            {
                itemview = (ItemView) convertView.getTag();
            }

            String name =  (String)mData.get(position).get("name");
            Drawable image =  (Drawable)mData.get(position).get("image");

            itemview.mImageView.setImageDrawable(image);
            itemview.mTextView.setText(name);

            // Both branches are needed because row views are reused; without the else, a recycled
            // row would keep the previous row's tick.
            if (Integer.parseInt(mData.get(position).get("checked").toString()) == 1)
            {
                itemview.mCheckBox.setChecked(true);
            }
            else
            {
                itemview.mCheckBox.setChecked(false);
            }

            // Rebound on every getView with this call's position, so a recycled checkbox toggles
            // the right map. It changes only the map, since the CheckBox flips its own display
            // when clicked.
            itemview.mCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (Integer.parseInt(mMyAdapter.mData.get(position).get("checked").toString())
                            == 0)
                    {
                        mMyAdapter.mData.get(position).put("checked", 1);
                    }
                    else
                    {
                        mMyAdapter.mData.get(position).put("checked", 0);
                    }

                }
            });

            return convertView;
        }
    }

}
