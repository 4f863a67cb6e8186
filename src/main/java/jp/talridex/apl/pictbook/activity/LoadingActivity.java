/*
 * Runs the startup loading screen. While the screen is created, it tries to unpack the bundled
 * font and copy the sample book through TextZipUnfreeze, on the UI thread. A failure in either
 * step is only logged. The OK button opens StartActivity and then finishes this screen.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.IOException;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.TextZipUnfreeze;

/**
 * 起動時ローディング画面
 *
 */
public class LoadingActivity extends SdCheckActivity {

    private Button okButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before setContentView, because Android rejects window feature
        // requests once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_loading);

        okButton = (Button)findViewById(R.id.LoadingActivity_okButton);

        // 未解凍のアンズ丸フォントがあるかもしれないので解凍してみる
        try {
            TextZipUnfreeze.unfreezeFont(getApplicationContext());
        } catch (IOException e) {
            // The font and sample-book steps have separate try blocks, so a failed font unpack
            // does not stop the sample book copy.
            LogManager.d("", "failed to unfreeze ANZU font! " + e);
        }

        // 未解凍のフリー絵本があるかもしれないので解凍してみる
        try {
            TextZipUnfreeze.copySampleBook(getApplicationContext());
        } catch (IOException e) {
            LogManager.d("", "failed to unfreeze sample book! " + e);
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getApplicationContext(), StartActivity.class);

                startActivity(intent);
                // Finishing takes the loading screen off the back stack, so Back from
                // StartActivity does not return here.
                finish();
            }
        });

    }

}
