/*
 * Turns an array of Option into rows of two radio buttons and keeps each position's choice even
 * when rows are recycled. The constructor seeds each position from its ennableValue. getView draws
 * a row, restores its stored choice and records later clicks. getCheckedMap hands those choices to
 * the caller.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//Adapter that shows each Option as a row with a title and two radio buttons
//(id 0 when the option is enabled, id 1 otherwise); the checked ids per position
//are kept in map
public class ItemAdapter extends ArrayAdapter<Option> {

  private static String TAG = "ItemAdapter";
  Context context;
  private int layoutResourceId;
  private Option data[] = null;



  /**
   * The map is static, so every ItemAdapter shares it; a new adapter overwrites positions 0 to n-1
   * but keeps any higher entries left from an earlier, longer array.
   */
  public static final Map<Integer, String> map = new HashMap<Integer, String>();
  /**
   * Holds the same choice as map, as an int per position, and is used to restore the check when a
   * row is drawn.
   */
  private ArrayList<Integer> setId=new ArrayList<Integer>();

  public ItemAdapter(Context context, int layoutResourceId, Option[] data) {
    super(context, layoutResourceId, data);
    Log.d(TAG, "ItemAdapter: start");
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.data = data;
    for (int i = 0; i < data.length; i++) {
      Log.d(TAG, "ItemAdapter: data[i] title:" + data[i].title);
          Log.d(TAG, "getView:data[i] size: " + data.length +  " VALUE: " + data[i].ennableValue);
      // Only the exact string "true" gives 0; "TRUE", "false" or any other text gives 1.
      if(data[i].ennableValue.equals("true")) {
        map.put(i, "0");
        setId.add(0);
      }else {
        map.put(i, "1");
        setId.add(1);
      }
    }
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    MatrixHolder holder = null;
    View row = convertView;

    if(row == null)
    {
      LayoutInflater inflater = ((Activity)context).getLayoutInflater();
      row = inflater.inflate(layoutResourceId, parent, false);

      holder = new MatrixHolder();
      holder.txtTitle = row.findViewById(R.id.tv_dialog_itemname);
      holder.group = row.findViewById(R.id.radiobt_dialog_group);
      RadioButton rb[] = new RadioButton[2];
      for(int i=0; i<2; i++){
        rb[i]  = new RadioButton(context);
        // The fixed ids 0 and 1 are the values that map and setId store, so button 0 means
        // enabled.
        rb[i].setId(i);
        RadioGroup.LayoutParams params =
            new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.setMargins(5,0,5,10);
        holder.group.addView(rb[i],params);
      }
        Log.d(TAG, "getView:POSITION : " + position + " Title: " + data[position].title + " VALUE: " + data[position].ennableValue);
      row.setTag(holder);
    }
    else
    {
      holder = (MatrixHolder)row.getTag();
    }

    RadioGroup Rg = holder.group;
    // The listener is replaced before the check() call below, so check() reports to this position.
    // Otherwise a recycled row's old listener would write this row's choice into the row's former
    // position.
    Rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        RadioButton rbtn = group.findViewById(checkedId);
        map.put(position, Integer.toString(rbtn.getId()));
        setId.set(position, rbtn.getId());
      }
    });

    Option option = data[position];
    holder.txtTitle.setText(option.title);
    holder.group.check(setId.get(position));

    return row;

  }

  public Map<Integer, String> getCheckedMap() {
    return map;
  }

  private static class MatrixHolder
  {
    TextView txtTitle;
    RadioGroup group;
    int position;


  }

}
