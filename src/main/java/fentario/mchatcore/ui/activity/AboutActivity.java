/*
 * Shows the about screen inside the BaseActivity frame: the base class asks for a translated title
 * and a custom title view (none here), and onCreateCustom inflates the layout, pads its bottom and
 * fills in the tagline and the version text.
 */
package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class AboutActivity extends BaseActivity {

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("About");
    }

    @Override
    protected void onActionBarUpButtonClick() {
        // The action bar up button only closes this screen.
        finish();
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_about);

        int height = Util.getStatusBarHeight(this);
        View aboutLayout = findViewById(R.id.about_layout);
        // Bottom padding is the status bar height plus 48 density-scaled pixels; at density 2.0
        // with a 50 px status bar that is 50 + 96 = 146 px.
        aboutLayout.setPadding(0, 0, 0, (int) (height + Configs.GetScreenDensity() * 48.0F));
        ((TextView)findViewById(R.id.welcome_logo_tip)).setText(TSLProxy.trans("Chat, Play and Have Fun"));
        ((TextView) findViewById(R.id.pg_about_version)).setText(String.format(TSLProxy.trans("Version %s"), CoreApp.GetVersionName()));
    }
}
