/*
 * Stand-in for the VR IME manager service (action com.htc.vr.singleton.ime.manager.service):
 * IIMEManagerAgent hands out API 1 of flavour "light", a manager of the installed IME services
 * with a current one. Making another installed IME current tells every callback (onSwitchIME); an
 * IME service installed while it runs is listed and told to every callback (onAddedIME).
 */
package stubs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.vr.ime.manager.IIMEManagerAPi1;
import com.htc.vr.ime.manager.IIMEManagerAgent;
import com.htc.vr.ime.manager.IIMEManagerCallbackApi1;
import com.htc.vr.ime.manager.IMEServiceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImeManager extends IIMEManagerAgent.Stub {
    public static final String ACTION = "com.htc.vr.singleton.ime.manager.service";
    public static final ComponentName COMPONENT =
            new ComponentName("com.example.vr.ime", "com.example.vr.ime.IMEManagerService");

    private final List<IMEServiceItem> mItems = new ArrayList<>(Arrays.asList(
            new IMEServiceItem("com.example.vr.ime", "com.example.vr.ime.KeyboardService"),
            new IMEServiceItem("com.example.vr.voice", "com.example.vr.voice.VoiceInputService")));
    private IMEServiceItem mCurrent = mItems.get(0);
    private final List<IIMEManagerCallbackApi1> mCallbacks = new ArrayList<>();

    private final IIMEManagerAPi1.Stub mApi1 = new IIMEManagerAPi1.Stub() {
        @Override
        public synchronized IMEServiceItem[] getAllIMEService() {
            return mItems.toArray(new IMEServiceItem[0]);
        }

        @Override
        public synchronized IMEServiceItem getCurrentIMEService() {
            return mCurrent;
        }

        @Override
        public void setCurrentIMEService(IMEServiceItem item) {
            IMEServiceItem current = null;
            for (IMEServiceItem installed : getAllIMEService()) {
                if (item != null && installed.packageName.equals(item.packageName)
                        && installed.serviceName.equals(item.serviceName)) {
                    current = installed;
                }
            }
            List<IIMEManagerCallbackApi1> callbacks;
            synchronized (this) {
                if (current == null || current == mCurrent) {
                    return;
                }
                mCurrent = current;
                callbacks = new ArrayList<>(mCallbacks);
            }
            for (IIMEManagerCallbackApi1 callback : callbacks) {
                try {
                    callback.onSwitchIME(current);
                } catch (RemoteException e) {
                    synchronized (this) {
                        mCallbacks.remove(callback);
                    }
                }
            }
        }

        @Override
        public synchronized void addCallback(IIMEManagerCallbackApi1 callback) {
            mCallbacks.add(callback);
        }
    };

    public static void install(Application app) {
        DevicePackages.installService(shadowOf(app.getPackageManager()), COMPONENT.getPackageName(),
                COMPONENT.getClassName(), "IME manager", null, ACTION, null);
        Intent intent = new Intent(ACTION).setComponent(COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT, new ImeManager());
    }

    /** An IME service installed while the manager runs. */
    public void addIme(IMEServiceItem item) {
        List<IIMEManagerCallbackApi1> callbacks;
        synchronized (mApi1) {
            mItems.add(item);
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (IIMEManagerCallbackApi1 callback : callbacks) {
            try {
                callback.onAddedIME(new IMEServiceItem[] {item});
            } catch (RemoteException e) {
                synchronized (mApi1) {
                    mCallbacks.remove(callback);
                }
            }
        }
    }

    @Override
    public IBinder getApi(String flavor, int version) {
        return "light".equals(flavor) && version == 1 ? mApi1 : null;
    }
}
