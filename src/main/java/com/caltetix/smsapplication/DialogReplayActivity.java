/*
 * Shows the activity_dialog_replay layout and nothing more; it holds no state or logic of its own.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class DialogReplayActivity extends Activity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_replay);
    }
}
