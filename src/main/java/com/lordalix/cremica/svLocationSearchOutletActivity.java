/*
 * Loads a list of outlets on a background thread and feeds it to the screen's handler as numbered
 * messages. svMobileServer.getDatafromServer fills the shared lists gHeaderValues and
 * gStringValues, using gProductListPath both as the request path and inside the cache file name.
 * Each row's first two cells are joined into a label, the labels are sorted, and each one that
 * passes an optional case-insensitive filter is sent. onCreate must run before
 * InitializeStoreList, because the worker thread reaches the activity through mMarkActivity.
 */
package com.lordalix.cremica;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.lordalix.cremica.servers.svMobileServer;
import com.lordalix.cremica.utilities.svUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class svLocationSearchOutletActivity extends svLocationSearchActivity {

    /**
     * Holds every cell of the result in row order, so each row takes as many entries as
     * gHeaderValues has.
     */
    protected List<String> gStringValues = new ArrayList<String>();
    protected List<String> gHeaderValues = new ArrayList<String>();
    protected List<String> gLocationValues = new ArrayList<String>();

    protected final int CLEAR_OUTLET_LIST = 9000;
    protected final int TEXT_OUTLET_CHANGED = 9001;

    protected boolean gLoadOutlets = true;
    protected String gProductListPath = "";

    /**
     * Set in onCreate so the worker thread's Runnable can call activity methods.
     */
    svLocationSearchOutletActivity mMarkActivity;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        gLocationValues.clear();
        mMarkActivity = this;
    }

    /**
     * Returns at once when gLoadOutlets is false; otherwise each call starts a new thread that
     * clears and refills the shared lists.
     */
    protected void InitializeStoreList(final String pFilter) {
        if (!gLoadOutlets)
            return;

        Thread t = new Thread(new Runnable() {
            public void run() {
                String lStatus = null;
                String lHeaderParams = "";

                WifiManager wifi = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
                if (!wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(true);
                }

                SharedPreferences lShared = getSharedPreferences("com.lordalix.cremica.app", 0);
                String lCode;
                String lType;
                String lOutLetName;
                if (lShared != null) {
                    lCode = lShared.getString("code", "error");
                    lType = lShared.getString("type", "error");
                    lOutLetName = lShared.getString("outletname", "error");
                }

                int lDay = 0, lMonth = 0, lYear = 0;

                lDay = svUtilities.getDay();
                lMonth = Integer.parseInt(svUtilities.getMonth());
                // Keeps a two-digit year, so 2024 becomes 24.
                lYear = (svUtilities.getYear() - 2000);

                // Asks the handler to empty the on-screen list before the new rows are fetched.
                sendhandlerMessage(CLEAR_OUTLET_LIST, "");
                gHeaderValues.clear();
                gStringValues.clear();
                String lPath = "";

                lPath = gProductListPath;
                int lServerStatus = svMobileServer.getDatafromServer(mMessenger,
                        lPath, "data", lHeaderParams, gHeaderValues,
                        gStringValues, "alldplistn" + lPath + ".bin", false, "");


                // Any status other than 1 counts as failure, and no rows are sent.
                if (lServerStatus != 1) {
                    sendhandlerMessage(1, "Unable to get data.");
                } else {
                    int temp = 0;
                    ArrayList<String> lData = new ArrayList<String>();

                    List<String> lCatWise = new ArrayList<String>();

                    gLocationValues.clear();

                    // each row spans gHeaderValues.size() entries; first two columns form the label
                    int lSize = gStringValues.size() / gHeaderValues.size();
                    for (int i = 0; i < lSize; i++) {
                        // With three headers and nine values there are three rows, so temp reads
                        // indexes 0, 3 and 6, giving labels such as "A--B".
                        lStatus = gStringValues.get(temp) + "--" + gStringValues.get(temp + 1);

                        lData.add(lStatus);
                        temp = temp + gHeaderValues.size();
                    }
                    // Sorts the labels as plain strings, so the rows arrive in alphabetical order.
                    Collections.sort(lData);

                    for (int i = 0; i < lSize; i++) {

                        // Only the text before the first "##" is shown; a label without "##" is
                        // sent whole.
                        String[] lTemp = lData.get(i).toString().split("##");

                        // With an empty filter every label is sent; otherwise "abc" matches
                        // "xABCy".
                        if (pFilter.length() > 0) {
                            if (lTemp[0].toString().toUpperCase().contains(pFilter.toUpperCase()) == true) {
                                sendhandlerMessage(2, lTemp[0]);
                            }
                        } else {
                            sendhandlerMessage(2, lTemp[0]);
                        }
                    }

                    // Message 3 follows the last row, then a status message.
                    sendhandlerMessage(3, "");
                    sendhandlerMessage(1, "Data retrieved successfully.");

                    // Only an unfiltered load waits two seconds and then sends message 15.
                    if (pFilter.length() == 0) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        sendhandlerMessage(15, "Refresh.");
                    }

                }
            }
        });
        t.start();
    }

}
