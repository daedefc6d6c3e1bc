/*
 * Shows a full-screen splash image and moves on after SPLASH_DELAY milliseconds or at the first
 * tap on the image, whichever comes first. Moving on cancels the pending timer and opens
 * SplashFragment when the EULA has not been accepted, otherwise WelcomeFragment.
 * handleChangeChildFragment always shows the fragment container and the splash image as opposites.
 * Back presses that the base class does not handle hide the container again. onDestroy removes the
 * timer so it cannot fire after the activity is gone.
 */
package com.synevia.medicare.scott.mmq.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synevia.medicare.scott.mmq.R;
import com.synevia.medicare.scott.mmq.fragment.SplashFragment;
import com.synevia.medicare.scott.mmq.fragment.WelcomeFragment;
import com.synevia.medicare.scott.mmq.utils.Log;
import com.synevia.medicare.scott.mmq.utils.PrefersHelper;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SplashActivity";
	private Dialog dialogAgree, dialogSplash;

	private FrameLayout layoutFragment;

	private boolean mIsFinishSplash = false;

    private Handler mSplashTimeoutHandler = new Handler();

	private ImageView imageView;

	private Runnable mSplashDelayRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "End of splash, callback to finish splash...");
			mIsFinishSplash = true;

			onSplashFinish();
		}
	};

	/**
	 * The value is in milliseconds, as passed to Handler.postDelayed.
	 */
	public static final long SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		layoutFragment = (FrameLayout) findViewById(R.id.other_fragment);
		initSplashView();
		showSplash(true);
		startSplashDelay(SPLASH_DELAY);
		shouldShowDialogResetPass();
	}

    protected void startSplashDelay(long delayMillis) {
        Log.d(TAG, "startSplashDelay delay splash: " + delayMillis);
        mIsFinishSplash = false;
        mSplashTimeoutHandler.postDelayed(mSplashDelayRunnable, delayMillis);
    }

    protected void stopSplashDelay() {
        Log.d(TAG, "stopSplashDelay");
        mSplashTimeoutHandler.removeCallbacks(mSplashDelayRunnable);
        mIsFinishSplash = true;
    }

    private void onSplashFinish() {
        // This removes the posted runnable, so a tap before the delay ends stops the timer from
        // calling this method a second time.
        stopSplashDelay();
		if (!PrefersHelper.isEulaAccepted(this)) {
			handleChangeFragment(new SplashFragment(), true);
		} else {
			moveToWelcomeFragment();
		}
    }

    protected View initSplashView() {
        imageView = (ImageView) findViewById(R.id.splash_view);
        imageView.setImageResource(R.drawable.splash_screen_customer);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSplashFinish();
            }
        });
        return imageView;
    }

	private void showSplash(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		if (imageView != null) {
			imageView.setVisibility(visibility);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopSplashDelay();
	}

	@Override
	public void onBackPressed() {
		// When isOnBack reports false, back does not leave; it hides the fragment container and
		// brings the splash image back.
		if (isOnBack()) {
			super.onBackPressed();
		} else {
			handleChangeChildFragment(false, false);
		}
	}

	@Override
	protected void handleChangeChildFragment(boolean visible, boolean isAddBackStack) {
		// With visible true, the container rolls in and the image is hidden; with false, the image
		// rolls back in and the container is hidden. Fill-after is off, so each view returns to
		// its normal position when its animation ends.
		if (layoutFragment != null) {
			if (visible) {
				Animation rollIn = AnimationUtils.loadAnimation(this, R.anim.roll_left_in_splash);
				rollIn.setFillEnabled(false);
				rollIn.setFillAfter(false);
				layoutFragment.startAnimation(rollIn);
			}
			layoutFragment.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		if (imageView != null) {
			if (!visible) {
				Animation rollOut = AnimationUtils.loadAnimation(this, R.anim.roll_right_in_splash);
				rollOut.setFillEnabled(false);
				rollOut.setFillAfter(false);
				imageView.startAnimation(rollOut);
			}
			imageView.setVisibility(!visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Starts MainActivity without finishing this one, unlike startLoginActivity, which finishes
	 * the splash after opening the login screen.
	 */
	public void moveToMain() {
		Intent intentMain = new Intent(this, MainActivity.class);
		startActivity(intentMain);
		moveScreenAnimation(DIRECTION_RIGHT_TO_LEFT);
	}

	public void moveToWelcomeFragment() {
		handleChangeFragment(new WelcomeFragment(), true);
	}

	public void startLoginActivity() {
		LoginActivity.startLoginFromSplashActivity(this, LoginActivity.LOGIN);
		finish();
	}
}
