/*
 * Stand-in for the old ad SDK, which no registry serves. No ad network is reachable, so every load
 * ends in onFailedToReceiveAd, posted on the main looper to the listener set by then, and the view
 * stays empty and takes no height. ads:loadAdOnCreate="true" in a layout makes the view load once
 * when it is created.
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad
{
	private static final String ADS_NAMESPACE = "http://schemas.android.com/apk/lib/com.google.ads";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	private final Runnable failure = new Runnable()
	{
		public void run()
		{
			if (listener != null)
			{
				listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NETWORK_ERROR);
			}
		}
	};

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (attrs.getAttributeBooleanValue(ADS_NAMESPACE, "loadAdOnCreate", false))
		{
			loadAd(new AdRequest());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	/**
	 * The request is ignored, and each call queues one more failure, so two loads give two
	 * callbacks; the SDK would request an ad.
	 */
	public void loadAd(AdRequest request)
	{
		handler.post(failure);
	}

	public void setAdListener(AdListener adListener)
	{
		listener = adListener;
	}

	public void destroy()
	{
		handler.removeCallbacks(failure);
		listener = null;
	}
}
