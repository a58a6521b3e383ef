/*
 * Hosts an inner tab host with System, Notification and VirtualWall pages and feeds them data from
 * a config service. Construction starts the service connection, then builds the tabs; the
 * service's init() callback copies the full map and three category maps into fields, sets
 * aidlConnStatus and connects whichever page is current. The tab factory creates each page when
 * its tab is first shown and connects it at once only if init() has already run, so pages get
 * their maps whichever happens first. Pages receive this instance through setDBMain() and can call
 * writeData() and refreshMap() on it.
 */
package com.htc.wavevr.settings;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class DBMain extends absTabContentController {
    private VrSettingsTabFactory mTabContentFactory;
    /**
     * Maps each tab spec to its page, so a tab switch can make that page current.
     */
    private Map<String, IConnInterface> tabMap = new HashMap<String, IConnInterface>();
    private static String SYS_TAB_SPEC = "system";
    private static String NTFC_TAB_SPEC = "notification";
    private static String VW_TAB_SPEC = "virtualwall";
    /**
     * The page the init() callback connects; set when a page is created and on every tab switch.
     */
    private IConnInterface currentPage;
    /**
     * Full map from the service; the three maps below hold categories 0, 1 and 2.
     */
    private Map<String,String> dataMap;
    private Map<String,String> dataMap1 = new HashMap<String, String>();
    private Map<String,String> dataMap2 = new HashMap<String, String>();
    private Map<String,String> dataMap3 = new HashMap<String, String>();
    private boolean aidlConnStatus;
    static String TAG = "DBMain";
    private StartConfigService SCS;
    /**
     * Lets the anonymous callback and the tab factory hand this instance to pages through
     * setDBMain().
     */
    private final DBMain dbMain;

    /**
     * The service is started before initTab() so that SCS already exists when pages are created.
     */
    DBMain(Context ctxt, ViewGroup viewRoot) {
        super(ctxt, viewRoot, R.layout.db_tap);
        mContext = ctxt;
        dbMain = this;
        connectToConfigService();
        Log.d(TAG, "Constructure1: after new StartConfigService");
        initTab();
    }

    protected void initTab() {
        Log.d(TAG, "initTab: start");
        TabHost mTabHost = mContentView.findViewById(R.id.innertabhost);
        FrameLayout tabContentRoot = mContentView.findViewById(android.R.id.tabcontent);

        mTabContentFactory = new VrSettingsTabFactory(mContext, tabContentRoot);


        TabHost.TabSpec sys_tab = mTabHost.newTabSpec(SYS_TAB_SPEC);
        TabHost.TabSpec ntfc_tab = mTabHost.newTabSpec(NTFC_TAB_SPEC);
        TabHost.TabSpec vm_tab = mTabHost.newTabSpec(VW_TAB_SPEC);
        sys_tab.setIndicator("System");
        sys_tab.setContent(mTabContentFactory);
        ntfc_tab.setIndicator("Notification");
        ntfc_tab.setContent(mTabContentFactory);
        vm_tab.setIndicator("VirtualWall");
        vm_tab.setContent(mTabContentFactory);

        // TabHost needs setup() before addTab() when it is found in a layout rather than hosted by
        // a TabActivity.
        mTabHost.setup();

        mTabHost.addTab(sys_tab);
        mTabHost.addTab(ntfc_tab);
        mTabHost.addTab(vm_tab);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Log.d(TAG, String.format("onTabChanged: %s", tabId));
                // Also records the page for the new tab; a tab whose page was never created yields
                // null here.
                mTabContentFactory.setCurrentTabController(tabId);
                currentPage = tabMap.get(tabId);
            }
        });



        mTabHost.setCurrentTab(0);

        // Sets the factory's spec for the first tab directly, since the change listener only
        // covers later switches.
        mTabContentFactory.setCurrentTabController(SYS_TAB_SPEC);

        MainActivity.InitVrRuntimeAndOpenDevice();

        //set text size of Notification tab and VirtualWall
        TextView tvTabNTFC = mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title);
        // Child indices 1 and 2 are the Notification and VirtualWall tabs, by the order of
        // addTab() above.
        tvTabNTFC.setTextSize(12);
        TextView tvTabVW = mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(android.R.id.title);
        tvTabVW.setTextSize(12);
    }

    @Override
    public void UpdateTabContent() {
    }

    /**
     * Asks the service to refresh, then replaces all four map fields; unlike init(), a
     * RemoteException from a category read reaches the caller.
     */
    public void refreshMap() throws RemoteException
    {
        Log.d("TestRefresh","refreshMap: START");
        SCS.refreshData(SCS.configS);
        dataMap = SCS.getDBmap();
        dataMap1 = SCS.getCategoryDBmap(0);
        dataMap2 = SCS.getCategoryDBmap(1);
        dataMap3 = SCS.getCategoryDBmap(2);
        Log.d("TestRefresh","refreshMap: END");
    }

    public Map<String,String> getDataMap1() {
        return dataMap1;
    }

    public Map<String,String> getDataMap2() {
        return dataMap2;
    }

    public Map<String,String> getDataMap3() {
        return dataMap3;
    }

    /**
     * Creates each page on demand and keeps it in its own map by tag.
     */
    private class VrSettingsTabFactory implements TabHost.TabContentFactory {
        VrSettingsTabFactory(Context ctxt, FrameLayout rootView) {
            Log.d(TAG, "VrSettingsTabFactory constr: start");
            mCtxt = ctxt;
            mRootView = rootView;
            mCurrentTabSpec = "";
            mTabMaps = new HashMap<String, absTabContentController>();
        }

        public void setCurrentTabController(String tabSpec) {
            mCurrentTabSpec = tabSpec;
        }

        @Override
        public View createTabContent(String tag) {

            Log.d(TAG, String.format("createTabContent: %s", tag));
            View tabContent = null;

            // Each page is created when its tab is first shown, registered in tabMap, and made
            // current. It receives the maps here only if init() has already run.
            if (tag.equals(SYS_TAB_SPEC))
            {

                DBSettingSys_LV dsys_lv = new DBSettingSys_LV(mCtxt, mRootView);
                tabMap.put(SYS_TAB_SPEC, dsys_lv);
                currentPage = dsys_lv;
                if (aidlConnStatus) {
                    currentPage.Connect(dataMap,dataMap1,dataMap2,dataMap3);
                    currentPage.setDBMain(dbMain);
                }
                mTabMaps.put(tag, dsys_lv);
                tabContent = dsys_lv.GetContentView();

            }
            else if (tag.equals(NTFC_TAB_SPEC))
            {

             DBSettingNTFC_LV dntfc_lv = new DBSettingNTFC_LV(mCtxt, mRootView);
             tabMap.put(NTFC_TAB_SPEC, dntfc_lv);
             currentPage = dntfc_lv;
             if (aidlConnStatus) {
                 currentPage.Connect(dataMap,dataMap1,dataMap2,dataMap3);
                 currentPage.setDBMain(dbMain);
             }
             mTabMaps.put(tag, dntfc_lv);
             tabContent = dntfc_lv.GetContentView();

            }
            else if (tag.equals(VW_TAB_SPEC))
            {

                DBSettingVW_LV dvw_lv = new DBSettingVW_LV(mCtxt, mRootView);
                tabMap.put(VW_TAB_SPEC, dvw_lv);
                currentPage = dvw_lv;
                if (aidlConnStatus) {
                    currentPage.Connect(dataMap,dataMap1,dataMap2,dataMap3);
                    currentPage.setDBMain(dbMain);
                }
                mTabMaps.put(tag, dvw_lv);
                tabContent = dvw_lv.GetContentView();
            }
            else {
                // An unknown tag gets a plain text view instead of a page.
                TextView errV = new TextView(mCtxt);
                errV.setText(String.format("%s is not available!", tag));
                tabContent = errV;
            }

            return tabContent;
        }

        private Context mCtxt;
        private FrameLayout mRootView;
        private String mCurrentTabSpec;
        private HashMap<String, absTabContentController> mTabMaps;
    }

    /**
     * Creates the service wrapper with a callback, then starts it; init() runs when the wrapper
     * reports it is ready.
     */
    public void connectToConfigService()
    {
        SCS = new StartConfigService(new StartConfigService.IStartConfig() {

            @Override
            public void init() {
                Log.d(TAG,"init: start");
                dataMap = SCS.getDBmap();
                // If a category read throws, those maps keep their earlier values, empty on the
                // first call, and are still passed on below.
                try {
                    dataMap1 = SCS.getCategoryDBmap(0);
                    dataMap2 = SCS.getCategoryDBmap(1);
                    dataMap3 = SCS.getCategoryDBmap(2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Log.d(TAG,"init: put value in dataMap end");
                // Pages created later are connected in createTabContent() once this is true.
                aidlConnStatus = true;
                if (currentPage!=null) {
                    currentPage.Connect(dataMap, dataMap1, dataMap2, dataMap3);
                    currentPage.setDBMain(dbMain);
                }
            }
        });

        SCS.startOService(mContext);
    }

    /**
     * Delegates the key/value write to the service wrapper.
     */
    public void writeData(String key,String value) {
        SCS.writeData(key, value);
    }

    /**
     * Pages implement this to receive the four maps and this instance.
     */
    public interface IConnInterface {
        void Connect(Map<String,String> dataMap, Map<String,String> dataMap1, Map<String,String> dataMap2, Map<String,String> dataMap3);
        void setDBMain(DBMain dbMain);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the config service started in connectToConfigService().
        SCS.releaseConfigService(mContext);
    }
}
