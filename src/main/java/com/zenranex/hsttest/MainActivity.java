package com.zenranex.hsttest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 演示应用的主界面
 */
public class MainActivity extends AppCompatActivity {

    /**
     * 通话状态："1"为通话中，""为空闲
     */
    public static String stuats = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
