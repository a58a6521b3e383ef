/*
 * Shows dataMap1 from DBMain as an editable list of key/value rows and writes edited values back
 * through DBMain. DBMain hands over its maps through Connect, which builds the list via initLV.
 * Apply reads the edited values from the TypeAdapter and sends each pair to LVApplyData. Refresh
 * reloads the maps and rebuilds the list. setDBMain must be called before Apply or Refresh can
 * reach the database.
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

public class DBSettingSys_LV extends absTabContentController implements DBMain.IConnInterface {

  static final String TAG = "DBSettingSys_LV";

  private Map<String, String> dataMap;
  private Map<String, String> dataMap1;
  private Map<String, String> dataMap2;
  private Map<String, String> dataMap3;
  private DBMain dbmain;
  //ListView
  ListView lv = mContentView.findViewById(R.id.lv_dbtab);
  private Button bt_listview_apply = mContentView.findViewById(R.id.bt_listview_apply);
  private Button bt_listview_refresh = mContentView.findViewById(R.id.bt_listview_refresh);


  DBSettingSys_LV(Context ctxt, ViewGroup viewRoot) {
    super(ctxt, viewRoot, R.layout.db_listviewtap);
    UpdateTabContent();
  }

  @Override
  public void UpdateTabContent() {

  }

  @Override
  public void Connect(Map<String, String> dataMap, Map<String, String> dataMap1,
      Map<String, String> dataMap2, Map<String, String> dataMap3) {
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
    Log.d(TAG, "initLV: DATAMAP1:" + dataMap1.size());
    ArrayList<DBitem> ArrlistDBItem = new ArrayList<DBitem>();
    // Rows follow the map's own iteration order.
    for (String key : dataMap1.keySet()) {
      ArrlistDBItem.add(new DBitem(key, dataMap1.get(key)));
      Log.d(TAG, "initLV: DATAMAP1:" + key);
    }
    final DBitem[] data = ArrlistDBItem.toArray(new DBitem[ArrlistDBItem.size()]);

    final TypeAdapter DBTypeAdapter = new TypeAdapter(mContext, data,this);

    lv.setAdapter(DBTypeAdapter);

    // setOnClickListener replaces the previous listener, so after a rebuild Apply reads only the
    // newest adapter.
    bt_listview_apply.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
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
      dbmain.writeData(name, v);
      Log.d(TAG, "applyData: start");
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(mContext, "Update Developer Mode DB Error...", Toast.LENGTH_SHORT)
          .show();
    }

  }
  public void refreshData(){
    try {
      // The map is reloaded first, then the fresh dataMap1 is fetched, then the list is rebuilt;
      // rebuilding before the fetch would list the old map.
      dbmain.refreshMap();
      this.dataMap1=dbmain.getDataMap1();
      lv.invalidateViews();
      initLV();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}
