/*
 * Screen where the user sets up the animation for one event, named by a lowercased key taken from
 * the launching intent. Every choice is saved at once in a private SharedPreferences file, under a
 * key made of an AnimifyService prefix followed by the event key, and is read back when the screen
 * is built. Free options save directly, and so do the animation radio buttons and the position
 * dialog. Locked options (most radio buttons, reverse, speed and scale) open the upgrade dialog
 * instead. A picked file comes back through onActivityResult. The button labels are refreshed
 * through posted runnables, both in onCreate and again in onResume.
 */
package com.galrotix.animifylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AnimifyAnimPicker extends Activity {
	
	/**
	 * Indices into positionOptions, in the same order; the value saved for an event's position is
	 * one of these.
	 */
	public static final int UPPER_LEFT_POS 		= 0;
	public static final int UPPER_MIDDLE_POS	= 1;
	public static final int UPPER_RIGHT_POS		= 2;
	public static final int MIDDLE_LEFT_POS		= 3;
	public static final int CENTER_ARRAY_POS	= 4;
	public static final int MIDDLE_RIGHT_POS	= 5;
	public static final int LOWER_LEFT_POS		= 6;
	public static final int LOWER_MIDDLE_POS	= 7;
	public static final int LOWER_RIGHT_POS		= 8;
	/**
	 * Default indices when nothing is saved: 2 selects "1 x speed" in speedOptions and 6 selects
	 * "1 x scale" in scaleOptions.
	 */
	public static final int NORMAL_SPEED_POS	= 2;
	public static final int NORMAL_SCALE_POS	= 6;
	
	/**
	 * The saved position doubles as an index into this array, and the dialog saves only item
	 * indices 0 to 8.
	 */
	protected static final CharSequence[] positionOptions = {
																"Upper Left",
																"Upper Middle",
																"Upper Right",
																"Middle Left",
																"Center",
																"Middle Right",
																"Lower Left",
																"Lower Middle",
																"Lower Right"
															 };
	
	protected static final CharSequence[] speedOptions = {
														  "1/4 x speed",
														  "1/2 x speed",
														  "1 x speed",
														  "2 x speed",
														  "4 x Speed",
														  "8 x Speed"
														  };
	
	protected static final CharSequence[] scaleOptions = {
															"0.26 x scale",
															"0.33 x scale",
															"0.41 x scale",
															"0.5 x scale",
															"0.64 x scale",
															"0.80 x scale",
															"1 x scale",
															"1.25 x scale",
															"1.56 x scale",
															"1.95 x scale",
															"2.44 x scale",
															"3.9 x scale"
														};
		
	private Button mConfigureSoundButton;
	private Button mPositionButton;
	private ToggleButton mReverseTogglebutton;
	private Button mSpeedButton;
	private Button mScaleButton;
	private TextView mStatusText;
	private Button mPlayButton;
	
	/**
	 * Set in onCreate and cleared in onDestroy; the update methods do nothing once it is null.
	 */
	private Context myContext;
	private Handler mHandler;
	
	/**
	 * A button's index here is its child position in the RadioGroup, and that same number is what
	 * setAnimation stores.
	 */
	private RadioButton[] radioButtons;
	private int numberRadioButtons;
	/**
	 * Lowercased event key; it is appended to every preference key prefix, so each event has its
	 * own settings.
	 */
	private String configuration;
	private String configurationDisplay;
	
	/**
	 * Request code for the file chooser, matched again in onActivityResult.
	 */
	private static final int SELECT_ANIM_RESULT_CODE = 1;
	
	private AdView adview;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
    	mHandler = new Handler();
        setContentView(R.layout.animconfigure);
        
        final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
		
        //get data from intent
		configuration = getIntent().getExtras().getString(AnimifyContents.contentLaunchKey).toLowerCase();
		configurationDisplay = getIntent().getExtras().getString(AnimifyContents.contentDisplayKey);
		if(configurationDisplay == null)
		{
			// Fallback label, e.g. "battery_low" becomes "battery low".
			configurationDisplay = configuration.replace("_", " ");
		}
		
		mConfigureSoundButton = (Button) findViewById(R.id.configuresound);
		mConfigureSoundButton.setOnClickListener( new View.OnClickListener()
		{ 
		   public void onClick(View arg0)
		   {
			   Intent intent = new Intent(myContext, AnimifySoundPicker.class);
			   //pass in the current event so we can set the sound for the event
			   Bundle extras = new Bundle();
			   // Passes the already lowercased key, so the sound picker builds the same preference
			   // keys as this screen.
			   extras.putString(AnimifyContents.contentLaunchKey, configuration);
			   if(configurationDisplay != null)
			   {
				   extras.putString(AnimifyContents.contentDisplayKey, configurationDisplay);
			   }
			   intent.putExtras(extras);
			   
			   startActivity(intent);
		   }
		});
		
		//get the radio buttons
		RadioGroup animRadioButtons = (RadioGroup) findViewById(R.id.animradiobuttons);
		numberRadioButtons = animRadioButtons.getChildCount();
		radioButtons = new RadioButton[numberRadioButtons];
		for (int loop=0;loop<numberRadioButtons;loop++)
		{
			radioButtons[loop] = (RadioButton) animRadioButtons.getChildAt(loop);
			radioButtons[loop].setOnClickListener(radio_listener);
			
			//label options that need the upgrade
			if(effectIsDisabled(loop))
			{
				radioButtons[loop].setText(radioButtons[loop].getText() + " - UPGRADE");
			}
		}
		
		// The saved index is used directly as an array index, so it must be less than the number
		// of children in the RadioGroup.
		int currentAnim = prefs.getInt(AnimifyService.CON_PREFS_ANIM_INDEX + configuration, 0);
		radioButtons[currentAnim].setChecked(true);
		
		mStatusText = (TextView) findViewById(R.id.configureanimtextview);
		mStatusText.setText("Configure the animation for a " + configurationDisplay + " event.");
		
		updateCurrentSound();
		
		//setup position button
		mPositionButton = (Button) findViewById(R.id.configureposition);
		mPositionButton.setOnClickListener( new View.OnClickListener()
		{ 
		   public void onClick(View arg0)
		   {
				//find out which is current
				// Falls back to Center when this event has no saved position.
				int selectedPosition = prefs.getInt(AnimifyService.PREFS_POSITION + configuration,CENTER_ARRAY_POS); 
				
				AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
				builder.setIcon(R.drawable.iconsmall);
				builder.setTitle("Choose Position");
				// Each tap saves the chosen item at once; the OK button has no listener and only
				// closes the dialog.
				builder.setSingleChoiceItems(positionOptions, selectedPosition, new DialogInterface.OnClickListener() 
				{
				    public void onClick(DialogInterface dialog, int item) 
				    {
				    	//save the selected position
						SharedPreferences.Editor edit = prefs.edit();
						edit.putInt(AnimifyService.PREFS_POSITION + configuration, item);
						edit.commit();
						
						// Refreshes the label so it shows the new choice while the dialog is still
						// open.
						updateCurrentPosition();
				    }
				}).setPositiveButton("OK", null).show();		
		   }
		});
		
		updateCurrentPosition();
		
		mReverseTogglebutton = (ToggleButton) findViewById(R.id.reversetoggle);
		mReverseTogglebutton.setOnClickListener( new View.OnClickListener()
		{ 
		   public void onClick(View arg0)
		   {
			   //we should be disabled so set it back to off  
			   mReverseTogglebutton.setChecked(false);
			   
			   //sorry show upgrade dialog
			   AnimifyService.showUpgradeDialog(myContext);
			}
		});
		
		// The stored value is only shown; clicks on this screen cannot change it.
		boolean reverse = prefs.getBoolean(AnimifyService.PREFS_REVERSE + configuration, false);
		//restore the saved reverse state
		mReverseTogglebutton.setChecked(reverse);
		
		mSpeedButton = (Button) findViewById(R.id.configurespeed);
		mSpeedButton.setOnClickListener( new View.OnClickListener()
		{ 
		   public void onClick(View arg0)
		   {
			   //sorry show upgrade dialog
			   AnimifyService.showUpgradeDialog(myContext);
		   }
		});
		
		updateCurrentSpeed();
		
		mScaleButton = (Button) findViewById(R.id.configuresize);
		mScaleButton.setOnClickListener( new View.OnClickListener()
		{ 
		   public void onClick(View arg0)
		   {
			   //sorry show upgrade dialog
			   AnimifyService.showUpgradeDialog(myContext);	
		   }
		});
		
		updateCurrentSize();
		
		mPlayButton = (Button) findViewById(R.id.playanimation);
		mPlayButton.setOnClickListener( new View.OnClickListener()
		{ 
		   public void onClick(View arg0)
		   {
			   AnimifyService.playAnimation(myContext, configuration, true);
		   }
		});
		
	    // Create an ad.
	    adview = (AdView) findViewById(R.id.adView2);
	    AdRequest adRequest = new AdRequest();
        // Marks the emulator as a test device for ad requests.
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        adview.loadAd(adRequest);
    }
		
	private void updateCurrentSound() 
	{
		// Both fields are nulled in onDestroy, so a late call after destruction does nothing.
		if(myContext != null)
		{
			if(configuration != null)
			{
				// The handler was created in onCreate, so the text change runs later in the queue
				// of the thread that created the activity.
				mHandler.post(new Runnable() 
				{
				    public void run() 
				    {
				    	mConfigureSoundButton.setSingleLine(false);
						mConfigureSoundButton.setText(getString(R.string.configuresoundtext) + "\n(" + AnimifyService.getCurrentSound(myContext, configuration) + ")");
				    }
				});
			}
		}
	}
	
	private void updateCurrentPosition()
	{
		if(myContext != null)
		{
			if(configuration != null)
			{
				mHandler.post(new Runnable() 
				{
				    public void run() 
				    {
				    	final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
				    	
				    	// Uses the same default as the position dialog, so a new event shows
				    	// "Center" in both places.
				    	int currentPosition = prefs.getInt(AnimifyService.PREFS_POSITION + configuration, CENTER_ARRAY_POS);
						mPositionButton.setSingleLine(false);
						mPositionButton.setText(getString(R.string.configurepositiontext) + "\n(" + positionOptions[currentPosition] + ")");
				    }
				});
			}
		}
	}
	
	private void updateCurrentSize()
	{
		if(myContext != null)
		{
			if(configuration != null)
			{
				mHandler.post(new Runnable() 
				{
				    public void run() 
				    {
				    	final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
				    	
				    	prefs.getInt(AnimifyService.PREFS_SCALE + configuration, NORMAL_SCALE_POS);
						mScaleButton.setSingleLine(false);
						// The label shows "(Upgrade)" instead of any stored scale.
						mScaleButton.setText(getString(R.string.configuresizetext) + "\n(Upgrade)");
				    }
				});
			}
		}
	}
	
	private void updateCurrentSpeed()
	{
		if(myContext != null)
		{
			if(configuration != null)
			{
				mHandler.post(new Runnable() 
				{
				    public void run() 
				    {				    					    	
				    	final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
				    	
				    	prefs.getInt(AnimifyService.PREFS_SPEED + configuration, NORMAL_SPEED_POS);
						mSpeedButton.setSingleLine(false);
						// The label shows "(Upgrade)" instead of any stored speed.
						mSpeedButton.setText(getString(R.string.configurespeedtext) + "\n(Upgrade)");
				    }
				});
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-reads the settings after returning from another screen, for example so a sound chosen
		// in the sound picker appears on its button.
		updateCurrentSound();
		updateCurrentPosition();
		updateCurrentSize();
		updateCurrentSpeed();
	}
	
	private View.OnClickListener radio_listener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			RadioButton rb = (RadioButton) v;
			// find the clicked button
			for (int loop=0;loop<numberRadioButtons;loop++)
			{
				if (rb == radioButtons[loop])
				{
					// The locked check runs first, so a locked option never opens the chooser or
					// saves an index.
					if(effectIsDisabled(loop))
					{
						//show upgrade dialog
						AnimifyService.showUpgradeDialog(myContext);
					}
					else if(R.id.animfile == rb.getId())
					{
						// Asks for image content through a chooser; the picked file arrives in
						// onActivityResult under SELECT_ANIM_RESULT_CODE.
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, "Select Animated gif"), SELECT_ANIM_RESULT_CODE);
					}
					else
					{
						// For example, clicking child 2 stores 2 under CON_PREFS_ANIM_INDEX plus
						// the event key, and onCreate checks button 2 the next time.
						setAnimation(loop);
					}
				}
			}
		}
	};
	
	private boolean effectIsDisabled(final int buttonNumber)
	{
		// Only indices 0, 2, 8, 10, 16 and 19 return false; any other value, such as 3, falls to
		// default and is locked.
		boolean retVal = true;
		
		switch(buttonNumber)
		{
			case 0:
				retVal = false;
				break;
			case 2:
				retVal = false;
				break;
			case 8:
				retVal = false;
				break;
			case 10:
				retVal = false;
				break;
			case 16:
				retVal = false;
				break;
			case 19:
				retVal = false;
				break;
			default:
				retVal = true;
				break;
		}
		
		return retVal;
	}
	
	private void setAnimation(final int index)
	{
		final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// commit writes synchronously, so the value is saved before this method returns.
		edit.putInt(AnimifyService.CON_PREFS_ANIM_INDEX + configuration, index);
		edit.commit();
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri user_uri_image_file = null;
		
	    // See which child activity is calling us back.
	    switch (requestCode) 
	    {
	    	case SELECT_ANIM_RESULT_CODE:
	    		
	    		// data is read only on RESULT_OK; a cancelled chooser leaves the preferences
	    		// unchanged.
	    		if(resultCode == Activity.RESULT_OK)
    			{
	    			user_uri_image_file = data.getData();
	    			final SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
	    			SharedPreferences.Editor edit = prefs.edit();
	    			// Stores the URI as a string under a key for this event, before the animation
	    			// index is switched to the user-file index.
	    			edit.putString(AnimifyService.PREFS_USER_ANIM_URI_SELECTED + configuration, user_uri_image_file.toString());
	    			edit.commit();
	    			
	    			// Marks the user-chosen file as this event's animation.
	    			setAnimation(AnimifyService.USERFILESELECTEDINDEX);
    			}
	    		
	    		break;
	    			    		
	        default:
	        	
	        	break;
	     }
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    
	    // Releases the ad view along with the activity.
	    if(adview != null)
	    {
	    	adview.destroy();
	    }

		// Clearing these makes any pending or later update calls skip their work through their
		// null checks.
		myContext = null;
		
		mStatusText = null;
		mConfigureSoundButton = null;
		radioButtons = null;
		configuration = null;	
	}
}
