/*
 * Backs a ListView of key/value settings rows and picks one of three row layouts for each entry: a
 * text field, a true/false spinner, or a pair of buttons for values that hold a JSON array of
 * objects. Edits made in text and spinner rows are held in valueMap rather than written at once,
 * and the adapter's owner reads them back through getValueMap. JSON-array rows open dialogs that
 * either rewrite each element's "en" flag or append a new element. Either way, the dialog passes
 * the whole new string to the owning tab controller through applyData and then asks that
 * controller to refresh. The add dialog nests a second TypeAdapter over the first element's keys
 * and reads that adapter's valueMap when the user confirms.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeAdapter extends BaseAdapter{

    String TAG="TypeAdapter";
    /**
     * These constants must stay within 0..TYPECOUNT-1, because ListView uses getItemViewType as an
     * index into arrays sized by getViewTypeCount.
     */
    private static final int TYPE_EDITTEXT = 0;
    private static final int TYPE_SPINNER = 1;
    private static final int TYPE_DIALOG = 2;
    private static final int TYPECOUNT = 3;

    Context context;
    private DBitem[] data = null;
    /**
     * Owning tab controller. applyData and the refresh calls act only when it is a
     * DBSettingSys_LV, DBSettingNTFC_LV or DBSettingVW_LV; any other value, null included, leaves
     * both the write and the refresh undone.
     */
    private absTabContentController from=null;

    /**
     * Pending values keyed by DBitem key, filled by the text-field watcher and the spinner
     * listener. A stored entry wins over the DBitem's Value when a row is redrawn, so edits
     * survive scrolling. Items that share a key share one entry.
     */
    private Map<String, String> valueMap = new HashMap<>();

    public TypeAdapter(Context context, DBitem[] Item, absTabContentController from) {
        this.context = context;
        this.data = Item;
        this.from=from;
    }

    public int getCount() {
        return data.length;
    }

    /**
     * The order of the checks matters. A value that parses as a JSON array whose first element is
     * an object becomes a dialog row even when its key is "en". Otherwise key "en", or a value of
     * exactly "true" or "false", gives a spinner, and anything else gives a text field. For
     * example [{"name":"a"}] gives TYPE_DIALOG, [] gives TYPE_EDITTEXT because getJSONObject(0)
     * throws, and "" with key "en" gives TYPE_SPINNER.
     */
    @Override
    public int getItemViewType(int position) {

        //True or False: TYPE_SPINNER
        boolean checkbool=(data[position].Value.equals("true") |
                data[position].Value.equals("false"));

        boolean checkJsonArr=true;
        // The parse and getJSONObject(0) are the whole test: if either throws, checkJsonArr is
        // cleared.
        try {
            JSONArray thisJArr = new JSONArray(data[position].Value);
            JSONObject thisJO=thisJArr.getJSONObject(0);
        } catch (JSONException e) {
            checkJsonArr=false;
        }

        //TYPE_DIALOG
        if(checkJsonArr){
            return TYPE_DIALOG;
        }else{
            //Enable: TYPE_SPINNER
            if (data[position].key.equals("en") | checkbool ) {
                return TYPE_SPINNER;
            } else {    //TYPE_EDITTEXT
                return TYPE_EDITTEXT;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPECOUNT;
    }

    /**
     * getView builds rows straight from data, so item lookup through the adapter returns null and
     * every id is 0.
     */
    @Override
    public DBitem getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Holds the views of the row being built. getView makes a new holder on each call and does not
     * attach it to the row.
     */
    static class ViewHolder {
        TextView txtTitle;
        EditText et;
        Spinner sp;
        Button btLeft;
        Button btRight;
        int position;
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, then wires listeners that
     * capture position and write back under data[position].key. Every branch sets txtTitle, and
     * the final line fills it with the key.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = new ViewHolder();
        DBitem oi = data[position];

        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        int viewtype =getItemViewType(position);

        switch (viewtype) {
            case TYPE_EDITTEXT:
                row = layoutInflater.inflate(R.layout.db_listitem_et, parent, false);
                holder.txtTitle = row.findViewById(R.id.tv_listitemET);
                holder.et = row.findViewById(R.id.et_listitemET);
                // The watcher is added before the setText below, so setting the initial text also
                // fires afterTextChanged. That records the shown value in valueMap even if the
                // user never types.
                holder.et.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                    public void afterTextChanged(Editable s) {
                        valueMap.put(data[position].key, s.toString());
                    }
                });
                if(valueMap.get(data[position].key)==null){
                    holder.et.setText(oi.Value);
                    // Puts the cursor at the end of the text.
                    holder.et.setSelection(oi.Value.length());
                }else{
                    holder.et.setText(valueMap.get(data[position].key));
                    holder.et.setSelection(valueMap.get(data[position].key).length());
                }
                break;

            case TYPE_SPINNER:
                Log.d(TAG, "getView position "+position+", Position Name : "+data[position].key+" , Value : "+data[position].Value);
                row = layoutInflater.inflate(R.layout.db_listitem_sp, parent, false);
                holder.txtTitle = row.findViewById(R.id.tv_listitemSP);
                holder.sp = row.findViewById(R.id.sp_listitemSP);
                // The entry order fixes the index mapping used by the listener: position 0 is
                // "true" and position 1 is "false".
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] {"true", "false"});
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Any selection stores the chosen string in valueMap under this row's key.
                holder.sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                        Log.d(TAG, "Virtual Wall: "+pos);
                        switch (pos){
                            case 0:
                                valueMap.put(data[position].key, "true");
                                break;
                            case 1:
                                valueMap.put(data[position].key, "false");
                                break;
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                holder.sp.setAdapter(adapter);
                // A pending choice in valueMap wins over Value, so it survives a redraw. If the value
                // is neither "true" nor "false" (possible for key "en"), no selection is made and
                // the spinner stays on its first entry.
                String shown = valueMap.get(data[position].key)==null ? data[position].Value : valueMap.get(data[position].key);
                if(shown.equals("true")){holder.sp.setSelection(0);}
                else if (shown.equals("false")){holder.sp.setSelection(1);}
                break;

            case TYPE_DIALOG:
                // JsonString and the two lists below are captured once per getView call, so both
                // dialogs work on the value as it was when the row was drawn.
                final String JsonString = data[position].Value;
                final String[] JAString = new String[1];
                // Parallel lists of every element's "name" and "en". An element that lacks the key
                // gives "" in that list.
                final String[] array= JsonArrayStrToStrArray(JsonString,"name");
                final String[] arrayVal= JsonArrayStrToStrArray(JsonString,"en");
                row = layoutInflater.inflate(R.layout.db_listitem_dl, parent, false);
                holder.txtTitle = row.findViewById(R.id.tv_listitemDL);

                holder.btLeft = row.findViewById(R.id.bt_listitemDL_setting);
                holder.btLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: setting"+position);

                        // Dialog Configuration
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View bottomView = View.inflate(context, R.layout.db_dialog_listview, null);
                        ListView lvLeft = bottomView.findViewById(R.id.lv_ntfc_listView);

                        // Builds one Option per element, pairing name[n] with its "en" text. Both
                        // lists come from the same array, so they have equal length.
                        final ArrayList<Option> ArrlistOP = new ArrayList();
                        for (int n = 0; n < (array.length); n++) {
                            ArrlistOP.add(new Option(array[n],arrayVal[n]));
                        }
                        final Option[] OP = ArrlistOP.toArray(new Option[ArrlistOP.size()]);
                        final ItemAdapter itemAdapter = new ItemAdapter(context, R.layout.db_dialog_listitem, OP);

                        lvLeft.setAdapter(itemAdapter);
                        itemAdapter.getCheckedMap();

                        //Show layout view on the dialog
                        builder.setView(bottomView);
                        final AlertDialog dialog = builder.create();

                        //Dialog Buttun Configuration
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Apply", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                List<String> StrArrayList = new ArrayList<>();
                                Log.d(TAG, "onClick:size "+itemAdapter.getCheckedMap().size());
                                for(int i=0;i<itemAdapter.getCheckedMap().size();i++){
                                    switch (itemAdapter.getCheckedMap().get(i)){
                                        case "0":
                                            StrArrayList.add("true");
                                            break;
                                        case "1":
                                            StrArrayList.add("false");
                                            break;
                                        default:
                                            break;
                                    }
                                    Log.d(TAG, "onClick: "+itemAdapter.getCheckedMap().get(i));
                                }
                                String[] StrArray=StrArrayList.toArray(new String[0]);
                                Log.d(TAG, "onClick:StrArray.length: "+StrArray.length);
                                for(int i=0;i<StrArray.length;i++){
                                    Log.d(TAG, "onClick:StrArray["+i+"].toString(): "+StrArray[i]);
                                }

                                // makeJsonData finds elements by their "name" and overwrites "en"
                                // with the string flag.
                                JSONArray JA=makeJsonData(JsonString, new String[]{"name", "en"}, array,StrArray);
                                JAString[0] =JA.toString();
                                Log.d(TAG, data[position].key+" applyData : "+ JAString[0]);
                                applyData(data[position].key, JAString[0]);

                                // After the write, the owning list reloads; the same three
                                // controller types are checked as in applyData.
                                if(from instanceof  DBSettingSys_LV){
                                    ((DBSettingSys_LV) from).refreshData();
                                }else if(from instanceof  DBSettingNTFC_LV){
                                    ((DBSettingNTFC_LV) from).refreshData();
                                }else if(from instanceof  DBSettingVW_LV){
                                    ((DBSettingVW_LV) from).refreshData();
                                }
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                });

                holder.btRight = row.findViewById(R.id.bt_listitemDL_add);
                Log.d(TAG, "initUI: "+JsonString);
                holder.btRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Starts empty, so if the parse below fails the dialog shows an empty form
                        // instead of stopping.
                        String[] keyArr=new String[0];
                        final ArrayList<DBitem> joKey = new ArrayList();
                        try {
                            ArrayList<String> keyArrList=new ArrayList();
                            JSONArray ja = new JSONArray(JsonString);
                            // The new entry's fields come from the first element's keys only; a
                            // key that appears only in later elements is not offered.
                            JSONObject jo = ja.getJSONObject(0);

                            Iterator<?> keys = jo.keys();
                            while( keys.hasNext() ){
                                String key = (String)keys.next();
                                keyArrList.add(key);
                            }
                            keyArr=keyArrList.toArray(new String[keyArrList.size()]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < keyArr.length; i++) {
                            // With empty values, every field becomes a text row except key "en",
                            // which getItemViewType turns into a true/false spinner.
                            joKey.add(new DBitem(keyArr[i], ""));
                        }
                        final DBitem[] joKeyArr = joKey.toArray(new DBitem[joKey.size()]);

                        //Dialog Configuration
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View bottomView = View.inflate(context, R.layout.db_dialog_addnew, null);
                        ListView lvRight = bottomView.findViewById(R.id.lv_add);

                        // A nested adapter whose valueMap gathers the new element's fields. It
                        // shares from, but what the user enters stays in its own map until Add is
                        // pressed.
                        final TypeAdapter TA = new TypeAdapter(context, joKeyArr, from);
                        lvRight.setAdapter(TA);

                        //Show layout view on the dialog
                        builder.setView(bottomView);
                        final AlertDialog dialog = builder.create();

                        // Posting makes this run later, after dialog.show() below has set up the
                        // window.
                        lvRight.post(new Runnable() {
                            @Override
                            public void run() {
                                // Let the edit texts inside the dialog take focus and show the soft keyboard
                                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            }
                        });
                        //Dialog Buttun Configuration
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Add", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Only keys whose rows recorded a value appear here. Each value is
                                // a string, so an "en" of true is stored as the text "true", not
                                // as a JSON boolean.
                                Map<String,String> vMap= TA.getValueMap();

                                JSONObject Jo=new JSONObject();

                                for (String k: vMap.keySet()){
                                    Log.d(TAG, "onClick: vMap : "+k);
                                    Log.d(TAG, "onClick: vMap_Value : "+vMap.get(k));
                                    try {
                                        Jo.put(k,vMap.get(k));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Appends the new object to the end of the array text that was
                                // captured when the row was drawn.
                                String finalAdd=addJsonObjectInJsonArray(JsonString, Jo);
                                Log.d(TAG, "onClick: finalAdd"+finalAdd);
                                applyData(data[position].key, finalAdd);

                                if(from instanceof  DBSettingSys_LV){
                                    ((DBSettingSys_LV) from).refreshData();
                                }else if(from instanceof  DBSettingNTFC_LV){
                                    ((DBSettingNTFC_LV) from).refreshData();
                                }else if(from instanceof  DBSettingVW_LV){
                                    ((DBSettingVW_LV) from).refreshData();
                                }
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                });

                break;
        }
        holder.txtTitle.setText(oi.key);
        return row;
    }

    /**
     * Returns the live map itself; the add dialog reads a nested adapter's entries this way.
     */
    public Map<String,String> getValueMap(){
        return valueMap;
    }

    /**
     * Returns an empty array for null or unparsable input. optString turns non-string values into
     * their text, so a boolean true comes back as "true", and a missing key into "".
     */
    private String[] JsonArrayStrToStrArray(String JsonString, String key){

        String[] StrArray=new String[0];
        List<String> StrArrayList= new ArrayList<>();

        if(JsonString != null){
            try {
                JSONArray ja = new JSONArray(JsonString);

                // If any element is not an object, the exception skips the assignment after the
                // loop. The names gathered so far are then discarded and the result is empty.
                for (int n = 0; n < ja.length(); n++) {
                    JSONObject jo = ja.getJSONObject(n);
                    String nameString= jo.optString(key);
                    StrArrayList.add(nameString);
                }
                StrArray = StrArrayList.toArray(new String[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            StrArray = StrArrayList.toArray(new String[0]);
        }

        return StrArray;
    }

    /**
     * Walks every element and, where the element's KeyName[0] value equals KeyValue[i], sets
     * KeyName[1] to UpdateValue[i]. For example, a source of
     * [{"name":"a","en":true},{"name":"b","en":false}] with KeyValue {"a","b"} and UpdateValue
     * {"false","true"} gives [{"name":"a","en":"false"},{"name":"b","en":"true"}]. A null source
     * yields an empty array.
     */
    private JSONArray makeJsonData (String SouceJsonArr, String[] KeyName, String[] KeyValue, String[] UpdateValue){
        JSONArray ja=new JSONArray();
        if(SouceJsonArr != null) {

            try {
                // This replaces the empty array, so if the source fails to parse the empty one is
                // returned. An element without KeyName[0] makes getString throw, which ends the
                // loop; the parsed array is then returned with the earlier elements already
                // changed.
                ja = new JSONArray(SouceJsonArr);

                for (int n = 0; n < ja.length(); n++) {
                    JSONObject jo = ja.getJSONObject(n);
                    for(int i=0;i<KeyValue.length;i++) {
                        if (KeyValue[i].equals(jo.getString(KeyName[0]))) {
                            jo.put(KeyName[1], UpdateValue[i]);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "makeJsonData: "+ja.toString());
        return  ja;
    }

    /**
     * Writes name=v through the controller's LVApplyData when from is one of the three known
     * types. The success toast then shows unless that call throws, in which case the error toast
     * shows instead. With any other controller type the toast still reports success although
     * nothing was written.
     */
    private void applyData(final String name, final String v){
        try {
            if(from instanceof  DBSettingSys_LV){
                ((DBSettingSys_LV) from).LVApplyData(name, v);
            }else if(from instanceof  DBSettingNTFC_LV){
                ((DBSettingNTFC_LV) from).LVApplyData(name, v);
            }else if(from instanceof  DBSettingVW_LV){
                ((DBSettingVW_LV) from).LVApplyData(name, v);
            }

            Toast.makeText(context,"Data is successfully updated ",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,"Update Developer Mode DB Error...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses JsonString, appends add as its last element and returns the new array text; the input
     * string itself is left as it was. For example, [{"name":"a"}] with {"name":"b"} returns
     * [{"name":"a"},{"name":"b"}].
     */
    public String addJsonObjectInJsonArray(String JsonString, JSONObject add) {
        JSONArray ja = null;
        try {
            ja = new JSONArray(JsonString);
            ja.put(add);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja.toString();
    }



}
