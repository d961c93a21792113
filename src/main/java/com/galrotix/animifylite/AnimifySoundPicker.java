/*
 * Lets the user pick a notification sound for one event, whose key comes from the launch intent,
 * and saves the choice in the shared preferences file under keys ending with that key. onCreate
 * reads the saved volume, override flag and sound index to set up the seek bar, toggle and radio
 * buttons. A radio click shows the upgrade dialog, opens an audio chooser, or saves the index and
 * plays a preview through setSound. The chooser result saves the picked URI and then records the
 * file index through setSound. The volume controls only show the upgrade dialog and never write
 * preferences.
 */
package com.galrotix.animifylite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AnimifySoundPicker extends Activity {

	private TextView mStatusText;
	private SeekBar mSeekBar;
	private ToggleButton mVolumeTogglebutton;
	private RadioButton[] radioButtons;
	private int numberRadioButtons;

	private Context myContext;
	private AdView adview;
	
	private String configuration;
	private String configurationDisplay;
	
	/**
	 * Request code checked in onActivityResult so that only the chooser's result is accepted.
	 */
	private static final int SELECT_SOUND_RESULT_CODE = 1;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		myContext = this;

		setContentView(R.layout.effectconfigure);
		
		// Get application preferences
		SharedPreferences mAppPrefs = getSharedPreferences(
				AnimifyService.CON_PREFS_FILE, Context.MODE_PRIVATE);

		// Get the event being configured
		configuration = getIntent().getExtras().getString(
				AnimifyContents.contentLaunchKey).toLowerCase();

		configurationDisplay = getIntent().getExtras().getString(
				AnimifyContents.contentDisplayKey);

		if (configurationDisplay == null) {
			// Falls back to the lowercased key with underscores as spaces, e.g. "battery_low" becomes
			// "battery low".
			configurationDisplay = configuration.replace("_", " ");
		}

		// Get volume references
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// Each preference key is a constant plus the lowercased event key, so every event keeps
		// its own volume, flag and sound. With no saved volume the stream maximum is used, so the
		// bar starts full.
		int volume = mAppPrefs.getInt(
				AnimifyService.CON_PREFS_VOLUME_KEY + configuration, maxVolume);

		mSeekBar = (SeekBar) findViewById(R.id.volumebar);
		mSeekBar.setMax(maxVolume);
		mSeekBar.setProgress(volume);

		mVolumeTogglebutton = (ToggleButton) findViewById(R.id.voloveridetoggle);

		mVolumeTogglebutton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The toggle is set back to off on every click, so it only shows the saved flag
				// and cannot change it.
				mVolumeTogglebutton.setChecked(false);
				AnimifyService.showUpgradeDialog(myContext);
				
			}
		});
		
		boolean volOverride = mAppPrefs.getBoolean(
				AnimifyService.CON_PREFS_VOLUME_ENABLED_KEY + configuration, false);

		mVolumeTogglebutton.setChecked(volOverride);

		// Setup UI listener
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiobuttons);

		// Assumes every child of the group is a RadioButton, since the cast below would fail on
		// any other view.
		this.numberRadioButtons = radioGroup.getChildCount();

		this.radioButtons = new RadioButton[numberRadioButtons];

		for (int i = 0; i < numberRadioButtons; i++) {
			this.radioButtons[i] = (RadioButton) radioGroup.getChildAt(i);
			this.radioButtons[i].setOnClickListener(radio_listener);
			
			// Buttons whose index is not allowed get a suffix, so the label of index 1 ends with "
			// - UPGRADE".
			if(effectIsDisabled(i)) {
				radioButtons[i].setText(radioButtons[i].getText() + " - UPGRADE");
			}
		}

		int currentSound = mAppPrefs.getInt(AnimifyService.CON_PREFS_SOUND_INDEX
				+ configuration, 0);

		// The saved index defaults to 0 and must be below the child count, or this array access
		// throws.
		radioButtons[currentSound].setChecked(true);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Releasing the bar only shows the dialog and the new position is not saved, so
				// the next launch shows the stored volume again.
				AnimifyService.showUpgradeDialog(myContext);

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		setProgressBarIndeterminateVisibility(true);

		// Show current configuration
		mStatusText = (TextView) findViewById(R.id.configuretextview);

		mStatusText.setText("Set the sound you would like to hear for a "
				.concat(configurationDisplay).concat(" event."));
		
		adview = (AdView) this.findViewById(R.id.adView3);
	    AdRequest adRequest = new AdRequest();
	    adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	    adview.loadAd(adRequest);

	}

	// Only a few sound entries are available in the lite version
	private boolean effectIsDisabled(int i) {
		
		boolean retVal = true;
		
		// Returns false only for indices 0, 2, 12, 25 and 36. Every other index, negatives
		// included, is disabled.
		switch(i) {
		
		  case 0:
		  case 2:
		  case 12:
		  case 25:
		  case 36:
			  retVal = false;
			  break;
			default:
				retVal = true;
		
		}

		return retVal;
	}

	private View.OnClickListener radio_listener = new View.OnClickListener() {
		public void onClick(View v) {

			RadioButton rb = ((RadioButton) v);

			// The view carries no position, so the index is found by comparing the clicked button
			// with each array element.
			for (int i = 0; i < numberRadioButtons; i++) {

				if (rb == radioButtons[i]) {

					if(effectIsDisabled(i)) {
						AnimifyService.showUpgradeDialog(myContext);
					} else {
					
						// The button with id file opens a chooser for any audio type and saves
						// nothing here. Its index is stored in onActivityResult once a sound is
						// picked.
						if(R.id.file == rb.getId()) {
						
							Intent intent = new Intent(); 
						    intent.setType("audio/*"); 
						    intent.setAction(Intent.ACTION_GET_CONTENT); 
						    startActivityForResult(Intent.createChooser(intent, "Select Sound"), SELECT_SOUND_RESULT_CODE); 
							
						} else {
							
							setSound(i);
						}
					}
				}
			}
		}
	};

	private void setSound(int i) {

		SharedPreferences mAppPrefs = getSharedPreferences(
				AnimifyService.CON_PREFS_FILE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mAppPrefs.edit();

		editor.putInt(AnimifyService.CON_PREFS_SOUND_INDEX
				+ this.configuration, i);
		// commit writes synchronously, so the index is stored before the preview call below.
		editor.commit();
		
		AnimifyService.playSound(myContext, configuration, true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
 
	    // A cancelled chooser or any other request code returns without changing the stored sound.
	    if (resultCode != Activity.RESULT_OK) return;
	    if (requestCode != SELECT_SOUND_RESULT_CODE) return;
	    
	    Uri selectedSoundUri = data.getData();

	    SharedPreferences mAppPrefs = getSharedPreferences(
				AnimifyService.CON_PREFS_FILE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = mAppPrefs.edit();
		
		editor.putString(AnimifyService.PREFS_USER_SOUND_URI_SELECTED + this.configuration, selectedSoundUri.toString());
		editor.commit();
		
	    // A sound picked from a file is always recorded as the file index. The URI is committed before
	    // this call, so it is already saved when the preview plays.
	    this.setSound(AnimifyService.USERFILESELECTEDINDEX);

		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The ad view is destroyed before the view and context references are cleared.
		if(adview != null) {
			adview.destroy();
		}
		
		myContext = null;
		mStatusText = null;
		mSeekBar = null;
		mVolumeTogglebutton = null;
		radioButtons = null;
		configuration = null;
	}	


}
