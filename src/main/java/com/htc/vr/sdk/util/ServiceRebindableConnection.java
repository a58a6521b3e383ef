package com.htc.vr.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * This class will help to implement binder died mechanism which can run dedicated code when
 * binder died happened on the connecting services.
 */
public abstract class ServiceRebindableConnection {

    private static final String DEFAULT_TAG = "ServiceRebindableConnection";

    private IBinder mIBinder = null;
    private OnBinderDiedListener mOnBinderDiedListener = null;
    /**
     * Rebind attempts since construction or the last release().
     */
    private int mCount = 0;
    private int mMaxCountOfRebind = 10;
    private String TAG = DEFAULT_TAG;

    /**
     * Listener for binder died.
     * If having need to do things when binder of the connected service died,
     * please use this listener.
     */
    public interface OnBinderDiedListener {
        /**
         * when binder died,
         * it will be triggered to ask user to do dedicated job for that.
         */
        void binderDied();
    };

    /**
     * Constructor
     * <p/>
     * Using default tag.
     */
    public ServiceRebindableConnection() {

    }

    /**
     * Constructor
     *
     * @param tag the tag for logging message.
     */
    public ServiceRebindableConnection(String tag) {
        TAG = tag;
    }

    /**
     * Get the number of of rebind action triggered.
     * The rebind action will be triggered once binder died.
     * If the count reaches the max count of rebind, the rebind action will NOT be triggered.
     *
     * @return the count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Get the max count of rebind which will be triggered by binderDied.
     * When the count reaches the max count,
     * the rebind action WILL NOT be triggered any more.
     *
     * @return the max count
     */
    public int getMaxCountOfRebind() {
        return mMaxCountOfRebind;
    }

    /**
     * Set the max count of rebind which will be triggered by binderDied.
     * When the count reaches the max count,
     * the rebind action WILL NOT triggered any more.
     *
     * @param count the max count of rebind
     */
    public void setMaxCountOfRebind(int count) {
        mMaxCountOfRebind = count;
    }

    /**
     * Get the connection to the service which will be bound.
     *
     * @return the connection
     */
    public ServiceConnection getConnection() {
        return mConnection;
    }

    /**
     * release the resources which were used by the connection of the service.
     */
    public void release() {
        // Does not unbind. Afterwards a death does not rebind, because no binder is recorded, and
        // no listener is called.
        mIBinder = null;
        mOnBinderDiedListener = null;
        mCount = 0;

        Log.d(TAG, "release() mIBinder = " + mIBinder);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder boundService) {
            mIBinder = boundService;
            Log.d(TAG, "onServiceConnected() connected mIBinder = " + mIBinder);
            try {
                // Needed for mServiceDeathRecipient to fire. If linking fails, for example because
                // the binder is already dead, it is only logged and the subclass is still
                // notified.
                mIBinder.linkToDeath(mServiceDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.d(TAG, "boundService.linkToDeath() e = " + e);
            }

            // Runs after mIBinder is set and linked, so getIBinder() inside the subclass callback
            // returns this binder.
            ServiceRebindableConnection.this.onServiceConnected(className, boundService);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected() mIBinder = " + mIBinder);
            ServiceRebindableConnection.this.onServiceDisconnected(className);
        }
    };

    /**
     * This will be invoked when an connection to a service has successfully connected,
     * that the system has retrieved the service's {@link IBinder} and so we are
     * ready to call upon the interface.
     *
     * @param className the name of the service
     * @param boundService Return an IBinder through which clients can
     * call on to the service.
     */
    public abstract void onServiceConnected(ComponentName className,
                                      IBinder boundService);

    /**
     * This will be invoked when connection to a service has disconnected.
     *
     * @param className the name of the service
     */
    public abstract void onServiceDisconnected(ComponentName className);

    /**
     * Invoke bindService. Used only in this class.
     */
    private boolean bindService(ServiceConnection conn) {
        boolean result = false;
        Context context = getContext();
        if (context != null) {
          Intent bindIntent = getBindServiceIntent();
          if (bindIntent != null) {
            // BIND_AUTO_CREATE starts the service if needed. The result stays false when the
            // context or intent is null.
            result = context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
          } else {
            Log.e(TAG, "bindService() error: getBindServiceIntent() = null.");
          }
        } else {
          Log.e(TAG, "bindService() error: getContext() = null.");
        }

        return result;
    }

    /**
     * Invoke unbindService. Used only in this class.
     */
    private void unbindService(ServiceConnection conn) {
        Context context = getContext();
        if (context != null) {
          // Android throws IllegalArgumentException if this connection is not currently bound.
          context.unbindService(mConnection);
        } else {
          Log.e(TAG, "unbindService() error: getContext() = null.");
        }
    }

    /**
     * Get the Intent for binding service.
     * which usually will be used in bindService(Intent, ServiceConnection, int).
     *
     * @return get Intent which can bind service
     */
    protected abstract Intent getBindServiceIntent();

    /**
     * get the Context which will be used to operate bindService.
     *
     * @return get Context which can be used to bind service.
     */
    protected abstract Context getContext();

    private boolean binderDied() {
        boolean result = false;

        IBinder boundService = getIBinder();
        Log.d(TAG, "binderDied() boundService = " + boundService);
        // No binder is recorded, for example after release(), so there is no rebind and mCount
        // stays unchanged.
        if (boundService == null) {
            Log.d(TAG, "binderDied() mServiceManager == null.");
        } else {
            // Detach the recipient from the dead binder. onServiceConnected links it again to the
            // new one.
            boundService.unlinkToDeath(mServiceDeathRecipient, 0);
            mIBinder = null;
            // Counts attempts, including ones where bindService returns false. A successful
            // reconnect does not reset it; only release() does.
            mCount++;
            result = bindService(mConnection);
            Log.d(TAG, "binderDied().  rebindService.  result=" + result);
        }

        return result;
    }

    /**
     * Down cast {@link IBinder} to do specific service job.
     * If the {@link #onServiceConnected(ComponentName, IBinder)} has been invoked,
     * then we can get the {@link IBinder} in this method.
     * This {@link IBinder} is needed to do the specific service job.
     *
     * @return the {@link IBinder} queried by {@link #onServiceConnected(ComponentName, IBinder)}
     */
    public IBinder getIBinder() {
        return mIBinder;
    }

    /**
     * We can use this method to bind service instead of invoke bindService()
     *
     * @return true if trigger the binding service process success.
     * Just means we are binding service, not mean we have bound service in this method
     */
    public boolean bindService()
    {
        return bindService(mConnection);
    }

    /**
     * unbind service if the service connection is bound.
     */
    public void unbindService()
    {
        unbindService(mConnection);
    }

    /**
     * Set listener for binder died.
     * If more things need to do when binder died, please set binder died listener for that.
     *
     * @param listener the Listener for binder died.
     */
    public void setOnBinderDiedListener(OnBinderDiedListener listener)
    {
        mOnBinderDiedListener = listener;
    }

    private IBinder.DeathRecipient mServiceDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Called by the system on a binder thread, not the main thread.
            Log.d(TAG, "mServiceDeathRecipient() mCount = " + mCount);

            // Rebind only while fewer than mMaxCountOfRebind attempts were made. With the default
            // of 10, the 11th death gets no rebind, and a max of zero or less disables rebinding.
            // The listener below runs either way.
            if (mCount < mMaxCountOfRebind) {
                ServiceRebindableConnection.this.binderDied();
            }

            // Read once so the null check and the call see the same listener.
            OnBinderDiedListener listener = ServiceRebindableConnection.this.mOnBinderDiedListener;
            if (listener != null) {
                Log.d(TAG, "mServiceDeathRecipient() binderDied()");
                listener.binderDied();
            }
        }
    };
}
