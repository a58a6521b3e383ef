/*
 * Binds to an OEM VR configuration service and caches its settings. startOService resolves the
 * first service matching the OEM action and category and binds to it. On connect, the key list
 * arrives as text of nested arrays, stringTo2DArray splits it into groups, refreshData copies the
 * values of the first three groups into the static dbmap, and only then does the caller's init
 * run. Per-group reads and writes go straight to configS, so they need a completed connection.
 */
package com.htc.wavevr.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vive.wave.vr.oem.lib.IVRConfigService;

public class StartConfigService {

    String TAG = "StartConfigService";
    /**
     * Static, so every instance shares one map; entries are overwritten by key and never removed.
     */
    private static final Map<String, String> dbmap = new HashMap<>();
    public IVRConfigService configS;
    String allKey[][];
    public IStartConfig m_iStartConfig;
    private boolean bound;

    public StartConfigService(IStartConfig ISC){
            m_iStartConfig = ISC;
    }

    public interface IStartConfig {
        void init();
    }

    /**
     * The bind is asynchronous: configS stays null until onServiceConnected runs. BIND_AUTO_CREATE
     * creates the service if it is not running.
     */
    public void startOService(Context context){
        Intent intent = getServiceIntent(context);
        // With no OEM config service installed there is nothing to bind, nor later to unbind.
        if (intent != null) {
            context.bindService(intent, configServiceConn,
                    Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    /**
     * Unbinds only after a bind was attempted; unbindService without a prior bind throws
     * IllegalArgumentException.
     */
    public void releaseConfigService(Context context){
        if (bound) {
            context.unbindService(configServiceConn);
        }
    }

    private ServiceConnection configServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            configS = IVRConfigService.Stub
                    .asInterface(service);

            try {
                allKey = stringTo2DArray(configS.getAllKeys());
            } catch (RemoteException e) {
                e.printStackTrace();
                // Without the key list there is nothing to read, so the pages get no data.
                return;
            }
            refreshData(configS);
            // init runs after dbmap is filled, so getDBmap already holds the three groups inside
            // it.
            m_iStartConfig.init();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Returns null when no service matches. With several matches the first one from PackageManager
     * is used and made explicit by setting its component.
     */
    public Intent getServiceIntent(Context context) {
        String ServiceAction = "com.htc.vr.intent.action.OEMVRConfigService";
        String category = "com.htc.intent.category.VROEM";

        PackageManager pm = context.getPackageManager();

        Intent intent_temp = new Intent(ServiceAction);
        intent_temp.addCategory(category);

        List<ResolveInfo> resolveInfo = pm.queryIntentServices(intent_temp, 0);
        Intent intent = null;
        if (resolveInfo != null && resolveInfo.size() != 0) {
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            intent = new Intent(intent_temp);
            intent.setComponent(component);
        }
        return intent;
    }

    public Map<String, String> getDBmap() {
        return dbmap;
    }

    /**
     * category is a zero-based group index. The log prints it as one-based. The key list is fetched
     * again on every call.
     */
    public Map<String, String> getCategoryDBmap(int category) throws RemoteException {
        Log.d(TAG, "getCategoryDBmap: START REFRESH MAP :" + (category + 1));

        allKey = stringTo2DArray(configS.getAllKeys());

        Map<String, String> subMap = new HashMap<>();

        // Each value is a separate remote call; a RemoteException partway through propagates and
        // no partial map is returned.
        for (int i = 0; i < allKey[category].length; i++) {
            subMap.put(allKey[category][i], configS.getConfigValue(allKey[category][i]));}

        return subMap;
    }

    public void writeData(String key, String value) {
        try {
            // Failures are only printed, so the caller gets no signal; dbmap is not updated with
            // the new value here.
            configS.setConfigValue(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads groups 0, 1 and 2 only. A RemoteException stops the loops, and values already read
     * stay in dbmap.
     */
    public void refreshData(IVRConfigService configS) {
        Log.d(TAG, "refreshData: START");

        try {
            for (int i = 0; i < allKey[0].length; i++) {
                dbmap.put(allKey[0][i], configS.getConfigValue(allKey[0][i]));
            }

            for (int i = 0; i < allKey[1].length; i++) {
                dbmap.put(allKey[1][i], configS.getConfigValue(allKey[1][i]));
            }

            for (int i = 0; i < allKey[2].length; i++) {
                dbmap.put(allKey[2][i], configS.getConfigValue(allKey[2][i]));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: [["a","b"],["c"]] loses every "[" to give "a","b"],"c"]], and the last two
     * characters are cut. Splitting on "]," gives "a","b" and "c", and removing quotes yields
     * {{a,b},{c}}. Only whole groups are trimmed, so a space after a comma stays in the key.
     */
    public String[][] stringTo2DArray(String allKeyString) {
        allKeyString = allKeyString.replace("[", "");
        allKeyString = allKeyString.substring(0, allKeyString.length()
                - 2);
        String[] allKeyString1 = allKeyString.split("],");
        String[] allKey_matricsTemp;

        String[][] allKey_matrics = new String[allKeyString1.length][];
        for (int i = 0; i < allKeyString1.length; i++) {
            allKeyString1[i] = allKeyString1[i].trim();

            allKey_matricsTemp = allKeyString1[i].split(",");
            for (int j = 0; j < allKey_matricsTemp.length; j++) {
                allKey_matricsTemp[j] = allKey_matricsTemp[j].replace("\"", "");
            }

            allKey_matrics[i] = allKey_matricsTemp;
        }
        return allKey_matrics;
    }
}
