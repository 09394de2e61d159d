/*
 * Shows the fixed agreement layout and nothing else: start launches it from any Context with no
 * extras, and onCreate only inflates the layout.
 */
package com.tallania.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tallania.news.fengjie.R;

/**
 * The user agreement, opened from the sign-up dialog's agreement link.
 */
public class AgreementActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AgreementActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }
}
