package com.galrotix.animifylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Main screen. It lists the events that can get an animation and holds the service and
 * notification toggles. The list and the service toggle become usable only after a license
 * callback answers.
 */
public class AnimifyContents extends Activity
{
	/**
	 * Bundle keys for the configuration name and its optional display text. The launch key is also
	 * read by the popups.
	 */
	public static final String contentDisplayKey = "com.galrotix.animifylite.contentdisplaykey";
	public static final String contentLaunchKey = "com.galrotix.animifylite.contentlaunchkey";
	/**
	 * Part of SMS_RECEIVED_SPECIFIC that onActivityResult replaces with the picked contact's name.
	 */
	private static final String SMS_RECEIVED_SPECIFIC_SUB = "specific_contact";
	/**
	 * These values serve both as configuration names and as list labels, with underscores shown as
	 * spaces. They must not contain spaces, because a tapped row is turned back into a name by
	 * replacing spaces with underscores.
	 */
	public static final String SHUTDOWN = "Shutdown";
	public static final String ORIENTATIONCHANGE = "Orientation_Change";
	public static final String SCREENLAYOUT_LONG = "Screen_layout_change_long";
	public static final String SCREENLAYOUT_NOT_LONG = "Screen_layout_change_not_long";
	public static final String SCREENLAYOUT_LENGTH_UNKNOWN = "Screen_layout_change_length_unknown";
	public static final String SCREENLAYOUT_XLARGE = "Screen_layout_change_size_xlarge";
	public static final String SCREENLAYOUT_LARGE = "Screen_layout_change_size_large";
	public static final String SCREENLAYOUT_NORMAL = "Screen_layout_change_size_normal";
	public static final String SCREENLAYOUT_SMALL = "Screen_layout_change_size_small";
	public static final String SCREENLAYOUT_SIZE_UNKNOWN = "Screen_layout_change_size_unknown";
	public static final String UMS_CONNECTED = "USB_Mass_Storage_Connected";
	public static final String UMS_DISCONNECTED = "USB_Mass_Storage_Disconnected";
	public static final String KEYBOARDATTACHED = "Keyboard_Change_(Attach)";
	public static final String KEYBOARDDETTACHED = "Keyboard_Change_(Detach)";
	public static final String KEYBOARDSHOWN = "Keyboard_Change_(Slid_out)";
	public static final String KEYBOARDHIDDEN = "Keyboard_Change_(Slid_in)";
	public static final String BATTERY_LOW = "Battery_Low";
	public static final String BATTERY_OKAY = "Battery_Ok";
	public static final String POWER_CONNECTED = "Power_Connected";
	public static final String POWER_DISCONNECTED = "Power_Disconnected";
	public static final String AIRPLANE_MODE_CHANGED = "Airplane_mode_on";
	public static final String AIRPLANE_MODE_CHANGED_OFF = "Airplane_mode_off";
	public static final String CAMERA_BUTTON = "Camera_button_pressed";
	public static final String MEDIA_BUTTON = "Media_button_pressed";
	public static final String GTALK_SERVICE_CONNECTED = "Google_Talk_connected";
	public static final String GTALK_SERVICE_DISCONNECTED = "Google_Talk_disconnected";
	public static final String HEADSET_PLUG = "Headphone_Change_(plugged_in)";
	public static final String HEADSET_UNPLUG = "Headphone_Change_(removed)";
	public static final String SCREENON = "Screen_On";
	public static final String SCREENOFF = "Screen_Off";
	public static final String USER_PRESENT = "User_Present_(eg_unlocked)";
	public static final String DEVICE_STORAGE_LOW = "Device_storage_low";
	public static final String DEVICE_STORAGE_OK = "Device_storage_ok";
	public static final String BOOTING = "Boot_Completed";
	public static final String SMS_RECEIVED = "SMS_Received_(all_unspecified_contacts)";
	public static final String SMS_RECEIVED_SPECIFIC = "SMS_Received_(specific_contact)";
	public static final String PACKAGE_ADDED = "New_App_installed";
	public static final String PACKAGE_REPLACED = "App_upgraded";
	public static final String PACKAGE_REMOVED = "App_removed";
	public static final String PACKAGE_INSTALL = "App_installing";
	public static final String MEDIA_EJECT = "Media_Ejected";
	public static final String MEDIA_MOUNTED = "Media_Mounted";
	public static final String MEDIA_REMOVED = "Media_Removed";	
	public static final String DOCK_EVENT = "Dock_event";	
	
	private TextView mStatusText;
	private ToggleButton mServiceToggle;
	private ToggleButton mNotificationToggleButton;
	private Button mClearButton;
	private ListView mListView;
	private Handler mHandler;
	private Context myContext;
	private AnimifyDefender mDefender;
	LicenseCheckerCallback mLicenseCheckerCallback;
	private AdView adview;
	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        myContext = this;
        
        setContentView(R.layout.main);
        final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
        
        ToggleButton togglebutton = (ToggleButton)findViewById(R.id.servicetogglebutton);
        togglebutton.setOnClickListener(
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) 
				{
					final boolean enabled = togglebutton.isChecked();
					AnimifyService.setEnabled(myContext, enabled);
					displayEnabled(enabled);
				}
        	}
        );
        // Stays unclickable and unchecked until a license callback calls displayResult.
        togglebutton.setClickable(false);
        togglebutton.setChecked(false);
        mServiceToggle = togglebutton;

            
        // Created on the UI thread, so runnables posted by displayResult and populateList run
        // there whichever thread a callback uses. It must exist before checkAccess is called.
        mHandler = new Handler();
        setProgressBarIndeterminateVisibility(true);
        
        mStatusText = (TextView)findViewById(R.id.maintextview);
  
        mNotificationToggleButton = (ToggleButton)findViewById(R.id.shownotificationtoggle);
        mNotificationToggleButton.setOnClickListener(
     		new View.OnClickListener()
     		{
     			@Override
				public void onClick(View v)
				{
     				final boolean enabled = mNotificationToggleButton.isChecked();
     				final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
     		        SharedPreferences.Editor editor = prefs.edit();
     		        editor.putBoolean(AnimifyService.CON_VISIBLE_NOTIFICATION_ENABLED, enabled);
     		        editor.commit();
					AnimifyService.synchronize(myContext, false);
				}
     		}
     	);
        // Shows true when the preference was never saved.
        mNotificationToggleButton.setChecked(prefs.getBoolean(AnimifyService.CON_VISIBLE_NOTIFICATION_ENABLED, true));
        
        mListView = (ListView)findViewById(R.id.list);
        
        mClearButton = (Button)findViewById(R.id.clear);
        mClearButton.setOnClickListener(
        		new View.OnClickListener()
        		{
        			@Override
					public void onClick(View v)
					{
        				new AlertDialog.Builder(myContext)
						.setIcon(R.drawable.iconsmall)
   							.setTitle("Confirm Clear")
   							.setMessage("Do you really want to clear all of your configured animations" +
   									" and sounds?  Note: this will also disable the service if it is running.")
   							.setPositiveButton("yes", new DialogInterface.OnClickListener() {
   								@Override
								public void onClick(DialogInterface dialog, int which)
   								{
   									final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
	   		   		        		SharedPreferences.Editor editor = prefs.edit();
	   		   		        		editor.clear();
	   		   		        		editor.commit();
	   		   		        		AnimifyService.synchronize(myContext, false);
	   		   		        		// clear() also removed the notification key, so this reads
	   		   		        		// back the default of true.
	   		   		        		mNotificationToggleButton.setChecked(prefs.getBoolean(AnimifyService.CON_VISIBLE_NOTIFICATION_ENABLED, true));
	   		   		        		mServiceToggle.setChecked(false);
	   		   		        		}
	   		   		        		})
   		   		        	.setNegativeButton("no", null)
   		   		        	.show();

        				
        					}
        		}
        );
        
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mDefender = new AnimifyDefender(AnimifyContents.this, mLicenseCheckerCallback);

		// checkAccess can call allow() right away on this thread. allow() uses mHandler,
		// mStatusText, mServiceToggle and mListView, so all of them must be assigned before this
		// line.
		mDefender.checkAccess();
		
		// Look up the AdView as a resource and load a request.

    	adview = (AdView)this.findViewById(R.id.adView1);
        
    	AdRequest adRequest = new AdRequest();
    	adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
    	adview.loadAd(adRequest);

    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(adview != null)
		{
	    	adview.destroy();
	    }
	    // allow() may already have released the defender and set it to null.
	    if(mDefender != null)
		{
			mDefender.finalize();
			mDefender = null;
		}
	    myContext = null;
	    mServiceToggle = null;
		mClearButton = null;
		mHandler = null;
		mStatusText = null;
		mLicenseCheckerCallback = null;
		mNotificationToggleButton = null;
		mListView = null;
	}
	
	/**
	 * buttonEnabled decides whether the user can click the service toggle. buttonChecked sets the
	 * toggle's state.
	 */
	private void displayResult(final String result, final boolean buttonEnabled, final boolean buttonChecked)
	{
		mHandler.post(
			new Runnable()
			{
				public void run()
				{
					mStatusText.setText(result);
					setProgressBarIndeterminateVisibility(false);
					mServiceToggle.setClickable(buttonEnabled);
					mServiceToggle.setChecked(buttonChecked);
				}
			}
		);
	}
	
	private void displayEnabled(final boolean enabled)
	{
		displayResult(getString(R.string.hello),true, enabled);
	}
	
	/**
	 * Row indexes match positions in getContents(), and effectIsDisabled depends on that order.
	 */
	private void populateList()
	{
		mHandler.post(new Runnable()
				{
					public void run()
					{
						String contents[] = getContents();
						for(int i = 0; i < contents.length; i++)
						{
							// Only the display copy changes. getContents returns a new array on
							// every call.
							contents[i] = contents[i].replace("_", " ");
							if(effectIsDisabled(i))
							{
								contents[i] += " - UPGRADE";
							}
						}
						ArrayAdapter<String> adapter 
							= new ArrayAdapter<String>(myContext, R.layout.contentstextview, contents);
						mListView.setAdapter(adapter);
					}
				}); 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int index, long id)
			{
				final TextView textView = (TextView)view;
				// Reverses the replace in populateList, e.g. "Battery Low" becomes "Battery_Low".
				// Locked rows carry " - UPGRADE", but they are caught by index first, so that
				// suffix never reaches the picker.
				final String configuration = textView.getText().toString().replace(" ", "_");
				if(effectIsDisabled(index))
				{
					AnimifyService.showUpgradeDialog(myContext);
				}
				else if(!configuration.equals(AnimifyContents.SMS_RECEIVED_SPECIFIC))
				{
					launchAnimifyPicker(configuration, null);
				}
				else
				{
					// The picked contact comes back to onActivityResult.
					Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 1);
				}
			} 
		});
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{ 
	  super.onActivityResult(reqCode, resultCode, data);
	  
	  // Cancelled picks are ignored. managedQuery ties the cursor to this activity's lifecycle.
	  if (resultCode == RESULT_OK) {
	    Uri contactData = data.getData();
	    Cursor c =  managedQuery(contactData, null, null, null, null);
	    if (c.moveToFirst()) 
	    {
	      String lookUp = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY)); 
	      // The configuration is stored per contact, e.g. "SMS_Received_(specific_contact).<lookup
	      // key>". The display text becomes "SMS Received (from <name>)", and any underscores in
	      // the name also become spaces.
	      String configuration = AnimifyContents.SMS_RECEIVED_SPECIFIC + "." + lookUp;
	      String displayName = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	      String displayConfig = AnimifyContents.SMS_RECEIVED_SPECIFIC;
	      displayConfig = displayConfig.replace(SMS_RECEIVED_SPECIFIC_SUB, "from " + displayName);
	      displayConfig = displayConfig.replace("_", " ");
	      launchAnimifyPicker(configuration, displayConfig);
	    }
	  }
	} 
	
	/**
	 * displayConfig may be null. In that case the picker gets only the launch key.
	 */
	public void launchAnimifyPicker(final String configuration, final String displayConfig)
	{
		final Intent intent = new Intent(myContext, AnimifyAnimPicker.class);
		Bundle bundle = new Bundle();
		bundle.putString(contentLaunchKey,configuration);
		if(null != displayConfig)
		{
		    bundle.putString(contentDisplayKey, displayConfig);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Returns a new array on each call. An entry's position is the index effectIsDisabled tests,
	 * so inserting or reordering entries changes which effects are locked.
	 */
	public static String[] getContents()
	{
		String contents[] = {SMS_RECEIVED_SPECIFIC, /* "SMS Received (specific contact)" */
			SMS_RECEIVED,
			KEYBOARDHIDDEN,
			KEYBOARDSHOWN,
			KEYBOARDATTACHED,
			KEYBOARDDETTACHED,
			USER_PRESENT,	/* User Present (eg unlocked) */
			BATTERY_LOW,
			BATTERY_OKAY,
			POWER_CONNECTED,
			POWER_DISCONNECTED,
			CAMERA_BUTTON,
			MEDIA_BUTTON,
			HEADSET_PLUG,
			HEADSET_UNPLUG,
			SCREENON,
			SCREENOFF,
			SHUTDOWN,
			BOOTING,
			ORIENTATIONCHANGE,
			UMS_CONNECTED,
			UMS_DISCONNECTED,
			SCREENLAYOUT_LONG,
			SCREENLAYOUT_NOT_LONG,
			SCREENLAYOUT_LENGTH_UNKNOWN,
			SCREENLAYOUT_XLARGE,
			SCREENLAYOUT_LARGE,
			SCREENLAYOUT_NORMAL,
			SCREENLAYOUT_SMALL,
			SCREENLAYOUT_SIZE_UNKNOWN,
			GTALK_SERVICE_CONNECTED,
			GTALK_SERVICE_DISCONNECTED,
			AIRPLANE_MODE_CHANGED,
			AIRPLANE_MODE_CHANGED_OFF,
			DEVICE_STORAGE_LOW,
			DEVICE_STORAGE_OK,
			PACKAGE_ADDED,
			PACKAGE_REPLACED,
			PACKAGE_INSTALL,
			PACKAGE_REMOVED,
			DOCK_EVENT,
			MEDIA_EJECT,
			MEDIA_MOUNTED,
			MEDIA_REMOVED 
		};
		return contents;
	}
	
	
	/**
	 * True for effects that are locked in this edition. Indexes follow getContents(): 2 is
	 * keyboard slid in, 4 is keyboard attached, 6 is user present.
	 */
	private boolean effectIsDisabled(int index)
	{
		boolean retVal = false;
		switch(index)
		{
		case 0:/* "SMS Received (specific contact)" */
		case 2:
		case 4:
		case 6:
		case 7:   	// Battery_Low
		case 17:  	// Shutdown
		case 18:	// Boot_Completed
			retVal = true;
			break;
		}
		return retVal;
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{
		public void allow() 
		{
			if (isFinishing()) 
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			else
			{
				// Should allow user access.
				final boolean enabled = AnimifyService.synchronize(myContext, false);
			
				// The toggle becomes clickable and is checked only if synchronize reports the
				// service enabled.
				displayEnabled(enabled);
				populateList();
			
				// Once access is granted, the defender is no longer needed.
				if(null != mDefender)
				{
					mDefender.finalize();
					mDefender = null;
				}
			}
		}

		public void dontAllow() 
		{
			if (isFinishing()) 
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			else
			{
				// On refusal the service is turned off and its toggle is left unclickable and
				// unchecked.
				AnimifyService.setEnabled(myContext, false);
				AnimifyService.synchronize(myContext, false);
							
				displayResult(getString(R.string.dont_allow), false, false);
			}
		}

		public void applicationError(ApplicationErrorCode errorCode) 
		{
			if (isFinishing()) 
			{
				// Don't update UI if Activity is finishing.
				return;
			}
			else
			{
				AnimifyService.setEnabled(myContext, false);
				AnimifyService.synchronize(myContext, false);
							
				displayResult(getString(R.string.authunavail), false, false);
			}
		}
	}
	
}
