/*
 * Shows the logo with an appear animation and, 1700 ms after each resume, moves on to the loading
 * screen on a first start or to StartActivity otherwise, then finishes itself. The delayed
 * Runnable is scheduled in onResume and removed in onPause, so leaving early cancels the move. The
 * first-start flag it reads defaults to true and is cleared by StartActivity.
 */
package jp.talridex.apl.pictbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.util.ConfigManager;

public class TopLogoActivity extends Activity {
    private ImageView logo;
    private Handler hdl;
    private SplashHandler splashHandler;

    /*
     * 画面開始処理
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toplogo);


    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	Animation appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.appear);
        logo = (ImageView) findViewById(R.id.topLogoActivity_logo);
        logo.startAnimation(appear);

		splashHandler = new SplashHandler();
		hdl = new Handler();
		hdl.postDelayed(splashHandler, 1700); // 動画の間
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	// A new handler and runnable are made on each resume, so this removes exactly the one
    	// scheduled for the current visit.
    	hdl.removeCallbacks(splashHandler);
        super.onPause();
    }

    class SplashHandler implements Runnable {
		@Override
		public void run() {
			boolean init = ConfigManager.get(TopLogoActivity.this).getBoolean(ConfigManager.CONFIG_ISINIT,true);
			Intent i;
			//初回起動時はロード画面、それ以外はスタート画面へ遷移
			if(init){
				i = new Intent(getApplication(), LoadingActivity.class);
				startActivity(i);
			}else{
				i = new Intent(getApplication(), StartActivity.class);
				startActivity(i);
			}
			// Finishing takes the logo off the back stack, so Back from the next screen does not
			// return here.
			TopLogoActivity.this.finish();
		}
    }
}
