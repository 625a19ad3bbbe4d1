package com.melvetra.mcpeworlds;

import android.app.Activity;

/**
 * The screen that follows Startup's prompts; Startup hands over to it in exit().
 */
public class MainActivity extends Activity {
}
