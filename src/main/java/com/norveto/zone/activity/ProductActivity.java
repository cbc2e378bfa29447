/*
 * Shows the product picker, a list of four image entries, and opens MainActivity with an int
 * "productName" extra from 1 to 4 for the entry tapped. onCreate builds the list first and then
 * starts a background thread that runs an update check through UpdateManager. Leaving takes two
 * back presses within 1.5 seconds. When the activity finishes, it disconnects whichever flight
 * link AeeApplication records as entered and then ends the process. A static helper also reads a
 * little-endian float from a byte array.
 */
package com.norveto.zone.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.adapter.ProductListAdapter;
import com.norveto.zone.bean.AeeProduct;
import com.norveto.zone.bean.FlightAData;
import com.norveto.zone.service.FlightCMD;
import com.norveto.zone.service.FlightCMDA10;
import com.norveto.zone.service.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView productList;
    private AeeProduct drones;
    private AeeProduct a10;
    private AeeProduct handGimbals;
    private AeeProduct cams;
    private UpdateManager manager;
    /**
     * Holds the entries in the order they were added in initAdapter; list positions from clicks
     * index straight into it.
     */
    private List<AeeProduct> aeeProductList = new ArrayList<AeeProduct>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        initView();
        init();
    }

    private void init() {
        // Looper.prepare runs on this worker thread before UpdateManager is built, so anything it
        // needs from a Looper on the current thread is there; Looper.loop then blocks and keeps
        // the thread alive to handle its messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                manager = new UpdateManager(ProductActivity.this);
                 manager.checkUpdate(false);
                Looper.loop();
            }
        }).start();
    }

    /**
     * Joins four bytes starting at index, lowest byte first, into IEEE 754 bits; for example bytes
     * 00 00 80 3F give 0x3F800000, which is 1.0f. Each byte is masked with 0xff so its sign does
     * not spread into the higher bits. The caller must leave at least four bytes from index, or
     * the array read throws.
     */
    public static float getFloat(byte[] arr, int index) {
        return Float.intBitsToFloat(((0xff & arr[index + 0]))
                | ((0xff & arr[index + 1]) << 8)
                | ((0xff & arr[index + 2]) << 16)
                | ((0xff & arr[index + 3]) << 24));
    }

    private void InitBaiduFile(String filename){
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(filename);
            String ttsdir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "AEE" + File.separator
                    + filename;
            OutputStream os = new FileOutputStream(ttsdir);
            int len = is.available();
            byte[] buffer = new byte[1024*5];
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.close();
            os.flush();
            if (is != null)
                is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        productList = (ListView) this.findViewById(R.id.list_product);
        // A transparent divider with zero height lets the product images sit directly against each
        // other.
        productList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        productList.setDividerHeight(0);
        initAdapter();
    }

    private void initAdapter() {
        aeeProductList.clear();
        // Order matters: drones, a10, hand gimbals and cams become positions 0 to 3 in the list.
        drones = new AeeProduct(R.drawable.btn_drones_selector);
        aeeProductList.add(drones);
        a10 = new AeeProduct(R.drawable.btn_a10_selector);
        aeeProductList.add(a10);
        handGimbals = new AeeProduct(R.drawable.btn_hand_gimbals_selector);
        aeeProductList.add(handGimbals);
        cams = new AeeProduct(R.drawable.btn_cams_selector);
        aeeProductList.add(cams);
        ProductListAdapter adapter = new ProductListAdapter(this.getBaseContext(),
                R.layout.product_item, aeeProductList);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        Intent intent = new Intent(this.getBaseContext(), MainActivity.class);
        // Matches the clicked entry against the four stored fields: drones gives 1, a10 gives 2
        // and hand gimbals gives 3. Any other entry, which in practice is cams, gives 4.
        if (aeeProductList.get(position).equals(drones)) {
            intent.putExtra("productName", 1);
        } else if (aeeProductList.get(position).equals(a10)) {
            intent.putExtra("productName", 2);
        } else if (aeeProductList.get(position).equals(handGimbals)) {
            intent.putExtra("productName", 3);
        } else {
            intent.putExtra("productName", 4);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Only a list that is finishing ends the app. One destroyed by rotation, or reclaimed while
        // a product screen is open above it, leaves the links and the process alone.
        if (isFinishing()) {
            // isEnterProduct tells which link to drop: 1 disconnects FlightCMD, and 2 disconnects
            // FlightCMDA10 and resets fdata. Any other value disconnects nothing before the
            // process is killed.
            if (AeeApplication.getInstance().isEnterProduct == 1) {
                FlightCMD.getInstance().disConnect();
            } else if (AeeApplication.getInstance().isEnterProduct == 2) {
                FlightCMDA10.getInstance().disConnect();
                AeeApplication.getInstance().fdata = new FlightAData();// a10恢复初始状态
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onDestroy();
    }

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long firstClickBack = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondClickBack = System.currentTimeMillis();
            // For example, a press at 10000 ms shows the toast and stores 10000. A second press at
            // 11000 ms (gap 1000) exits, but one at 12000 ms (gap 2000) shows the toast again and
            // restarts the window.
            if (secondClickBack - firstClickBack > 1500) {
                Toast.makeText(ProductActivity.this, R.string.exitApp, Toast.LENGTH_SHORT).show();
                firstClickBack = secondClickBack;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
