/*
 * Runs a background service that, once a license check passes, listens for system broadcasts and
 * turns each one into a configuration name. Those broadcasts cover screen, power, battery,
 * headset, configuration, storage, package and SMS events. Each name is used as a suffix for
 * preference keys. playAnimation reads the stored animation index and either launches a popup
 * activity built by getAnimationIntent or falls back to playSound. playSound picks a raw resource
 * or a user URI through getCurrentSound and can override the music-stream volume while the sound
 * plays. All choices live in one private SharedPreferences file whose master enabled flag gates
 * playback unless a caller forces it, and synchronize and setEnabled stop or restart the service
 * so it follows that flag.
 */
package com.galrotix.animifylite;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

import com.android.vending.licensing.LicenseCheckerCallback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service with no binding; the only state kept between broadcasts is the configuration
 * snapshot fields and the license checker, all touched by lifecycle callbacks and the receiver on
 * the main thread.
 */
public class AnimifyService extends Service
{

    /**
     * Title and text of the foreground notification set up in allow().
     */
    private static final String NOTIFICATION_ACTIVE = "Animify Lite Enabled";
    
    /**
     * Ticker text passed to the Notification constructor.
     */
    private static final String NOTIFICATION_NAME = "Animify Lite";

    /**
     * Action string of the incoming-SMS broadcast, written as a literal and added to the first
     * filter; the receiver matches on it to parse the message PDUs.
     */
    private static final String SMS_RECEIVED_INTENT = "android.provider.Telephony.SMS_RECEIVED";
    
    /**
     * Name of the single private preferences file that every static helper here opens with
     * MODE_PRIVATE.
     */
    public static final String CON_PREFS_FILE = "com.galrotix.animifylite.prefs";

    /**
     * Master switch, read with default false, so nothing plays until setEnabled(true) writes it
     * unless a caller passes force.
     */
    public static final String CON_PREFS_ENABLED = "com.galrotix.animifylite.enabled";
    
    /**
     * Prefixes ending in a dot take a configuration name appended by concat; for example, this
     * prefix plus the lowercased AnimifyContents.SCREENOFF gives the screen-off animation index
     * key.
     */
    public static final String CON_PREFS_ANIM_INDEX = "com.galrotix.animifylite.anim.index.";

    /**
     * Per-configuration sound index prefix; getCurrentSound(String, SharedPreferences) turns the
     * stored int into a resource id or a marker value.
     */
    public static final String CON_PREFS_SOUND_INDEX = "com.galrotix.animifylite.sound.index.";

    /**
     * Per-configuration stream volume; a missing value defaults to the music stream maximum in
     * playSound.
     */
    public static final String CON_PREFS_VOLUME_KEY = "com.galrotix.animifylite.volume.";

    /**
     * Per-configuration flag that makes playSound set the music stream to the stored volume and
     * restore the previous level afterwards.
     */
    public static final String CON_PREFS_VOLUME_ENABLED_KEY = "com.galrotix.animifylite.volume.enabled.";

    /**
     * Read with default true, so the foreground notification appears unless this setting is turned
     * off.
     */
    public static final String CON_VISIBLE_NOTIFICATION_ENABLED = "com.galrotix.animifylite.visible.notify.enabled";
    
    public static final int ANDROIDANIMSELECTEDINDEX = 2;
    
    public static final int ANDROIDANIMREVERSESELECTEDINDEX = 3;
    
    /**
     * Extra key whose value "true" in the start intent makes onStartCommand play the boot sound;
     * synchronize sets it when booting is requested.
     */
    public static final String BOOTING = "com.galrotix.animifylite.booting";

    /**
     * Stored index meaning the user picked a file, either an animation URI under
     * PREFS_USER_ANIM_URI_SELECTED or a sound URI under PREFS_USER_SOUND_URI_SELECTED.
     */
    public static final int USERFILESELECTEDINDEX = 1;

    /**
     * Returned by getCurrentSound when no sound is chosen; it is negative, so it cannot match a
     * resource id, which is always positive.
     */
    public static final int NOTHINGSELECTED = -1;

    /**
     * Returned by getCurrentSound for a user sound file; it differs from NOTHINGSELECTED so
     * callers can tell both cases apart from a resource id.
     */
    public static final int USERFILESELECTED = -2;

    /**
     * Extra key for the user animation URI string that is put into the popup intent.
     */
    public static final String contentUriKey = "com.galrotix.animifylite.contenturikey";

    /**
     * Extra key for built-in content: a single drawable id for AnimifyGifPopup, or an int array of
     * frame ids for AnimifyPopup in case 6.
     */
    public static final String contentResourceKey = "com.galrotix.animifylite.contentresourcekey";

    public static final String PREFS_USER_ANIM_URI_SELECTED = "com.galrotix.animifylite.anim.user.uri.";

    public static final String PREFS_USER_SOUND_URI_SELECTED = "com.galrotix.animifylite.sound.user.uri.";

    /**
     * Per-configuration slider position for size; getAnimationScale turns it into a scale factor.
     */
    public static final String PREFS_SCALE = "com.galrotix.animifylite.anim.scale.";

    /**
     * Per-configuration slider position for speed; getAnimationSpeed turns it into a speed factor.
     */
    public static final String PREFS_SPEED = "com.galrotix.animifylite.anim.speed.";

    public static final String PREFS_POSITION = "com.galrotix.animifylite.anim.position.";

    /**
     * Per-configuration flag that reverses the frame order of the six-frame animation in
     * getAnimationIntent.
     */
    public static final String PREFS_REVERSE = "com.galrotix.animifylite.anim.reverse.";

    /**
     * Reference to this service, used by the inner license callback to register receivers, go
     * foreground and stop the service.
     */
    Service myContext;

    /**
     * Snapshots of Configuration fields taken in onCreate; on each change the receiver compares
     * the live value with its snapshot and updates the snapshot, so each change plays only once.
     */
    private int hardKeyboardHidden;

    private int orientation;

    /**
     * Holds only the bits under SCREENLAYOUT_LONG_MASK, the same masked value the receiver
     * compares against.
     */
    private int screenLayoutLong;

    /**
     * Holds only the bits under SCREENLAYOUT_SIZE_MASK, matching the receiver's masked comparison.
     */
    private int screenLayoutSize;
    
    private int keyboard;
    
    /**
     * License checker created in onCreate; it is released and cleared after a passing check or on
     * destroy, and the null checks keep it from being released twice.
     */
    private AnimifyDefender mDefender;

    /**
     * Callback handed to the checker; its allow() does the real setup of the service.
     */
    LicenseCheckerCallback mLicenseCheckerCallback;

	/**
	 * Compared with the size bits of screenLayout as the extra-large size; kept here as a plain
	 * int beside the Configuration constants the receiver uses.
	 */
	public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate()
    {

        // Stored before the license check starts so the callback can reach the service through it.
        myContext = this;

        // Taken before any broadcast arrives, so the first configuration change is measured
        // against the state at start.
        hardKeyboardHidden = this.getResources().getConfiguration().hardKeyboardHidden;

        orientation = this.getResources().getConfiguration().orientation;

        // Masked the same way as in the receiver, so comparisons see only the long-screen bits.
        screenLayoutLong = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;

        screenLayoutSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        keyboard = this.getResources().getConfiguration().keyboard;
        
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		
		// Receivers and the notification are not set up here; they wait until the checker calls
		// allow(), and a denial stops the service instead.
		mDefender = new AnimifyDefender(this, mLicenseCheckerCallback);
        
        // Starts the check; its result arrives later through mLicenseCheckerCallback.
        mDefender.checkAccess();
    }

	/**
	 * Receives the license result: allow() turns the service on, and the other two outcomes stop
	 * it.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback 
	{

		public void allow() 
		{

	        // Holds the actions that carry no data URI; the same receiver object is registered
	        // with both filters, so every event ends up in one onReceive.
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
	        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
	        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
	        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
	        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
	        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
	        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
	        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
	        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
	        intentFilter.addAction(Intent.ACTION_GTALK_SERVICE_CONNECTED);
	        intentFilter.addAction(Intent.ACTION_GTALK_SERVICE_DISCONNECTED);
	        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	        intentFilter.addAction(Intent.ACTION_CAMERA_BUTTON);
	        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
	        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
	        intentFilter.addAction(Intent.ACTION_DOCK_EVENT);
	        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
	        intentFilter.addAction(Intent.ACTION_UMS_CONNECTED);
	        intentFilter.addAction(Intent.ACTION_UMS_DISCONNECTED);
	        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
	        intentFilter.addAction(SMS_RECEIVED_INTENT);

	        // Events start flowing from here; before this call no animation or sound is played.
	        myContext.registerReceiver(mBroadcastReceiver, intentFilter);

	        // The system sends the media and package broadcasts with a file or package URI, which
	        // only a filter with those data schemes matches; the filter above matches no URI.
	        IntentFilter dataFilter = new IntentFilter();
	        dataFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	        dataFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
	        dataFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
	        dataFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
	        dataFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
	        dataFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
	        dataFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	        dataFilter.addDataScheme("file");
	        dataFilter.addDataScheme("package");
	        myContext.registerReceiver(mBroadcastReceiver, dataFilter);

            SharedPreferences settings = getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
            
            // When on, the service runs in the foreground with a notification that opens
            // AnimifyContents; when off, it stays a plain started service.
            if (settings.getBoolean(CON_VISIBLE_NOTIFICATION_ENABLED, true))
            {
	            Notification notification = new Notification(R.drawable.iconsmall, NOTIFICATION_NAME, System.currentTimeMillis());
	
	            
	            Intent notificationIntent = new Intent(myContext, AnimifyContents.class);
	            // Request code 0 and no flags; tapping the notification launches AnimifyContents.
	            PendingIntent pendingIntent = PendingIntent.getActivity(myContext, 0, notificationIntent, 0);
	            
	            notification.setLatestEventInfo(myContext, NOTIFICATION_ACTIVE, NOTIFICATION_ACTIVE, pendingIntent);
	            
	            // Id 1 identifies this notification while the service is in the foreground.
	            myContext.startForeground(1, notification);
            }
            
            // The checker is not needed after a pass, so it is released here and cleared, and
            // onDestroy then skips it.
            if (mDefender != null)
            {
	            mDefender.finalize();
	            mDefender = null;
            }
		}

		
		public void dontAllow() 
		{
			// Stopping here ends the service before any receiver or notification has been set up.
			myContext.stopService(new Intent(myContext, AnimifyService.class));
		}

	
		public void applicationError(ApplicationErrorCode errorCode) 
		{
			// An error from the checker is treated like a denial, and the service stops itself.
			myContext.stopService(new Intent(myContext, AnimifyService.class));
		}
	}
    

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Releases the checker only if a passing check has not already done so.
        if (mDefender != null)
        {
            mDefender.finalize();
            mDefender = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startid)
    {
        // Only forwards to the base class; start handling lives in onStartCommand.
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// The base result is ignored, and the return value below decides restart behavior.
    	super.onStartCommand(intent, flags, startId);
        
        Bundle bundle = null;
        
        // A sticky restart after the process is killed delivers a null intent, so each step checks
        // for null before reading extras.
        if (intent != null)
            bundle = intent.getExtras();
        
        String booting = null;
        
        if (bundle != null)
            booting = bundle.getString(BOOTING);
        
        if (booting != null)
        {
            // Only the exact string "true" plays the sound, which is the value synchronize writes
            // when booting.
            if (booting.equals("true"))
                playSound(myContext, AnimifyContents.BOOTING.toLowerCase());
        }
        
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the license check again.
        return START_STICKY;
    }

    
	/**
	 * Shows a dialog offering the paid version; the context must be able to host a window, such as
	 * an Activity.
	 */
	public static void showUpgradeDialog(final Context context)
	{
		new AlertDialog.Builder(context).setIcon(R.drawable.iconsmall).setTitle("Upgrade?").setMessage("This feature is not supported in the free version.  " +
			    "Would you like to go to the market to upgrade?\n" +
				" Paid version supports: \n" +
				"   No ads\n" +
			    "   Use your own animated gifs\n" +
			    "   Use your own sound files\n" +
				"   More Notifications\n" +
				"   More included Animations\n" +
				"   More included Sounds\n" +
				"   Play Animation in Reverse\n" +
				"   Resize Animation\n" +
				"   Change Animation Speed\n" +
				"   Change Animation Size\n" +
				"   Override system volume"
			).setPositiveButton("Upgrade", new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
					// Opens the store listing through ACTION_VIEW, handled by whichever app
					// resolves the URI.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.galrotix.animify"));
					context.startActivity(marketIntent);   
			    }
			}).setNegativeButton("Cancel", null).show();
	
		return;		
	}

    /**
     * Plays the sound chosen for a configuration when the master switch is on or force is true,
     * optionally overriding the music-stream volume for the length of the sound.
     */
    public static void playSound(Context context, String configuration, boolean force)
    {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        SharedPreferences settings = context.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
        
        // The music stream maximum is used as the default override level, so an override with no
        // stored level plays at full volume.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        int configVolume = settings.getInt(CON_PREFS_VOLUME_KEY.concat(configuration), maxVolume);
        
        // Level before any override, kept final so the timer task can restore it.
        final int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        boolean volumeOverrideEnabled = settings.getBoolean(CON_PREFS_VOLUME_ENABLED_KEY.concat(configuration), false);
        
        MediaPlayer mMediaPlayer = null;
        
        // The volume is changed only inside this branch, so a disabled, unforced call leaves audio
        // untouched.
        if (force || settings.getBoolean(CON_PREFS_ENABLED, false))
        {
            if (volumeOverrideEnabled)
            {
                // Set before the player is created and started so the sound begins at the override
                // level; flag 0 shows no volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, configVolume, 0);
            }
            
            if (configuration != null)
            {
                // Returns a raw resource id, USERFILESELECTED or NOTHINGSELECTED; for example, a
                // stored index of 9 gives R.raw.swr2a, and a stored 0 gives NOTHINGSELECTED, so no
                // player is made.
                int current = getCurrentSound(CON_PREFS_SOUND_INDEX.concat(configuration), settings);
                
                if (current == USERFILESELECTED)
                {
                    String uriString = settings.getString(PREFS_USER_SOUND_URI_SELECTED.concat(configuration), "");
                    
                    // An empty stored URI means there is no file to play, and the player stays
                    // null.
                    if (uriString.length() > 0)
                    {
                        Uri uri = Uri.parse(uriString);
                        
                        // MediaPlayer.create returns null when it cannot prepare the source, and
                        // the null check below handles that.
                        mMediaPlayer = MediaPlayer.create(context, uri);
                    }
                }
                else if (current != NOTHINGSELECTED)
                {
                    // In this branch, current is a raw resource id.
                    mMediaPlayer = MediaPlayer.create(context, current);
                }
                else
                {
                    mMediaPlayer = null;
                }
            }
            
            if (mMediaPlayer != null)
            {
                // The player frees itself once the sound has finished
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer mp)
                    {
                        mp.release();
                    }
                });
                mMediaPlayer.start();
            }
            
            // The restore is scheduled whether or not a sound played: after the sound's duration
            // in milliseconds, or at once when there is no player.
            if (volumeOverrideEnabled)
            {
                // Restore the previous volume once the sound has finished
                final Timer timer = new Timer();
                
                // A local class, so it can reach the final audioManager, systemVolume and timer.
                class UpdateTimeTask extends TimerTask
                {
                    public void run()
                    {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemVolume, 0);
                        
                        // Cancelling the timer after its single run ends the timer's background
                        // thread.
                        timer.cancel();
                    }
                }
                
                // For a 2500 ms sound the old level returns 2.5 seconds after start; with no
                // player the delay is 0.
                timer.schedule(new UpdateTimeTask(), (mMediaPlayer != null) ? mMediaPlayer.getDuration() : 0);
            }
        }
    }

    public static void playSound(Context context, String configuration)
    {
        // Unforced form that plays only when the master switch is on.
        playSound(context, configuration, false);
    }

    /**
     * Launches the animation popup for a configuration, or plays only its sound when
     * getAnimationIntent returns null for the stored index.
     */
    public static void playAnimation(Context context, String configuration, boolean force)
    {
        SharedPreferences settings = context.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
        
        if (force || settings.getBoolean(CON_PREFS_ENABLED, false))
        {
            // The intent already carries its extras and task flags, so it can be started from the
            // service or receiver context.
            Intent animationIntent = getAnimationIntent(configuration, context);
            
            if (animationIntent != null)
            {
                context.startActivity(animationIntent);
            }
            else
            {
                // force is passed on, so a forced call still makes a sound when no animation is
                // set.
                playSound(context, configuration, force);
            }
        }
    }

    public static void playAnimation(Context context, String configuration)
    {
        playAnimation(context, configuration, false);
    }
    
    // Maps system broadcasts to configuration keys and plays the configured animation or sound
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
	    // Dispatches on the action string; each branch lowercases an AnimifyContents name and
	    // passes it to playAnimation, which uses it as the preference key suffix.
	    @Override
	    public void onReceive(Context context, Intent myIntent)
	    {	        
	        if (myIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
	        {
	            // Each block below compares one field with its snapshot, updates the snapshot and
	            // plays that change, so one broadcast can trigger several animations.
	            Configuration config = getResources().getConfiguration();
	            
	            String filename = null;
	            
	            if (config.orientation != orientation)
	            {
	                // Every orientation change plays the same configuration name, whichever way
	                // the device turned.
	                filename = AnimifyContents.ORIENTATIONCHANGE.toLowerCase();
	                orientation = config.orientation;
	                playAnimation(context, filename);
	            }

	            if (config.hardKeyboardHidden != hardKeyboardHidden)
	            {
	                hardKeyboardHidden = config.hardKeyboardHidden;
	                
	                // HARDKEYBOARDHIDDEN_YES maps to the hidden name, and HARDKEYBOARDHIDDEN_NO
	                // maps to the shown name.
	                if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
	                {
	                    filename = AnimifyContents.KEYBOARDHIDDEN.toLowerCase();
	                }
	                else if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
	                {
	                    filename = AnimifyContents.KEYBOARDSHOWN.toLowerCase();
	                }

	                playAnimation(context, filename);
	            }

	            if (config.keyboard != keyboard)
	            {
	                keyboard = config.keyboard;
	                
	                // Only KEYBOARD_QWERTY counts as attached; every other keyboard type plays the
	                // detached name.
	                if (keyboard == Configuration.KEYBOARD_QWERTY)
	                {
	                    filename = AnimifyContents.KEYBOARDATTACHED.toLowerCase();
	                }
	                else
	                {
	                    filename = AnimifyContents.KEYBOARDDETTACHED.toLowerCase();
	                }

	                playAnimation(context, filename);
	            }

	            // screenLayout packs several fields, so the long bits are masked off before
	            // comparing; the next block does the same with the size bits.
	            if ((config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) != screenLayoutLong)
	            {
	                screenLayoutLong = config.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;

		            if (screenLayoutLong == Configuration.SCREENLAYOUT_LONG_YES)
		            {
		                filename = AnimifyContents.SCREENLAYOUT_LONG.toLowerCase();
		            }
		            else if (screenLayoutLong == Configuration.SCREENLAYOUT_LONG_NO)
		            {
		                filename = AnimifyContents.SCREENLAYOUT_NOT_LONG.toLowerCase();
		            }
		            else if (screenLayoutLong == Configuration.SCREENLAYOUT_LONG_UNDEFINED)
		            {
		                filename = AnimifyContents.SCREENLAYOUT_LENGTH_UNKNOWN.toLowerCase();
		            }
	                
	                if (filename != null)
		                playAnimation(context, filename);
	            }

	            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != screenLayoutSize)
	            {
	                screenLayoutSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	                
	                // Checks the local extra-large value first, then the Configuration sizes from
	                // large down to undefined.
	                if (screenLayoutSize == SCREENLAYOUT_SIZE_XLARGE)
	                {
	                    filename = AnimifyContents.SCREENLAYOUT_XLARGE.toLowerCase();
	                }
	                else if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
	                {
	                    filename = AnimifyContents.SCREENLAYOUT_LARGE.toLowerCase();
	                }
	                else if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	                {
	                    filename = AnimifyContents.SCREENLAYOUT_NORMAL.toLowerCase();
	                }
	                else if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
	                {
	                    filename = AnimifyContents.SCREENLAYOUT_SMALL.toLowerCase();
	                }
	                else if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
	                {
	                    filename = AnimifyContents.SCREENLAYOUT_SIZE_UNKNOWN.toLowerCase();
	                }

	                if (filename != null)
		                playAnimation(context, filename);
	            }

	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_SCREEN_OFF))
	        {
	            String filename = AnimifyContents.SCREENOFF.toLowerCase();

	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_SCREEN_ON))
	        {
	            String filename = AnimifyContents.SCREENON.toLowerCase();

	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_BATTERY_LOW))
	        {
	            String filename = AnimifyContents.BATTERY_LOW.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_BATTERY_OKAY))
	        {
	            String filename = AnimifyContents.BATTERY_OKAY.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
	        {
	            String filename;
	            
	            // The plug state comes as an int extra named "state"; 0 means unplugged, and
	            // getInt also returns 0 when the key is absent, so a missing value plays the
	            // unplug name.
	            Bundle bundle = myIntent.getExtras();
	            
                int state = 0;
	            
	            if (bundle != null)
	            {
	                state = bundle.getInt("state");
	            }
	            
	            if (state == 0)
	            {
	                filename = AnimifyContents.HEADSET_UNPLUG.toLowerCase();
	            }
	            else
	            {
	                filename = AnimifyContents.HEADSET_PLUG.toLowerCase();
	            }
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
	        {
	            String filename = AnimifyContents.POWER_CONNECTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
	        {
	            String filename = AnimifyContents.POWER_DISCONNECTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_SHUTDOWN))
	        {
	            String filename = AnimifyContents.SHUTDOWN.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_MEDIA_EJECT))
	        {
	            String filename = AnimifyContents.MEDIA_EJECT.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
	        {
	            String filename = AnimifyContents.MEDIA_MOUNTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_MEDIA_REMOVED))
	        {
	            String filename = AnimifyContents.MEDIA_REMOVED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_GTALK_SERVICE_CONNECTED))
	        {
	            String filename = AnimifyContents.GTALK_SERVICE_CONNECTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_GTALK_SERVICE_DISCONNECTED))
	        {
	            String filename = AnimifyContents.GTALK_SERVICE_DISCONNECTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED))
	        {
	            String filename;
	            
	            // The "state" boolean is true when airplane mode turned on; when the bundle or key
	            // is missing it stays false, which plays the off name.
	            Bundle bundle = myIntent.getExtras();
	            
                boolean state = false;
	            
	            if (bundle != null)
	            {
	                state = bundle.getBoolean("state");
	            }
	            
	            if (state)
	            {
	                filename = AnimifyContents.AIRPLANE_MODE_CHANGED.toLowerCase();
	            }
	            else
	            {
	                filename = AnimifyContents.AIRPLANE_MODE_CHANGED_OFF.toLowerCase();
	            }
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_CAMERA_BUTTON))
	        {
	            String filename = AnimifyContents.CAMERA_BUTTON.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW))
	        {
	            String filename = AnimifyContents.DEVICE_STORAGE_LOW.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_OK))
	        {
	            String filename = AnimifyContents.DEVICE_STORAGE_OK.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_DOCK_EVENT))
	        {
	            String filename = AnimifyContents.DOCK_EVENT.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
	        {
	            String filename = AnimifyContents.MEDIA_BUTTON.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
	        {
	            String filename = AnimifyContents.PACKAGE_ADDED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
	        {
	            String filename = AnimifyContents.PACKAGE_REPLACED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL))
	        {
	            String filename = AnimifyContents.PACKAGE_INSTALL.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
	        {
	            String filename = AnimifyContents.PACKAGE_REMOVED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_UMS_CONNECTED))
	        {
	            String filename = AnimifyContents.UMS_CONNECTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_UMS_DISCONNECTED))
	        {
	            String filename = AnimifyContents.UMS_DISCONNECTED.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(Intent.ACTION_USER_PRESENT))
	        {
	            String filename = AnimifyContents.USER_PRESENT.toLowerCase();
	            
	            playAnimation(context, filename);
	        }
	        else if (myIntent.getAction().equals(SMS_RECEIVED_INTENT))
	        {
	            Bundle bundle = myIntent.getExtras();
	            // The PDUs arrive as an Object array of byte arrays, and one SMS can span several
	            // of them.
	            Object[] pdus = (Object[]) bundle.get("pdus");
	            // Sized to the PDU count, but filled only up to the first matched contact.
	            SmsMessage[] msgs = new SmsMessage[pdus.length];
	            
	            boolean foundSpecificContact = false;
	            
	            // Stops at the first sender whose contact has its own sound or animation, so at
	            // most one contact-specific animation plays per broadcast.
	            for (int i = 0; i < msgs.length && !foundSpecificContact; i++)
	            {
	                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
	                String incomingNumber = msgs[i].getOriginatingAddress();

	                // Looks up the sender in contacts by phone number; the number is URI-encoded
	                // so characters such as + survive in the path.
	                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	                        Uri.encode(incomingNumber));
	                Cursor c =  
	                    AnimifyService.this.getContentResolver().query(
	                          uri, 
	                          null,
	                          null, 
	                          null, 
	                          null);


	                if (c.moveToFirst())
	                {
	                    // Builds a per-contact name from SMS_RECEIVED_SPECIFIC, a dot and the
	                    // contact's lookup key, lowercased like every other name.
	                    String filename = (AnimifyContents.SMS_RECEIVED_SPECIFIC + "." + c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY))).toLowerCase();

                        SharedPreferences settings= context.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);

                        // A contact counts as configured only if a sound is chosen or its
                        // animation index is non-zero; index 0, the default popup, counts as unset
                        // here, so such contacts fall through to the general SMS name.
                        if ((getCurrentSound(CON_PREFS_SOUND_INDEX.concat(filename),settings) != NOTHINGSELECTED) || (settings.getInt(CON_PREFS_ANIM_INDEX.concat(filename), 0) != 0))
                        {
                            playAnimation(context, filename);
                        foundSpecificContact = true;
                        }
	                }

	                // Closed on every pass, so each cursor is released before the next lookup.
	                c.close();
	            }
	            
	            // With no matched, configured contact, the general SMS name plays once.
	            if (!foundSpecificContact)
	            {
	                String filename = AnimifyContents.SMS_RECEIVED.toLowerCase();
	                playAnimation(context, filename);
	            }
	        }
	    }
	};

    /**
     * Stops the service unconditionally, then starts it again only if the master switch is on, and
     * returns that flag; stopping first forces a fresh onCreate, license check and receiver
     * registration.
     */
    public static boolean synchronize(Context myContext, boolean booting)
    {
        SharedPreferences settings = myContext.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
        
        boolean ret = settings.getBoolean(CON_PREFS_ENABLED, false);
        
        myContext.stopService(new Intent(myContext, AnimifyService.class));

        if (ret)
        {
            Intent intent = new Intent(myContext, AnimifyService.class);
            
            // On boot the start intent carries BOOTING set to "true", so onStartCommand plays the
            // boot sound.
            if (booting)
            {
                Bundle bundle = new Bundle();
                
                bundle.putString(BOOTING, "true");
                
                intent.putExtras(bundle);
            }

            myContext.startService(intent);
        }
            
        return ret;
    }

    /**
     * Writes the master switch and applies it at once by restarting or stopping the service.
     */
    public static void setEnabled(Context myContext, boolean enabled)
    {        
        SharedPreferences settings = myContext.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
        
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(CON_PREFS_ENABLED, enabled);
        
        // commit writes synchronously, so synchronize reads the new value on the next line.
        editor.commit();
        
        synchronize(myContext, false);
    }

    /**
     * Builds the popup intent for a configuration from its stored animation index; any index
     * outside 0 to 21 returns null, which makes playAnimation fall back to the sound.
     */
    public static Intent getAnimationIntent(String configuration, Context myContext)
    {
        Intent myIntent = null;
        
        SharedPreferences settings = myContext.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
        
        // A missing index defaults to 0, which gives the plain AnimifyGifPopup with no content
        // extra.
        int index = settings.getInt(CON_PREFS_ANIM_INDEX.concat(configuration), 0);
        
        Bundle bundle = new Bundle();
        
        switch (index)
        {
            case 0:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                break;
            }
            case USERFILESELECTEDINDEX:
            {
                // The stored URI string is passed as it is, and it is empty when none was saved.
                String uriString = settings.getString(PREFS_USER_ANIM_URI_SELECTED.concat(configuration), "");

                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putString(contentUriKey, uriString);
                
                break;
            }
            case 2:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.devastator);
                
                break;
            }
            case 3:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.bumblebee);
                
                break;
            }
            case 4:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.optimus);
                
                break;
            }
            case 5:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.wheeljack);
                
                break;
            }
            case 6:
            {
                // The only case that uses AnimifyPopup, which gets six frame ids instead of a
                // single GIF resource.
                myIntent = new Intent(myContext, AnimifyPopup.class);

                boolean reverse = settings.getBoolean(PREFS_REVERSE.concat(configuration), false);
                
                int resources[] = new int[6];
                
                // With reverse true, botanim7 sits at index 0 down to botanim2 at index 5; with
                // reverse false, botanim2 sits at 0 up to botanim7 at 5.
                if (reverse)
                {
                    resources[0] = R.drawable.botanim7;
                    resources[1] = R.drawable.botanim6;
                    resources[2] = R.drawable.botanim5;
                    resources[3] = R.drawable.botanim4;
                    resources[4] = R.drawable.botanim3;
                    resources[5] = R.drawable.botanim2;
                }
                else
                {
                    resources[5] = R.drawable.botanim7;
                    resources[4] = R.drawable.botanim6;
                    resources[3] = R.drawable.botanim5;
                    resources[2] = R.drawable.botanim4;
                    resources[1] = R.drawable.botanim3;
                    resources[0] = R.drawable.botanim2;
                }
                
                bundle.putIntArray(contentResourceKey, resources);
                
                break;
            }
            case 7:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.blackout);
                
                break;
            }
            case 8:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.movietransform);
                
                break;
            }
            case 9: 
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.movieravage);
                
                break;
            }
            case 10:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.bwing);
                
                break;
            }
            case 11:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.boba);
                
                break;
            }
            case 12:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.r2dance);
                
                break;
            }
            case 13:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.r2d2);
                
                break;
            }
            case 14:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);
                
                bundle.putInt(contentResourceKey, R.drawable.swsaber);
                
                break;
            }
            case 15:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.swlukesaber);
                
                break;
            }
            case 16:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.beamup);
                
                break;
            }
            case 17:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.enterprise);
                
                break;
            }
            case 18:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.starfleetlogo);
                
                break;
            }
            case 19:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.hermione);
                
                break;
            }
            case 20:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.harrypotter);
                
                break;
            }
            case 21:
            {
                myIntent = new Intent(myContext, AnimifyGifPopup.class);

                bundle.putInt(contentResourceKey, R.drawable.harrypotterlogo);
                
                break;
            }
        }

        if (myIntent != null)
        {
            // Every built intent carries the configuration under AnimifyContents.contentLaunchKey,
            // so the popup can tell which event launched it.
            bundle.putString(AnimifyContents.contentLaunchKey, configuration);

            myIntent.putExtras(bundle);

            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service or receiver
            // context, and with MULTIPLE_TASK each call starts a new task instead of bringing an
            // existing one forward.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        
        return myIntent;
    }

    /**
     * Returns a display name for the sound chosen for a configuration. It is "none", the user URI
     * string, or the string the resources give for the raw id, each trimmed after the last slash.
     */
    public static String getCurrentSound(Context myContext, String configuration)
    {
        String filename;
        
        SharedPreferences settings = myContext.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);
        
        int current = getCurrentSound(CON_PREFS_SOUND_INDEX.concat(configuration), settings);
        
        if (current == NOTHINGSELECTED)
        {
            filename = "none";
        }
        else if (current == USERFILESELECTED)
        {
            // A missing URI reads as empty, and the slash check below returns it unchanged.
            filename = settings.getString(PREFS_USER_SOUND_URI_SELECTED.concat(configuration), "");
        }
        else 
        {
            filename = myContext.getResources().getString(current);
        }

        // Keeps only the text after the last slash; for example, "a/b/tone.mp3" becomes
        // "tone.mp3", and a name with no slash is returned whole.
        if (filename.contains("/"))
            filename = filename.substring(filename.lastIndexOf("/") + 1);
        
        return filename;
    }

    // Maps the stored sound index to a raw resource, or to USERFILESELECTED / NOTHINGSELECTED
    public static int getCurrentSound(String configuration, SharedPreferences settings)
    {
        // Here configuration is the full preference key, already prefixed by the caller; a missing
        // key reads as 0.
        int index = settings.getInt(configuration, 0);
        
		// Checks 9 to 39 first, then 8 down to 2, then the user-file index 1; anything else,
		// including 0, negatives and values above 39, gives NOTHINGSELECTED. For example, 22 gives
		// R.raw.tos_computer03, and 1 gives USERFILESELECTED, which is -2.
		return 
		    (index == 9) 
		        ? R.raw.swr2a 
		        : ((index == 10) 
		            ? R.raw.swr2b
		            : ((index == 11)
			            ? R.raw.swr2c
			            : ((index == 12) 
			                ? R.raw.swlazer 
			                : ((index == 13) 
			                    ? R.raw.swsaberdown
			                    : ((index == 14)
				                    ? R.raw.swsaberup
					                : ((index == 15) 
					                    ? R.raw.swyodatry
					                    : ((index == 16) 
					                        ? R.raw.sw_boba_as_you_wish
						                    : ((index == 17)
							                    ? R.raw.sw_vader_bidding
							                    : ((index == 18) 
							                        ? R.raw.sw_vader_father
							                        : ((index == 19) 
							                            ? R.raw.chewy1
							                            : ((index == 20) 
							                                ? R.raw.chewy2
							                                : ((index == 21) 
							                                    ? R.raw.tos_computer04
							                                    : ((index == 22) 
							                                        ? R.raw.tos_computer03
							                                        : ((index == 23) 
							                                            ? R.raw.tos_computer_working
							                                            : ((index == 24) 
							                                                ? R.raw.tos_turboliftdoor
							                                                : ((index == 25) 
							                                                    ? R.raw.tos_transporterpad_01
							                                                    : ((index == 26) 
							                                                        ? R.raw.tos_redalert
							                                                        : ((index == 27) 
							                                                            ? R.raw.tos_spockillogical
							                                                            : ((index == 28) 
							                                                                ? R.raw.tos_spock_fascinating
							                                                                : ((index == 29) 
							                                                                    ? R.raw.tos_kirkcaptainslogsupplemental
							                                                                    : ((index == 30) 
							                                                                        ? R.raw.tng_doorbell
							                                                                        : ((index == 31) 
							                                                                            ? R.raw.tng_picard_makeitso
							                                                                            : ((index == 32) 
							                                                                                ? R.raw.tng_picard_engage
							                                                                                : ((index == 33) 
							                                                                                    ? R.raw.hp_expecto_patronum
							                                                                                    : ((index == 34) 
							                                                                                        ? R.raw.hp_crucio
							                                                                                        : ((index == 35) 
							                                                                                            ? R.raw.hp_accio_dittany
							                                                                                            : ((index == 36) 
							                                                                                                ? R.raw.hp_incendio
							                                                                                                : ((index == 37) 
							                                                                                                    ? R.raw.hp_wizard_harry
							                                                                                                    : ((index == 38) 
							                                                                                                        ? R.raw.hp_obliviate
							                                                                                                        : ((index == 39) 
							                                                                                                            ? R.raw.os_droidalert
				        							                                                                                        : ((index == 8)
										        						                                        ? R.raw.lucianvoice
										        						                                        : ((index == 7)
														        		                                            ? R.raw.optimusmovie
														        		                                            : ((index == 6)
																        	                                            ? R.raw.movietransform2
																        	                                            : ((index == 5)
																        					                                                ? R.raw.movietransform1
																        				                                                    : ((index == 4) 
																        		                                                        ? R.raw.optimuscartoon
																        		                                                        : ((index == 3) 
																        							                                            ? R.raw.cartoonsceneswitch
																        		                                                            : ((index == 2) 
																        								                                                ? R.raw.cartoontransform
																        			 						                                            : ((index == USERFILESELECTEDINDEX) 
																																						? USERFILESELECTED
																																						: NOTHINGSELECTED ))))))))))))))))))))))))))))))))))))));
    }


    public static double getAnimationSpeed(Context context, String configuration)
    {
        SharedPreferences settings = context.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);

        // The speed factor doubles for each slider step above AnimifyAnimPicker.NORMAL_SPEED_POS
        // and halves for each step below; the default position gives 1.0, one step up gives 2.0,
        // and two steps down give 0.25.
        return Math.pow(2, (settings.getInt(PREFS_SPEED.concat(configuration), AnimifyAnimPicker.NORMAL_SPEED_POS)) - AnimifyAnimPicker.NORMAL_SPEED_POS);
    }
    
    public static double getAnimationScale(Context context, String configuration)
    {
        SharedPreferences settings = context.getSharedPreferences(CON_PREFS_FILE, MODE_PRIVATE);

        // The scale factor changes by 1.25 per step from NORMAL_SCALE_POS: the default gives 1.0,
        // two steps up give 1.5625, and one step down gives 0.8.
        return Math.pow(1.25, (settings.getInt(PREFS_SCALE.concat(configuration), AnimifyAnimPicker.NORMAL_SCALE_POS) - AnimifyAnimPicker.NORMAL_SCALE_POS));
    }
	
}
