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

//Contains the logic of a ListView tab of Developer Mode 
// and implements IConnInterface so that it can communicate with the central class
// and receive data 
public class DBSettingNTFC_LV extends absTabContentController implements DBMain.IConnInterface {

  static final String TAG = "DBSettingNTFC_LV";
  //dataMap2 is the data shown in this tab's ListView
  private Map<String, String> dataMap;
  private Map<String, String> dataMap1;
  private Map<String, String> dataMap2;
  private Map<String, String> dataMap3;
  private DBMain dbmain;
  //ListView
  ListView lv = mContentView.findViewById(R.id.lv_dbtab);
  private Button bt_listview_apply = mContentView.findViewById(R.id.bt_listview_apply);
  private Button bt_listview_refresh = mContentView.findViewById(R.id.bt_listview_refresh);


  DBSettingNTFC_LV(Context ctxt, ViewGroup viewRoot) {
    super(ctxt, viewRoot, R.layout.db_listviewtap);
    UpdateTabContent();
  }

  @Override
  public void UpdateTabContent() {

  }
  //is called from the central DB class(DBMain) which forwards all data maps;
  //this tab uses dataMap2
  @Override
  public void Connect(Map<String, String> dataMap, Map<String, String> dataMap1,
      Map<String, String> dataMap2, Map<String, String> dataMap3) {
    this.dataMap = dataMap;
    this.dataMap1=dataMap1;
    this.dataMap2=dataMap2;
    this.dataMap3 = dataMap3;
    // initLV reads dataMap2 right away, so Connect must be given a non-null dataMap2.
    initLV();
  }
  @Override
  public void setDBMain(DBMain dbMain) {
    this.dbmain=dbMain;
  }
  //A separate class TypeAdapter is responsible to handle the data structure 
  //dataMap2 contains String_String pairs; they are copied into DBitem objects
  //(key and value) which the adapter turns into views
  public void initLV() {
    ArrayList<DBitem> ArrlistDBItem = new ArrayList<DBitem>();
    Log.d(TAG, "initLV: DATAMAP2:" + dataMap2.size());
    // Rows follow the iteration order of dataMap2. An empty map gives an empty list.
    for (String key : dataMap2.keySet()) {
      ArrlistDBItem.add(new DBitem(key, dataMap2.get(key)));
    }
    final DBitem[] data = ArrlistDBItem.toArray(new DBitem[ArrlistDBItem.size()]);

    final TypeAdapter DBTypeAdapter = new TypeAdapter(mContext, data,this);

    // Every call replaces the adapter and both click listeners, so Apply only reads values from
    // the newest adapter.
    lv.setAdapter(DBTypeAdapter);

//On Apply all values gathered by the TypeAdapter are written to the database
    bt_listview_apply.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map<String, String> valueMap = DBTypeAdapter.getValueMap();
        for (String key : valueMap.keySet()) {
          Log.d(TAG, "onClick: valueMap key = " + key + " ,value= " + valueMap.get(key));
          // Each key is written on its own. A failed write is caught inside LVApplyData, and the
          // loop goes on with the next key.
          LVApplyData(key, valueMap.get(key));
        }
        Toast.makeText(mContext, "Data is successfully updated ", Toast.LENGTH_SHORT)
            .show();
      }
    });
    //A button that reloads the data
    bt_listview_refresh.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         refreshData();
      }
    });

  }
  //the user given values  are applied to the database
  public void LVApplyData(String name, String v) {
    try {
      Log.d(TAG, "applyData: start");
      // Any exception here is caught and shown as an error toast. That includes a null dbmain when
      // setDBMain has not been called yet.
      dbmain.writeData(name,v);
      Log.d(TAG, "LVApplyData: name: " + name + ", value:" + v);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(mContext, "Update Developer Mode DB Error...", Toast.LENGTH_SHORT)
          .show();
    }
  }
  //reloads the maps from DBMain, takes the new dataMap2 and rebuilds the ListView
  public void refreshData(){
    try {
      // The maps are reloaded before dataMap2 is fetched, so the list is rebuilt from fresh data.
      // On RemoteException the current list stays as it is.
      dbmain.refreshMap();
      this.dataMap2=dbmain.getDataMap2();
      lv.invalidateViews();
      initLV();
    } catch (RemoteException e) {
      e.printStackTrace();

    }
  }
}
