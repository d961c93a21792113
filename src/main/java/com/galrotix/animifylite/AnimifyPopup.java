package com.galrotix.animifylite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a frame animation in a dialog sized and placed per configuration, plays the sound, and
 * finishes after the last frame. This activity's own window stays transparent and has no title.
 */
public class AnimifyPopup extends Activity 
{

    private Handler mHandler;
    private Context myContext;
    private String configuration;

    /** Called when the activity is first created. */
   @Override
    public void onCreate(Bundle savedInstanceState) 
   {
   	super.onCreate(savedInstanceState);
   	mHandler = new Handler();
   	myContext = this;
   	configuration = getIntent().getExtras().getString(AnimifyContents.contentLaunchKey).toLowerCase();
   	Window w = this.getWindow();
   	w.setBackgroundDrawableResource(android.R.color.transparent);
   	w.requestFeature(Window.FEATURE_NO_TITLE);
   	final Dialog mDialog = new Dialog(this);
   	mDialog.setContentView(R.layout.animationdialog);
	Window mWindow = mDialog.getWindow();
	mWindow.setBackgroundDrawableResource(android.R.color.transparent);
	final ImageView image = (ImageView)mDialog.findViewById(R.id.imageview);
	int[] imagesId = null;
	Bundle bundle = getIntent().getExtras();
	if(bundle != null)
	{
		imagesId = bundle.getIntArray(AnimifyService.contentResourceKey);
	}
	// When no frame array was passed, the activity finishes at once.
	if(imagesId != null)
	{
		final AnimationDrawable anim = new AnimationDrawable();
		double speed = AnimifyService.getAnimationSpeed(myContext, configuration);
		int height = 0;
		int width = 0;
		for (int i = 0; i < imagesId.length ; i++)
		{
			/*
			 * Make every frame in the animation the same amount of time
			 * (1/5 of a second at normal speed).
			 */
			Drawable frame = getResources().getDrawable(imagesId[i]);
			// Size comes from the first frame with a nonzero intrinsic width.
			if(width == 0)
			{
				height = frame.getIntrinsicHeight();
				width = frame.getIntrinsicWidth();
			}
			
			// Speed must be positive. For example, speed 2.0 gives 100 ms frames and 0.5 gives 400
			// ms.
			anim.addFrame(frame, (int)(200/speed));
		}
        image.setBackgroundDrawable(anim);
    	double scale = AnimifyService.getAnimationScale(this, configuration);
	    WindowManager.LayoutParams wmLp = mWindow.getAttributes();
	    // For example, a 400x400 frame at scale 1.0 gives a 72x100 window.
	    wmLp.width = (int) ((width * scale) * 0.18);
	   	wmLp.height = (int) ((height * scale) * 0.25);
	    // load the preferences specific to this configuration, for the position.
	    // Positions form a 3x3 grid: 0-2 top row, 3-5 middle row, 6-8 bottom row.
	    SharedPreferences prefs = myContext.getSharedPreferences(AnimifyService.CON_PREFS_FILE, MODE_PRIVATE);
	    int position = prefs.getInt(AnimifyService.PREFS_POSITION.concat(configuration), AnimifyAnimPicker.CENTER_ARRAY_POS);
	    // Any position outside 0-8 falls through to right and bottom.
	    if(AnimifyAnimPicker.UPPER_LEFT_POS == position || AnimifyAnimPicker.MIDDLE_LEFT_POS == position || AnimifyAnimPicker.LOWER_LEFT_POS == position)
	    {
	    	wmLp.gravity = Gravity.LEFT;
	    }
	    else if(AnimifyAnimPicker.UPPER_MIDDLE_POS == position || AnimifyAnimPicker.CENTER_ARRAY_POS == position || AnimifyAnimPicker.LOWER_MIDDLE_POS == position)
	    {
	    	wmLp.gravity = Gravity.CENTER_HORIZONTAL;
	    }
	    else
	    {
	    	wmLp.gravity = Gravity.RIGHT;
	    }

	    if(AnimifyAnimPicker.UPPER_LEFT_POS == position || AnimifyAnimPicker.UPPER_MIDDLE_POS == position || AnimifyAnimPicker.UPPER_RIGHT_POS == position)
	    {
	    	wmLp.gravity |= Gravity.TOP;
	    }
	    else if(AnimifyAnimPicker.MIDDLE_LEFT_POS == position || AnimifyAnimPicker.CENTER_ARRAY_POS == position || AnimifyAnimPicker.MIDDLE_RIGHT_POS == position)
	    {
	    	wmLp.gravity |= Gravity.CENTER_VERTICAL;
	    }
	    else
	    {
	    	wmLp.gravity |= Gravity.BOTTOM;
	    }
	    wmLp.x = 0;   //x position
	    wmLp.y = 0;   //y position
	    mWindow.setAttributes(wmLp);
	   	mDialog.show();
	   	// Posted so the animation and sound start only after dialog.show() has run.
	   	mHandler.post(
			new Runnable()
			{
				public void run()
				{
					anim.start();
					AnimifyService.playSound(myContext, configuration, true);
			   
					// finish the activity once all frames have been shown.
			   	   	final Timer timer = new Timer();
			   	   	class UpdateTimeTask extends TimerTask
			   	   	{
			   	   		public void run()
			   	   		{
			   	   			timer.cancel();
			   	   			mDialog.dismiss();
			   	   			AnimifyPopup.this.finish();
			   	   		}
			   	   	}
			   	   	// Correct only because every frame shares one duration. For example, 10 frames
			   	   	// at 200 ms give 2000 ms.
			   	   	timer.schedule(new UpdateTimeTask(), anim.getNumberOfFrames() * anim.getDuration(0));
				}
			}
		);
	}
	else
	{
		// No frames to show.
   		this.finish();
	}
   }
}
