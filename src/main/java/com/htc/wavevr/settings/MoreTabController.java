/*
 * Builds the settings tab that binds five spinners to name/value rows in three vr_data2
 * content-provider tables (Role, Arena, MirrorScreen) and wires buttons that start calibration or
 * other settings activities. For each spinner, the constructor reads the stored value, installs a
 * listener that writes the chosen option back through the resolver, attaches the adapter, and then
 * selects the item matching the stored value. Car mode and the virtual-wall choice are bits packed
 * into integers in the Arena table, so their writes rebuild the integer from bits read earlier.
 * The calibration buttons, gated by a static device-open flag, broadcast a capability check
 * through the inner receiver. That receiver either starts the calibration activity when a reply
 * arrives or shows a toast after 1200 ms, and onDestroy must run to unregister it and cancel its
 * timers.
 */
package com.htc.wavevr.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class MoreTabController extends absTabContentController {

	private static String TAG = "MoreTabController";
	/**
	 * Field initialisers run only after the superclass constructor returns, so this depends on
	 * mContext already being set by absTabContentController's constructor.
	 */
	private ContentResolver resolver = mContext.getContentResolver();
	// Controller Role
	private String uriString_Role = "content://vr_data2/Role";
	private Uri uri_Role = Uri.parse(uriString_Role);
	/**
	 * Key of the Role row holding the controller role, stored as "1" for left hand or "2" for
	 * right hand by the role spinner.
	 */
	private String name_Role = "role_default";
	private Button CtrlCalibBtn = null;
	private Button HmdCalibBtn = null;
	// Arena
	private String uriString_Arena = "content://vr_data2/Arena";
	private Uri uri_Arena = Uri.parse(uriString_Arena);
	/**
	 * Key of the Arena row holding the virtual-wall bit field that the constructor decodes into a
	 * spinner selection.
	 */
	private String name_Arena = "arena_visible";

	// Local cached flag
	private static boolean isDeviceOpened = false;
	private String uriString_MirrorScreen = "content://vr_data2/MirrorScreen";
	private Uri uri_MirrorScreen = Uri.parse(uriString_MirrorScreen);
	/**
	 * The enable row holds the string "true" or "false"; the type row holds "-1" through "3".
	 */
	private String name_MSEnable = "mirrorscreen_enable";
	private String name_MSType = "mirrorscreen_type";
	/**
	 * Created and registered in the constructor and unregistered in onDestroy; both calibration
	 * buttons go through it.
	 */
	private CalibCapabilityChecker mChecker ;

	/**
	 * Runs a request/reply handshake over broadcasts: a check method sends a capability-check
	 * action and arms a one-shot timer, and the matching result action cancels that timer and
	 * launches the calibration activity. The controller and HMD paths each have their own timer
	 * field, so both checks can be pending at once without cancelling each other.
	 */
	private class CalibCapabilityChecker extends BroadcastReceiver {

		private Context mContext;
		private Timer ctrlECompassCalibTimer;
		private Timer hmdECompassCalibTimer;
		/**
		 * A result broadcast must arrive within 1200 ms to cancel the failure toast; a later
		 * result still starts calibration, after the toast has already shown.
		 */
		private final int timeout_ms = 1200;
		private final static String CTRL_CALIB_CAP = "com.htc.vr.controller.calibration.ecompass.test.capabilitycheck";
		private final static String CTRL_CALIB_CAP_RES = "com.htc.vr.controller.calibration.ecompass.test.capabilityresult";
		private final static String HMD_CALIB_CAP = "com.htc.vr.hmd.calibration.ecompass.test.capabilitycheck";
		private final static String HMD_CALIB_CAP_RES = "com.htc.vr.hmd.calibration.ecompass.test.capabilityresult";

		public CalibCapabilityChecker(Context context) {
			mContext = context;
		}

		/**
		 * Registered without a handler, so onReceive runs on the main thread; it must be paired
		 * with deRegister, which the tab's onDestroy calls.
		 */
		public void listenForResult() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(CTRL_CALIB_CAP_RES);
			filter.addAction(HMD_CALIB_CAP_RES);
			mContext.registerReceiver(this, filter);
		}

		public void checkCalibrationCapability() {
			Log.d(TAG, "checkCalibrationCapability");
			checkControllerECompass();
			checkHmdECompass();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive action: " + action);
			Log.d(TAG, intent.toString());
			// Cancelling the pending timer first keeps the failure toast from appearing after
			// calibration has launched. A result with no pending timer still launches calibration.
			if(action.equals(CTRL_CALIB_CAP_RES)){
				if(ctrlECompassCalibTimer != null)
					ctrlECompassCalibTimer.cancel();
				startControllerECompassCalibration();
			}else if(action.equals(HMD_CALIB_CAP_RES)){
				Log.d(TAG,"enableHmdCalibBtn");
				if(hmdECompassCalibTimer != null)
					hmdECompassCalibTimer.cancel();
				startHmdECompassCalibration();
			}
		}

		public void checkControllerECompass(){
			Log.d(TAG, "checkControllerECompass");
			// if there is no ack received, show error message (timeout)
			Intent checkCtrl = new Intent();
			checkCtrl.setAction(CTRL_CALIB_CAP);
			// The request goes out before the timer is armed. When called from the click listener
			// this cannot miss a reply, because the click and onReceive both run on the main
			// thread, so no result is handled before the assignment below.
			mContext.sendBroadcast(checkCtrl);
			// Cancelling the previous timer means repeated clicks leave only the latest timeout
			// pending and do not pile up timer threads.
			if(ctrlECompassCalibTimer != null)
				ctrlECompassCalibTimer.cancel();
			// Each Timer owns a background thread, so the task below runs off the UI thread.
			ctrlECompassCalibTimer = new Timer("ctrl_ecomp_timer");
			TimerTask showCtrlTimeout = new TimerTask() {
				@Override
				public void run() {
					Runnable r = new Runnable() {
						public void run() {
							Toast.makeText(mContext, "cannot start controller calibration", Toast.LENGTH_SHORT).show();
						}
					};
					// The toast has to be posted to the UI thread, which requires the context
					// given to the constructor to be an Activity; any other context makes this
					// cast throw on the timer thread.
					Activity activity = (Activity)mContext;
					activity.runOnUiThread(r);
				}
			};
			// One-shot: fires once after timeout_ms unless onReceive or a later check cancels this
			// timer first.
			ctrlECompassCalibTimer.schedule(showCtrlTimeout, timeout_ms);
		}

		/**
		 * Same handshake as checkControllerECompass, but with the HMD actions and its own timer,
		 * so an HMD check never cancels a pending controller timeout.
		 */
		public void checkHmdECompass(){
			Log.d(TAG, "checkHmdECompass");
			// if there is no ack received, show error message (timeout)
			Intent checkHmd = new Intent();
			checkHmd.setAction(HMD_CALIB_CAP);
			mContext.sendBroadcast(checkHmd);
			if(hmdECompassCalibTimer != null)
				hmdECompassCalibTimer.cancel();
			hmdECompassCalibTimer = new Timer("hmd_ecomp_timer");
			TimerTask showHmdTimeout = new TimerTask() {
				@Override
				public void run() {
					Runnable r = new Runnable() {
						public void run() {
							Toast.makeText(mContext, "cannot start hmd calibration", Toast.LENGTH_SHORT).show();
						}
					};
					Activity activity = (Activity) mContext;
					activity.runOnUiThread(r);
				}
			};
			hmdECompassCalibTimer.schedule(showHmdTimeout, timeout_ms);
		}

		/**
		 * Starts the compass activity by explicit class name inside this app's own package. The
		 * "type" extra is the only difference from the HMD launch. FLAG_ACTIVITY_NEW_TASK lets
		 * startActivity succeed from a non-Activity context.
		 */
		public void startControllerECompassCalibration(){
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(mContext.getPackageName(), "com.htc.compass.MainActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", "ctrl_ecompass");
				mContext.startActivity(intent);
			}
			catch(Exception e) { 
				// Any launch failure, such as the class missing from the package, becomes a toast
				// instead of propagating out of onReceive.
				Log.e(TAG, e.getMessage());
				Toast.makeText(mContext, "Calibration App is not Found!", Toast.LENGTH_SHORT).show();
			}
		}

		public void startHmdECompassCalibration(){
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(mContext.getPackageName(), "com.htc.compass.MainActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("type", "hmd_ecompass");
				mContext.startActivity(intent);
			}
			catch(Exception e) { 
				Log.e(TAG, e.getMessage());
				Toast.makeText(mContext, "Calibration App is not Found!", Toast.LENGTH_SHORT).show();
			}
		}

		public void deRegister(){
			// Must run once, after listenForResult; unregistering a receiver that is not
			// registered throws IllegalArgumentException.
			mContext.unregisterReceiver(this);
			// The pending timeouts go with the tab, and so do their timer threads.
			if(ctrlECompassCalibTimer != null)
				ctrlECompassCalibTimer.cancel();
			if(hmdECompassCalibTimer != null)
				hmdECompassCalibTimer.cancel();
		}

	}

	/**
	 * Stores the controller device open state; the calibration buttons only
	 * start a capability check once the device is open.
	 */
	public static void notifyDeviceOpen(boolean isOpened) {
		// Static, so one flag is shared by every instance of this tab in the process.
		isDeviceOpened = isOpened;
	}

	/**
	 * Each spinner is built in a fixed order: read the stored value, set the listener, attach the
	 * adapter, then select the matching item. The listener is already in place when the spinner
	 * reports its initial selection on layout, so the shown value is written back. An unrecognised
	 * stored value leaves item 0 selected, and item 0's value is then written.
	 */
	MoreTabController(Context ctxt, ViewGroup viewRoot) {
		super(ctxt, viewRoot, R.layout.more_tab);
		UpdateTabContent();
		// The checker must exist before the calibration buttons below can be clicked; it receives
		// mContext, which its timeout toasts cast to Activity.
		mChecker = new CalibCapabilityChecker(mContext);
		mChecker.listenForResult();
		
		Spinner sp_carMode = mContentView.findViewById(R.id.sp_carMode);
		// Set Drop-down view
        ArrayAdapter<String> adapterMode = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
                new String[]{"OFF", "ON"});
         
        // Car mode is bit 0x2 of the arena_developer row; see readCarModeValue.
        boolean bCarMode = readCarModeValue();
        adapterMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_carMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Both choices do a read-modify-write of the arena_developer integer that flips
                // only the car-mode bit.
                switch(pos){
                case 0:
                	WriteCarModeValue(false);
                	Toast.makeText(mContext, "Car Mode OFF", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                	WriteCarModeValue(true);
                	Toast.makeText(mContext, "Car Mode ON", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // DO NOTHING
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
         
        sp_carMode.setAdapter(adapterMode);
        
        if(!bCarMode)
        {
        	Log.d(TAG, "sp_carMode: " + bCarMode);
        	sp_carMode.setSelection(0);
        }
        else if(bCarMode)
        {
        	Log.d(TAG, "sp_carMode: " + bCarMode);
        	sp_carMode.setSelection(1);
        }
        else
        {
        	Log.d(TAG, "sp_carMode: " + bCarMode);
        }

		CtrlCalibBtn = mContentView.findViewById(R.id.ctrl_calib_btn);
		CtrlCalibBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without an open device nothing is broadcast and no timeout is armed; only the
				// wait message shows.
				if (isDeviceOpened) {
					mChecker.checkControllerECompass();
				} else {
					Toast.makeText(mContext, "Wait a second...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		HmdCalibBtn = mContentView.findViewById(R.id.hmd_ecompass_btn);
		HmdCalibBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (isDeviceOpened) {
					mChecker.checkHmdECompass();
				} else {
					Toast.makeText(mContext, "Wait a second...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Each of the three navigation buttons starts one activity of this app's package by
		// explicit class name, with no extras and no result expected.
		Button developerModeBtn = mContentView.findViewById(R.id.developer_mode_btn);
		developerModeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(mContext.getPackageName(), "com.htc.wavevr.settings.DeveloperModeActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		Button imeServiceBtn = mContentView.findViewById(R.id.ime_service_btn);
		imeServiceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(mContext.getPackageName(), "com.htc.wavevr.settings.IMEChangeActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		Button softwareIpdBtn = mContentView.findViewById(R.id.software_ipd_btn);
		softwareIpdBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(mContext.getPackageName(), "com.htc.wavevr.settings.SoftwareIpdActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		
		// initial
		String ArenaValue = readArenaValue();
		// The stored arena value must be a decimal integer string; a null or non-numeric value
		// makes parseInt throw here.
		int Arena_to_Int = Integer.parseInt(ArenaValue);
		String ArenaValue_to_Bin = Integer.toBinaryString(Arena_to_Int);

		// The binary digits are reparsed as a decimal number only so that %07d can left-pad them
		// to seven characters, where character i stands for bit 6−i. Example: stored 57 gives
		// "111001", padded to "0111001". This layout holds for values 0 to 127; larger values give
		// more digits and shift the fixed indexes below.
		String binValueAddZero = String.format("%07d", Integer.parseInt(ArenaValue_to_Bin));
		// Bits 2 and 1 hold the wall mode (00 or 11 AUTO, 01 Force ON, 10 Force OFF), and bit 0
		// marks a mode as set. For 57 these are "00" and "1", so AUTO is selected.
		String binArena = binValueAddZero.substring(4, 6);
		String binOthers0 = binValueAddZero.substring(6, 7);

		Spinner sp_Arena = mContentView.findViewById(R.id.sp_showVirtualWall);
		// Set Drop-down view
		ArrayAdapter<String> adapter_Arena = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
				new String[] { "AUTO", "Force ON", "Force OFF", "Default" });

		adapter_Arena.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Log.d(TAG, "binValueAddZero :" + binValueAddZero);
		sp_Arena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				String binResult = "";
				String Result = "";
				// Bits 4 and 3 come from the value read when the tab was built, not a fresh read,
				// so any later change to them by another writer is overwritten here.
				String binOthers43 = binValueAddZero.substring(2, 4);
				switch (pos) {
				case 0:
					// The three forced choices set bits 6 and 5, keep bits 4 and 3, put the mode
					// in bits 2 and 1, and set bit 0. With bits 4-3 equal to "00": AUTO "1100001"
					// = 97, Force ON "1100011" = 99, Force OFF "1100101" = 101.
					binResult = "11" + binOthers43 + "001";
					Result = Integer.toString(Integer.parseInt(binResult, 2));
					Log.d(TAG, "Arena onItemSelected: ValueBin " + binResult);
					writeArenaValue(Result);
					Toast.makeText(mContext, "VirtualWall:AUTO MODE", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Force ON
					binResult = "11" + binOthers43 + "011";
					Result = Integer.toString(Integer.parseInt(binResult, 2));
					Log.d(TAG, "Arena onItemSelected: ValueBin " + binResult);
					writeArenaValue(Result);
					Toast.makeText(mContext, "VirtualWall:Force ON", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					// Force OFF
					binResult = "11" + binOthers43 + "101";
					Result = Integer.toString(Integer.parseInt(binResult, 2));
					Log.d(TAG, "Arena onItemSelected: ValueBin " + binResult);
					writeArenaValue(Result);
					Toast.makeText(mContext, "VirtualWall:Force OFF", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// Default
					binResult = binValueAddZero.substring(0, 6) + "0";
					Result = Integer.toString(Integer.parseInt(binResult, 2));
					Log.d(TAG, "Arena onItemSelected: ValueBin " + binResult);
					writeArenaValue(Result);
					Toast.makeText(mContext, "Default", Toast.LENGTH_SHORT).show();
					break;
				default:
					// DO NOTHING
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sp_Arena.setAdapter(adapter_Arena);

		// Bit 0 clear means Default regardless of bits 2 and 1; otherwise bits 2 and 1 pick the
		// item, with "11" shown as AUTO.
		if (binOthers0.equals("0")) {
			Log.d(TAG, "VirtualWall: " + binArena);
			sp_Arena.setSelection(3);
		} else {
			// Because the selection event fires on layout, showing a stored value also rewrites
			// it. For example, 57 maps to AUTO, whose write is "11" + "11" + "001" = 121, so bits
			// 6 and 5 become set.
			switch (binArena) {
			case "00":
				Log.d(TAG, "VirtualWall: " + binArena);
				sp_Arena.setSelection(0);
				break;
			case "01":
				Log.d(TAG, "VirtualWall: " + binArena);
				sp_Arena.setSelection(1);
				break;
			case "10":
				Log.d(TAG, "VirtualWall: " + binArena);
				sp_Arena.setSelection(2);
				break;
			case "11":
				Log.d(TAG, "VirtualWall: " + binArena);
				sp_Arena.setSelection(0);
				break;
			default:
				Log.d(TAG, "VirtualWall: " + binArena);
				break;
			}
		}

		String readValue = readControllerRoleValue();
		Spinner sp_controllerRole = mContentView.findViewById(R.id.sp_controllerRole);
		// Set Drop-down view
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
				new String[] { "left hand", "right hand" });

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_controllerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				switch (pos) {
				case 0:
					// left hand
					writeControllerRoleValue("1");
					Toast.makeText(mContext, "Controller Role :left hand", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// right hand
					writeControllerRoleValue("2");
					Toast.makeText(mContext, "Controller Role :right hand", Toast.LENGTH_SHORT).show();
					break;
				default:
					// DO NOTHING
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_controllerRole.setAdapter(adapter);

		// "1" maps to item 0 (left hand) and "2" to item 1 (right hand), matching what the
		// listener writes.
		switch (readValue) {
		case "1":
			Log.d(TAG, "sp_controllerRole: " + readValue);
			sp_controllerRole.setSelection(0);
			break;
		case "2":
			Log.d(TAG, "sp_controllerRole: " + readValue);
			sp_controllerRole.setSelection(1);
			break;
		default:
			Log.d(TAG, "sp_controllerRole: " + readValue);
			break;
		}

		// readMS returns the literal string "null" if the query itself throws; like any unknown
		// value, it reaches the default branch below and leaves item 0 shown.
		String readMSEnableValue = readMS(name_MSEnable);
		Spinner sp_MirrorScreen_Enable = mContentView.findViewById(R.id.sp_MirrorScreen_Enable);
		// Set Drop-down view
		ArrayAdapter<String> adapter_MSEnable = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
				new String[] { "true", "false" });

		adapter_MSEnable.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_MirrorScreen_Enable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				switch (pos) {
				case 0:
					writeMSEnable("true");
					break;
				case 1:
					writeMSEnable("false");
					break;
				default:
					// DO NOTHING
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_MirrorScreen_Enable.setAdapter(adapter_MSEnable);

		switch (readMSEnableValue) {
		case "true":
			Log.d(TAG, "sp_MirrorScreen_Enable: " + readMSEnableValue);
			sp_MirrorScreen_Enable.setSelection(0);
			break;
		case "false":
			Log.d(TAG, "sp_MirrorScreen_Enable: " + readMSEnableValue);
			sp_MirrorScreen_Enable.setSelection(1);
			break;
		default:
			Log.d(TAG, "sp_MirrorScreen_Enable: " + readMSEnableValue);
			break;
		}

		String readMSTypeValue = readMS(name_MSType);
		Spinner sp_MirrorScreen_Type = mContentView.findViewById(R.id.sp_MirrorScreen_Type);
		// Set Drop-down view
		ArrayAdapter<String> adapter_MSType = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
				new String[] { "NONE", "STEREO", "MONO", "DISTRORED_MONO", "FULL_MONO" });

		adapter_MSType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_MirrorScreen_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				switch (pos) {
				case 0:
					// NONE
					writeMSType("-1");
					break;
				case 1:
					// STEREO
					writeMSType("0");
					break;
				case 2:
					// MONO
					writeMSType("1");
					break;
				case 3:
					// DISTRORED_MONO
					writeMSType("2");
					break;
				case 4:
					// FULL_MONO
					writeMSType("3");
					break;
				default:
					// DO NOTHING
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_MirrorScreen_Type.setAdapter(adapter_MSType);

		// The stored type is the spinner index minus one: "-1" is item 0 (NONE) up to "3" for item
		// 4 (FULL_MONO).
		switch (readMSTypeValue) {
		case "-1":
			Log.d(TAG, "sp_MirrorScreen_Type: " + readMSTypeValue);
			sp_MirrorScreen_Type.setSelection(0);
			break;
		case "0":
			Log.d(TAG, "sp_MirrorScreen_Type: " + readMSTypeValue);
			sp_MirrorScreen_Type.setSelection(1);
			break;
		case "1":
			Log.d(TAG, "sp_MirrorScreen_Type: " + readMSTypeValue);
			sp_MirrorScreen_Type.setSelection(2);
			break;
		case "2":
			Log.d(TAG, "sp_MirrorScreen_Type: " + readMSTypeValue);
			sp_MirrorScreen_Type.setSelection(3);
			break;
		case "3":
			Log.d(TAG, "sp_MirrorScreen_Type: " + readMSTypeValue);
			sp_MirrorScreen_Type.setSelection(4);
			break;
		default:
			Log.d(TAG, "sp_MirrorScreen_Type: " + readMSTypeValue);
			break;
		}
	}

	@Override
	public void UpdateTabContent() {
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver and cancels both calibration timers before the base class tears
		// down, so no further result arrives and no pending timeout fires for a destroyed tab.
		mChecker.deRegister();
		super.onDestroy();
	}
	
	/**
	 * Reads the arena_developer row of the Arena table as an integer of running-mode bits. Returns
	 * 0 when there is no cursor, no row, or only null values; when several rows match, the last
	 * parsed one wins. Only SecurityException is caught, so a non-numeric value throws
	 * NumberFormatException after the cursor is closed.
	 */
	private int readRunningMode() {
		int rtn = 0;
		String[] projection = { "name", "value" };
		String selectionClause = "name = ?";
		String[] selectionArgs = { "arena_developer" };
		Cursor cursor = resolver.query(Uri.parse("content://vr_data2/Arena"), projection, selectionClause, selectionArgs, null);
		if (cursor == null) {
			rtn = 0;
		} else {
			try {
				while (cursor.moveToNext()) {
					String value = cursor.getString(cursor.getColumnIndex("value"));
					Log.i(TAG, "car read " + value);
					if (value != null) {
						rtn = Integer.parseInt(value);
						Log.i(TAG, "car parse " + value);
					} else {
						Log.i(TAG, "null value at name: " + uri_Arena);
					}
				}
			} catch (SecurityException se) {
				Log.e(TAG, "exception", se);
			} finally {
				cursor.close();
			}
		}
		return rtn;

	}
	
	public boolean readCarModeValue() {
		boolean bCar = false;
		int mode = readRunningMode();
		// The mask test holds only when bit 0x2 is set, so a mode of 2 or 7 gives true and 5 gives
		// false.
		if((RunningMode.CarMode.getRunningMode() & mode) == RunningMode.CarMode.getRunningMode()) {
			bCar = true;
		}
		Log.i(TAG, "car boolean " + bCar );
		return bCar;
	}
	

	/**
	 * Read-modify-write in which only bit 0x2 changes: from a stored 5, enabling gives 7, and
	 * disabling 7 gives 5 again. The value is put as an Integer, while the other writers store
	 * strings.
	 */
	public void WriteCarModeValue(boolean value) {
		String selectionClause = "name = ?";
		String[] selectionArgs = { "arena_developer" };
		ContentValues values = new ContentValues();
		values.put("name", "arena_developer");
		int rMode = readRunningMode();
		Log.i(TAG, "car toWrite " + value);
		if(value) {
			rMode |= RunningMode.CarMode.getRunningMode();
		} else {
			rMode &= ~RunningMode.CarMode.getRunningMode(); 
		}
		Log.i(TAG, "car write " + rMode);
		values.put("value", rMode);
		resolver.update(uri_Arena, values, selectionClause, selectionArgs);
		Log.d(TAG, "WriteControllerRoleValue: " + value);
	}

    /**
     * Bit flags packed into the arena_developer integer; CarMode is bit 1, value 2.
     */
    public enum RunningMode {
		CarMode(0x000002); //car mode
		
		private final int mode;		
		
		RunningMode(int mode){
			this.mode = mode;
		}
		
		public int getRunningMode(){
			return mode;
		}
	}
	

	// ControllerRole R&W
	public String readControllerRoleValue() {
		// Keeps the value of the last matching row, and stays null when there is no cursor or no
		// row.
		String value = null;
		String[] projection = { "name", "value" };
		String selectionClause = "name = ?";
		String[] selectionArgs = { name_Role };
		Cursor cursor = resolver.query(uri_Role, projection, selectionClause, selectionArgs, null);
		if (cursor == null) {
			value = null;
		} else {
			try {
				while (cursor.moveToNext()) {
					value = cursor.getString(cursor.getColumnIndex("value"));
					if (value == null) {
						Log.i(TAG, "null value at name: " + uri_Role);
					}
				}
			} catch (SecurityException se) {
				Log.e(TAG, "exception", se);
			} finally {
				cursor.close();
				// any other failure while reading still yields the last value read
				return value;
			}
		}
		return value;
	}

	/**
	 * Updates the Role row with the string "1" or "2" from the role spinner; any exception is
	 * reported as a toast instead of reaching the spinner listener.
	 */
	public void writeControllerRoleValue(String value) {
		try {
			String selectionClause = "name = ?";
			String[] selectionArgs = { name_Role };
			ContentValues values = new ContentValues();
			values.put("name", name_Role);
			values.put("value", value);
			resolver.update(uri_Role, values, selectionClause, selectionArgs);
			Log.d(TAG, "WriteControllerRoleValue: Success " + value);
		} catch (Exception e) {
			Log.d(TAG, "writeControllerRoleValue: Fail");
			Toast.makeText(mContext, "WriteArenaValue: Fail", Toast.LENGTH_SHORT).show();
		}
	}

	// Arena R&W
	public String readArenaValue() {
		// Same pattern as readControllerRoleValue: the last matching row's value, or null when
		// nothing matches.
		String value = null;
		String[] projection = { "name", "value" };
		String selectionClause = "name = ?";
		String[] selectionArgs = { name_Arena };
		Cursor cursor = resolver.query(uri_Arena, projection, selectionClause, selectionArgs, null);
		if (cursor == null) {
			value = null;
		} else {
			try {
				while (cursor.moveToNext()) {
					value = cursor.getString(cursor.getColumnIndex("value"));
					if (value == null) {
						Log.i(TAG, "null value at name: " + uri_Arena);
					}
				}
			} catch (SecurityException se) {
				Log.e(TAG, "exception", se);
			} finally {
				cursor.close();
				// any other failure while reading still yields the last value read
				return value;
			}
		}
		return value;
	}

	/**
	 * Receives the decimal string built from the bit pattern, such as "97" for AUTO with bits 4
	 * and 3 clear.
	 */
	public void writeArenaValue(String value) {
		try {
			String selectionClause = "name = ?";
			String[] selectionArgs = { name_Arena };
			ContentValues values = new ContentValues();
			values.put("name", name_Arena);
			values.put("value", value);
			resolver.update(uri_Arena, values, selectionClause, selectionArgs);
			Log.d(TAG, "WriteArenaValue: Success " + value);
		} catch (Exception e) {
			Log.d(TAG, "WriteArenaValue: Fail");
			Toast.makeText(mContext, "WriteArenaValue: Fail", Toast.LENGTH_SHORT).show();
		}
	}

	// MirrorScreen R&W
	public String readMS(String selectName) {
		// Two layers of handling: the inner finally returns whatever was read even if iteration
		// failed, while the outer catch covers the query call itself and turns its failure into
		// the string "null".
		String value = null;
		try {
			String[] projection = { "name", "value" };
			String selectionClause = "name = ?";
			String[] selectionArgs = { selectName };
			Cursor cursor = resolver.query(uri_MirrorScreen, projection, selectionClause, selectionArgs, null);
			if (cursor == null) {
				value = null;
			} else {
				try {
					while (cursor.moveToNext()) {
						value = cursor.getString(cursor.getColumnIndex("value"));
						if (value == null) {
							Log.i(TAG, "null value at name: " + uri_MirrorScreen);
						}
					}
				} catch (SecurityException se) {
					Log.e(TAG, "exception", se);
				} finally {
					cursor.close();
					// any other failure while reading still yields the last value read
					return value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = "null";
		}
		return value;
	}

	/**
	 * Called with "true" or "false" by the enable spinner; each successful update shows a toast,
	 * including the one triggered by the initial selection.
	 */
	public void writeMSEnable(String value) {
		try {
			String selectionClause = "name = ?";
			String[] selectionArgs = { name_MSEnable };
			ContentValues values = new ContentValues();
			values.put("name", name_MSEnable);
			values.put("value", value);
			resolver.update(uri_MirrorScreen, values, selectionClause, selectionArgs);
			Log.d(TAG, "writeMSEnable: Success " + value);
			Toast.makeText(mContext, "writeMSEnable:" + value, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(mContext, "writeMSEnable Error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void writeMSType(String value) {
		try {
			String selectionClause = "name = ?";
			String[] selectionArgs = { name_MSType };
			ContentValues values = new ContentValues();
			values.put("name", name_MSType);
			values.put("value", value);
			resolver.update(uri_MirrorScreen, values, selectionClause, selectionArgs);
			Log.d(TAG, "writeMSType: Success " + value);
			// NONE --> -1
			// STEREO --> 0
			// MONO --> 1
			// DISTRORED_MONO --> 2
			// FULL_MONO --> 3
			switch (value) {
			case "-1":
				Toast.makeText(mContext, "writeMSType: NONE", Toast.LENGTH_SHORT).show();
				break;
			case "0":
				Toast.makeText(mContext, "writeMSType: STEREO", Toast.LENGTH_SHORT).show();
				break;
			case "1":
				Toast.makeText(mContext, "writeMSType: MONO", Toast.LENGTH_SHORT).show();
				break;
			case "2":
				Toast.makeText(mContext, "writeMSType: DISTRORED_MONO", Toast.LENGTH_SHORT).show();
				break;
			case "3":
				Toast.makeText(mContext, "writeMSType: FULL_MONO", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "writeMSType Error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

}
