package com.galrotix.animifylite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ant.liao.GifDrawingListener;
import com.ant.liao.GifView;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen transparent popup. It plays a GIF once, or, when no GIF id is given, shows an ad and
 * finishes 3.5 s after the ad loads or fails.
 */
public class AnimifyGifPopup extends Activity implements GifDrawingListener, AdListener 
{

	private Context myContext;
	private String configuration;
	private AdView adview;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);	        
		// Lowercased because the per-configuration preference keys use the lowercase name.
		configuration = getIntent().getExtras().getString(AnimifyContents.contentLaunchKey).toLowerCase();
        myContext = this;
        setTitle("");
        Window w = getWindow();
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setGravity(Gravity.FILL);
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // requestFeature must come before setContentView, or the platform throws.
        w.requestFeature(Window.FEATURE_NO_TITLE);
		w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// set the popup to fade out when it is dismissed.
		WindowManager.LayoutParams windowLayoutParams = w.getAttributes();
		windowLayoutParams.windowAnimations = android.R.anim.fade_out;
		w.setAttributes(windowLayoutParams);
        setContentView(R.layout.gifanimationdialog);
        int id = 0;
		Bundle bundle = getIntent().getExtras();
        if(bundle != null)
		{
			id = bundle.getInt(AnimifyService.contentResourceKey);
		}
  		// getInt returns 0 when the key is missing, so 0 means no GIF resource was passed.
  		if(id == 0)
    	{
    		adview = (AdView)this.findViewById(R.id.adView4);
        	adview.setAdListener(this);
    	}
		else
		{
			GifView gifView = new GifView(this);
		 	SharedPreferences prefs = getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
	    	int position = prefs.getInt(AnimifyService.PREFS_POSITION.concat(configuration), AnimifyAnimPicker.CENTER_ARRAY_POS);
	    	boolean reverse = prefs.getBoolean(AnimifyService.PREFS_REVERSE.concat(configuration), false);
	    	double speed = AnimifyService.getAnimationSpeed(this, configuration);
	    	double scale = AnimifyService.getAnimationScale(this, configuration);
		    gifView.setPositionArea(position);
		    gifView.playInReverse(reverse);
		    gifView.setSpeed(speed);
		    // Plays a single loop, so drawingCompleted fires once and finishes the activity.
		    gifView.setNumberLoops(1);
		    gifView.setShowDimension(scale);
		    gifView.setDrawingListener(this);
            gifView.setGifImage(id);
			((LinearLayout)findViewById(R.id.gif_layout_root)).addView(gifView);
		}
    }
    
    /**
     * Plays the sound, then finishes 3500 ms later from the timer's thread.
     */
    public void playSoundAndDie()
    {
    	AnimifyService.playSound(this, configuration, true);
    
		// task to finish the activity after the animation and/or sound.
		final Timer timer = new Timer();
		class UpdateTimeTask extends TimerTask
		{
    		public void run()
    		{
    			timer.cancel();
    			AnimifyGifPopup.this.finish();
    		}
		}
		timer.schedule(new UpdateTimeTask(), 3500);    
    	
    }
    
    
	@Override
	public void onDismissScreen(Ad ad) 
	{
		// Do nothing
	}
	
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) 
	{
		playSoundAndDie();
	}
	
	@Override
	public void onLeaveApplication(Ad ad) 
	{
		// Do nothing
	}
	
	@Override
	public void onPresentScreen(Ad ad) 
	{
		// Do nothing
	}
	
	@Override
	public void onReceiveAd(Ad ad) 
	{
		playSoundAndDie();
		
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(adview != null)
		{
	    	adview.destroy();
	    }
	}

	   
	@Override
	public void drawingStarted() 
	{
		// The sound starts with the first drawn frame, not when the activity is created.
		AnimifyService.playSound(myContext, configuration, true);
	}
	
	private static byte[] streamToBytes(InputStream is) 
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try
		{
			while ((len = is.read(buffer)) >= 0) 
			{
				os.write(buffer, 0, len);
			}
		}
		catch(IOException ioe)
		{
		}
		return os.toByteArray();
	}
	
	@Override
	public void drawingCompleted() 
	{
    	finish();
	}
}
