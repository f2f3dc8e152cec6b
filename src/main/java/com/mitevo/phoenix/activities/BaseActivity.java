package com.mitevo.phoenix.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities; the app's rules for all of them (orientation) come from
 * lifecycle.LifecycleCallbacks.
 */
public class BaseActivity extends AppCompatActivity {
}
