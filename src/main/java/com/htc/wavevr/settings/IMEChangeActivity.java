/*
 * Lets the user pick the active input method from those known to an IME manager service. onCreate
 * binds to the service. Once connected, the screen gets the version-1 API, fills a radio group
 * with every IME service and checks the current one. It also registers a callback that rebuilds
 * the group whenever IMEs are added, replaced or removed. Apply sends the checked item back as the
 * new current IME, and all UI work passes through updateUI.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.htc.vr.ime.manager.IIMEManagerAPi1;
import com.htc.vr.ime.manager.IIMEManagerAgent;
import com.htc.vr.ime.manager.IIMEManagerCallbackApi1;
import com.htc.vr.ime.manager.IMEServiceItem;
import com.htc.vr.ime.server.IMEServiceSetting;

import java.util.LinkedList;

public class IMEChangeActivity extends Activity {

    private ServiceConnection sc;
    private IIMEManagerAgent managerAgent;
    private IIMEManagerAPi1 managerAPi1;
    private RadioGroup IMEOptions;
    private Button applyBtn;
    /**
     * This stays true until the Apply listener is set, so updateUI attaches that listener only
     * once, on the first successful list build.
     */
    private boolean flagSetApplyBtn;
    String TAG = "IMEChangeActivity";
    /**
     * The list is cleared before each fill, so it holds only the latest result from the manager.
     */
    private LinkedList<IMEServiceItem> imeServiceItemList = new LinkedList<>();
    private IMEServiceItem currentIME ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ime_change);
        IMEOptions = findViewById(R.id.ime_group);
        // The group starts empty; options appear only after the service connects.
        IMEOptions.clearCheck();
        IMEOptions.removeAllViews();
        flagSetApplyBtn =true;

        Intent intent = IMEServiceSetting.getManagerServiceIntent(this);
        // With no intent nothing is bound and sc stays null, so the screen keeps an empty list and
        // Apply has no action.
        if(intent != null){
            sc = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    Log.d(TAG, "onServiceConnected()...");
                    managerAgent = IIMEManagerAgent.Stub.asInterface(iBinder);
                    try {
                        // Asks the agent for the API named "light" at version 1; managerAPi1 must
                        // be set here before updateUI reads it.
                        managerAPi1 = IIMEManagerAPi1.Stub.asInterface(managerAgent.getApi("light", 1));
                        updateUI();

                        // The list is drawn before this callback is registered, so later changes
                        // arrive only from here on; connect, disconnect, switch and error events
                        // leave the screen unchanged.
                        managerAPi1.addCallback(new IIMEManagerCallbackApi1.Stub() {
                            @Override
                            public void onConnectedIME(IMEServiceItem imeServiceItem) throws RemoteException {

                            }

                            @Override
                            public void onDisconnectedIME(IMEServiceItem imeServiceItem) throws RemoteException {

                            }

                            @Override
                            public void onSwitchIME(IMEServiceItem imeServiceItem) throws RemoteException {

                            }

                            @Override
                            public void onAddedIME(IMEServiceItem[] imeServiceItems) throws RemoteException {
                                Log.d(TAG, "onAddedIME()...");
                                updateUI();
                            }

                            @Override
                            public void onReplacedIME(IMEServiceItem[] imeServiceItems, IMEServiceItem[] imeServiceItems1) throws RemoteException {
                                Log.d(TAG, "onReplacedIME()...");
                                updateUI();
                            }

                            @Override
                            public void onRemovedIME(IMEServiceItem[] imeServiceItems) throws RemoteException {
                                Log.d(TAG, "onRemovedIME()...");
                                updateUI();
                            }

                            @Override
                            public void onError(int i, String s) throws RemoteException {

                            }
                        });

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TAG, "onServiceDisconnected()...");
                }
            };
            // BIND_AUTO_CREATE starts the service if needed, and the connection callbacks arrive
            // later on the main thread.
            bindService(intent, sc, Context.BIND_AUTO_CREATE);
        }
    }

    void getAllIMEService() throws RemoteException {
        imeServiceItemList.clear();
        IMEServiceItem[] items = managerAPi1.getAllIMEService();
        for (IMEServiceItem item: items) {
            imeServiceItemList.add(item);
        }
        Log.d(TAG, String.format("getAllIMEService(): imeServiceItemList count = %d", imeServiceItemList.size()));
        currentIME = managerAPi1.getCurrentIMEService();
        // Old buttons are removed so that a rebuild replaces the group instead of adding to it.
        IMEOptions.removeAllViews();
        for (IMEServiceItem item: imeServiceItemList) {
            RadioButton button = new RadioButton(this);
            button.setText(item.serviceName);
            // The tag ties each button back to its item, which getSelectedIMEService reads.
            button.setTag(item);
            button.setChecked(false);
            // RadioGroup gives each added button that has no id a generated one, and check() and
            // the selection lookup rely on that id.
            IMEOptions.addView(button);
        }
        for (int i = 0; i < IMEOptions.getChildCount(); i++) {
            View button = IMEOptions.getChildAt(i);
            if (button instanceof RadioButton) {
                IMEServiceItem ime = (IMEServiceItem) button.getTag();
                // A match needs both the package and the service name; the first match is checked,
                // and if there is no match nothing is checked.
                if (ime != null && ime.packageName.equals(currentIME.packageName) && ime.serviceName.equals(currentIME.serviceName)) {
                    IMEOptions.check(button.getId());
                    Log.d(TAG, String.format("getAllIMEService(): check radio button[%d]", button.getId()));
                    break;
                }
            }
        }
    }

    IMEServiceItem getSelectedIMEService() {
        IMEServiceItem ime = null;
        int id = IMEOptions.getCheckedRadioButtonId();
        Log.d(TAG, String.format("getSelectedIMEService(): checked radio button[%d]", id));

        // getCheckedRadioButtonId returns -1 when no button is checked, so the method then returns
        // null.
        if (id > 0) {
            RadioButton btn = IMEOptions.findViewById(id);
            ime = (IMEServiceItem) btn.getTag();
        }

        return ime;
    }

    void setApplyBtn(){
        // Until this runs, the Apply button has no listener, so taps before the first list build
        // do nothing.
        applyBtn = findViewById(R.id.ime_apply_btn);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d(TAG, "apply btn clicked");
                    managerAPi1.setCurrentIMEService(getSelectedIMEService());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Helper function to update UI here
    void updateUI(){

        // Binder callbacks may run off the main thread, so the view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IIMEManagerAPi1 has no call to remove the callback, so its events still come after
                // onDestroy; a destroyed screen is left alone.
                if (isDestroyed()) {
                    return;
                }
                try {
                    getAllIMEService();
                    if(flagSetApplyBtn) {
                        setApplyBtn();
                        flagSetApplyBtn = false;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sc is set only when an intent existed, so unbinding happens only after a bindService
        // call.
        if(sc != null)
            unbindService(sc);
    }
}
