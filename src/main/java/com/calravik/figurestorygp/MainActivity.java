/*
 * Runs the base activity's onCreate first, and only then hands the shared OceanBonjour singleton
 * to setupBonjour, so base setup always comes first.
 */
package com.calravik.figurestorygp;

import android.os.Bundle;
import android.widget.Button;

import com.quanetra.plugin.oceansdk.BaseMainActivity;

public class MainActivity extends BaseMainActivity {

    private Button mButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //这里传入的是自己定义的Bonjour实例
        super.setupBonjour(OceanBonjour.Instance());
    }

}
