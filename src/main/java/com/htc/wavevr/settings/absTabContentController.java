/*
 * Base for the settings tab controllers. The constructor inflates the tab's layout against
 * viewRoot without attaching it, so GetContentView returns a detached view for the caller to add.
 * Subclasses supply UpdateTabContent and may override the empty onDestroy.
 */
package com.htc.wavevr.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class absTabContentController {
    protected Context mContext;
    protected View mContentView;
    protected ViewGroup mViewRoot;
    absTabContentController(Context ctxt,ViewGroup viewRoot,int layoutId)
    {
        mContext = ctxt;
        mViewRoot = viewRoot;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(layoutId,mViewRoot,false);
    }

    public View GetContentView()
    {
        return mContentView;
    }

    public void onDestroy()
    {

    }

    public abstract void UpdateTabContent();
}
