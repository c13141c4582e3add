package com.lantavel.banglakeyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.kannadatyping.wallpapers.keyboard.R;
import com.lantavel.banglakeyboard.service.MyService;

/**
 * The launcher screen: sends the user to the input-method settings and starts {@link MyService},
 * which opens this screen anew once the keyboard is enabled and closes the one that waited.
 */
public class MainActivity extends Activity
{
    private static MainActivity waitingActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.enable).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                waitingActivity = MainActivity.this;
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
                startService(new Intent(MainActivity.this, MyService.class));
            }
        });
    }

    public static void finishActivity()
    {
        if (waitingActivity != null)
        {
            waitingActivity.finish();
            waitingActivity = null;
        }
    }
}
