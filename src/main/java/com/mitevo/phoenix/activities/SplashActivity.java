/*
 * Plays the splash logo animation for the splashDuration resource delay, then opens the start
 * screen and closes itself.
 */
package com.mitevo.phoenix.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import resources.Integers;
import resources.Layouts;
import resources.ViewIds;

public class SplashActivity extends BaseActivity {

  private void openStartActivity() {
    // If the splash is already finishing when the delayed post fires, the start screen is not
    // opened.
    if (isFinishing()) {
      return;
    }

    Intent startActivity = new Intent(this, StartActivity.class);
    startActivity(startActivity);
    finish();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(Layouts.activitySplash);

    int delay =
        getResources().getInteger(Integers.splashDuration);

    ImageView logo = findViewById(ViewIds.splashLogo);
    AnimationDrawable icon = (AnimationDrawable) logo.getDrawable();
    icon.start();
    logo.postDelayed(this::openStartActivity, delay);
  }
}
