/*
 * Hosts the settings screen as five tabs whose views are built lazily by one shared factory, which
 * maps each tab tag to a controller and keeps it for later refresh and teardown. On creation it
 * also starts VR runtime initialization. A background thread waits for that to finish, then opens
 * the devices and tells MoreTabController they are open. The factory learns which tab is current
 * through the tab-change listener. onResume refreshes that tab's controller and reinitializes VR
 * if the static flag asks for it, and onDestroy tears down every stored controller before shutting
 * the VR runtime down.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.htc.vr.sdk.VRActivityDecorator;

import java.util.Collection;
import java.util.HashMap;

public class MainActivity extends Activity {
    static {
        // The native library is loaded once, when the class is first used; the flag starts true,
        // but onCreate clears it through InitVrRuntimeAndOpenDevice, so the first onResume after
        // creation does not init a second time.
        System.loadLibrary("settings_jni");
        needReinitVr = true;
    }

    private static String TAG = "VrSettings";
    /**
     * These strings are both the tab tags and the keys matched in createTabContent, so each must
     * stay unique and identical in both places.
     */
    private static String CONFIG_TAB_SPEC = "config";
    private static String PROP_TAB_SPEC = "prop";
    private static String MORE_TAB_SPEC = "more";
    private static String MORE_TAB_SPEC_RLS = "more_rls";
    private static String DB_Setting = "DB";

    private VrSettingsTabFactory mTabContentFactory;

    /**
     * Receives the start, create, resume, pause, stop and destroy calls forwarded by the lifecycle
     * methods below.
     */
    private VRActivityDecorator decorator = new VRActivityDecorator(this);

    @Override
    protected void onStart() {
        super.onStart();
        decorator.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decorator.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // TabWidget for displaying tabs
        TabHost tabHost = findViewById(android.R.id.tabhost);

        FrameLayout tabContentRoot = findViewById(android.R.id.tabcontent);
        // The factory gets the shared tabcontent frame as the parent every controller inflates its
        // layout against.
        mTabContentFactory = new VrSettingsTabFactory(this, tabContentRoot);

        TabHost.TabSpec config_tab = tabHost.newTabSpec(CONFIG_TAB_SPEC);
        TabHost.TabSpec prop_tab = tabHost.newTabSpec(PROP_TAB_SPEC);
        TabHost.TabSpec more_tab = tabHost.newTabSpec(MORE_TAB_SPEC);
        TabHost.TabSpec update_tab_rls = tabHost.newTabSpec(MORE_TAB_SPEC_RLS);
        TabHost.TabSpec db_tab = tabHost.newTabSpec(DB_Setting);

        config_tab.setIndicator(getString(R.string.config_tab));
        // All tabs share one factory, which builds the controller from the tab tag.
        config_tab.setContent(mTabContentFactory);

        prop_tab.setIndicator(getString(R.string.prop_tab));
        prop_tab.setContent(mTabContentFactory);

        more_tab.setIndicator(getString(R.string.more_tab));
        more_tab.setContent(mTabContentFactory);

        // This tab reuses the more_tab label, so two tabs show the same title and differ only in
        // their tags.
        update_tab_rls.setIndicator(getString(R.string.more_tab));
        update_tab_rls.setContent(mTabContentFactory);

        db_tab.setIndicator(getString(R.string.db_tab));
        db_tab.setContent(mTabContentFactory);

        // setup() is required before addTab when the TabHost is found with findViewById rather
        // than hosted by a TabActivity.
        tabHost.setup();
        tabHost.addTab(config_tab);
        tabHost.addTab(prop_tab);
        tabHost.addTab(more_tab);
        tabHost.addTab(update_tab_rls);
        tabHost.addTab(db_tab);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Log.d(TAG, String.format("onTabChanged: %s", tabId));
                // Only the tag is recorded; onResume later looks the controller up by it, which
                // yields null if that tab's content was never created.
                mTabContentFactory.setCurrentTabController(tabId);
            }
        });
        // make config tab as default
        tabHost.setCurrentTab(0);
        // Adding the first tab already selects index 0, so setCurrentTab(0) may not report a
        // change; the factory is told the current tag directly.
        mTabContentFactory.setCurrentTabController(CONFIG_TAB_SPEC);

        InitVrRuntimeAndOpenDevice();
    }

    private static boolean needReinitVr = true; /*
                                                 * this flag is to control if
                                                 * reinit Vr is necessary when
                                                 * app resume
                                                 */

    public static void SetReInitVrFlag(boolean needReInit) {
        // Lets other code ask the next onResume to rerun VR init and device opening;
        // InitVrRuntimeAndOpenDevice clears the flag again.
        needReinitVr = needReInit;
    }

    public static void InitVrRuntimeAndOpenDevice() {
        // Init is started without waiting and the flag is cleared at once, so a resume during the
        // wait does not start a second init.
        VrRuntimeHelper.InitVrAsync();
        needReinitVr = false;

        // run configure device after vr service being initialized
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms off the UI thread; an interrupt is only logged and polling
                // continues until the runtime reports ready.
                while (!VrRuntimeHelper.IsVrInited()) {
                    Log.d(TAG, "wait for vr server being initialized..");
                    try {
                        Thread.sleep(100); // wait 100ms
                    } catch (InterruptedException e) {
                        Log.e(TAG, "being interrupted");
                        e.printStackTrace();
                    }
                }
                // The returned status is ignored here; the call is made to open the devices, and
                // only afterwards is the more tab notified.
                VrRuntimeHelper.getDeviceConfigure(); /* open devices */

                Log.d(TAG, "device opened");
                MoreTabController.notifyDeviceOpen(true);
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        decorator.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Controllers are torn down before the VR runtime is deinitialized and before the
        // decorator is told.
        mTabContentFactory.onDestroy();
        VrRuntimeHelper.DeInitVr();
        decorator.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        if (decorator != null) {
            decorator.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        // The visible tab is refreshed before VR reinit is considered; this is null when no tab
        // content exists yet or the current tag has no stored controller.
        absTabContentController currTabContent = mTabContentFactory.getCurrentController();
        if (currTabContent != null) {
            currTabContent.UpdateTabContent();
        }

        if (needReinitVr) {
            InitVrRuntimeAndOpenDevice();
        }

        if (decorator != null) {
            decorator.onResume();
        }
        super.onResume();
    }

    /**
     * Builds and remembers one controller per tab tag; mCurrentTabSpec starts empty, so no
     * controller is current until a tag is set.
     */
    private static class VrSettingsTabFactory implements TabHost.TabContentFactory {
        private Context mCtxt;
        private FrameLayout mRootView;
        private HashMap<String, absTabContentController> mTabMaps;
        private String mCurrentTabSpec;

        VrSettingsTabFactory(Context ctxt, FrameLayout rootView) {
            mCtxt = ctxt;
            mRootView = rootView;
            mCurrentTabSpec = "";
            mTabMaps = new HashMap<String, absTabContentController>();
        }

        @Override
        public View createTabContent(String tag) {
            Log.d(TAG, String.format("createTabContent: %s", tag));
            absTabContentController controller;
            if (tag.equals(CONFIG_TAB_SPEC)) {
                controller = new ConfigTabController(mCtxt, mRootView);
            } else if (tag.equals(PROP_TAB_SPEC)) {
                controller = new PropTabController(mCtxt, mRootView);
            } else if (tag.equals(MORE_TAB_SPEC)) {
                controller = new MoreTabController(mCtxt, mRootView);
            } else if (tag.equals(MORE_TAB_SPEC_RLS)) {
                controller = new MoreTabController_rls(mCtxt, mRootView);
            } else if (tag.equals(DB_Setting)) {
                controller = new DBMain(mCtxt, mRootView);
            } else {
                // Unknown tags get a plain message view and are not stored, so they are never
                // refreshed or destroyed.
                TextView tv = new TextView(mCtxt);
                tv.setText(String.format("%s is not available!", tag));
                return tv;
            }

            // A later call for the same tag replaces the stored controller, and only the stored
            // one is reached by getCurrentController and onDestroy.
            mTabMaps.put(tag, controller);
            return controller.GetContentView();
        }

        public absTabContentController getCurrentController() {
            // An empty map gives null without a lookup; otherwise the lookup itself still returns
            // null for a tag with no controller.
            return mTabMaps.size() > 0 ? mTabMaps.get(mCurrentTabSpec) : null;
        }

        public void setCurrentTabController(String tabSpec) {
            mCurrentTabSpec = tabSpec;
        }

        public void onDestroy() {
            // Each stored controller gets its onDestroy call; the map itself is left as is.
            Collection<absTabContentController> controllers = mTabMaps.values();
            for (absTabContentController controller : controllers) {
                controller.onDestroy();
            }
        }
    }

}
