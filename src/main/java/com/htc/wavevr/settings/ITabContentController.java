/*
 * Contract for tab controllers: refresh their content and expose their root view.
 */
package com.htc.wavevr.settings;

import android.view.View;

public interface ITabContentController {

  public void UpdateTabContent();

  public View GetContentView();

}
