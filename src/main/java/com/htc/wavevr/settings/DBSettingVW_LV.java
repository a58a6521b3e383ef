/*
 * Shows dataMap3 from DBMain as an editable key/value list and writes changed values back through
 * DBMain. Connect stores the maps and builds the list. Apply collects the adapter's values and
 * writes each one through LVApplyData. Refresh reloads the maps from DBMain and rebuilds the list.
 * dbmain comes only from setDBMain.
 */
package com.htc.wavevr.settings;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class DBSettingVW_LV extends absTabContentController implements DBMain.IConnInterface {

  static final String TAG =  "DBSettingVW_LV";
  private Map<String, String> dataMap;
  private Map<String, String> dataMap1;
  private Map<String, String> dataMap2;
  private Map<String, String> dataMap3;
  private DBMain dbmain;
  //ListView
  private ListView lv = mContentView.findViewById(R.id.lv_dbtab);
  private Button bt_listview_apply = mContentView.findViewById(R.id.bt_listview_apply);
  private Button bt_listview_refresh = mContentView.findViewById(R.id.bt_listview_refresh);


  DBSettingVW_LV(Context ctxt, ViewGroup viewRoot) {
    super(ctxt, viewRoot, R.layout.db_listviewtap);
    UpdateTabContent();
  }

  @Override
  public void UpdateTabContent() {

  }

  @Override
  public void Connect(Map<String, String> dataMap, Map<String, String> dataMap1,
      Map<String, String> dataMap2, Map<String, String> dataMap3) {
    this.dataMap = dataMap;
    this.dataMap1=dataMap1;
    this.dataMap2=dataMap2;
    this.dataMap3 = dataMap3;
    initLV();
  }
    @Override
    public void setDBMain(DBMain dbMain) {
      this.dbmain=dbMain;
    }


  public void initLV() {
    ArrayList<DBitem> ArrlistDBItem = new ArrayList<DBitem>();
    Log.d(TAG, "initLV: DATAMAP1:" +dataMap3.size());
    for (String key : dataMap3.keySet()) {
      ArrlistDBItem.add(new DBitem(key, dataMap3.get(key)));
    }
    // Passing an array of exactly the right size lets toArray fill that array; an empty map gives
    // an empty list.
    final DBitem[] data = ArrlistDBItem.toArray(new DBitem[ArrlistDBItem.size()]);

    final TypeAdapter DBTypeAdapter = new TypeAdapter(mContext, data,this);

    lv.setAdapter(DBTypeAdapter);

    bt_listview_apply.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This holds whatever the adapter has gathered; an empty map writes nothing but still
        // shows the success toast.
        Map<String, String> valueMap = DBTypeAdapter.getValueMap();
        for (String key : valueMap.keySet()) {
          Log.d(TAG, "onClick: valueMap key = " + key + " ,value= " + valueMap.get(key));
          LVApplyData(key, valueMap.get(key));
        }
        Toast.makeText(mContext, "Data is successfully updated ", Toast.LENGTH_SHORT)
            .show();
      }
    });
    bt_listview_refresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refreshData();
      }
    });
  }

  public void LVApplyData(String name, String v) {
    try {
      Log.d(TAG, "applyData: start");
      // dbmain is set only through setDBMain. Until then this call fails, and the catch turns that
      // into an error toast.
      dbmain.writeData(name,v);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(mContext, "Update Developer Mode DB Error...", Toast.LENGTH_SHORT)
          .show();
    }

  }
    public void refreshData(){
      try {
        dbmain.refreshMap();
        // This fetch must follow refreshMap so that the new dataMap3 is read rather than the old
        // one.
        this.dataMap3= dbmain.getDataMap3();
        lv.invalidateViews();
        // initLV makes a new adapter and rebinds both buttons, so the listeners from the previous
        // build are no longer used.
        initLV();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
}
