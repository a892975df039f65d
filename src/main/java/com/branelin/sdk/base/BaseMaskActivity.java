/*
 * Base activity that shows a subclass's layout full screen, without a title bar, and keeps the
 * screen on. Subclasses supply only the layout id, which onCreate inflates as its last step.
 */
package com.branelin.sdk.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseMaskActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The immersive sticky flags exist only from API 19, so older devices get just the
		// untitled, screen-on window.
		if(Build.VERSION.SDK_INT>=19){
			getWindow().getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
        setContentView(getLayoutId());
	}
	
	/**
	 * Layout resource id passed to setContentView at the end of onCreate.
	 */
	public abstract int getLayoutId();
	
}
