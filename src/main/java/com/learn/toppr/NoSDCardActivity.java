/*
 * Shows a fixed screen from activity_nosdcard whose only wired control, the contact button, opens
 * a fixed contact web page through an ACTION_VIEW intent and leaves the choice of app to the
 * system.
 */
package com.learn.toppr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NoSDCardActivity extends Activity implements View.OnClickListener {


    private ImageView noSdImage;
    private TextView noSdHeading, noSdFirstLine;
    private Button contactUsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nosdcard);
        noSdImage = (ImageView) findViewById(R.id.no_sd_card_image);
        noSdHeading = (TextView) findViewById(R.id.no_sd_heading);
        noSdFirstLine = (TextView) findViewById(R.id.no_sd_first_line);
        contactUsButton = (Button) findViewById(R.id.btn_no_sd_contact_us);
        contactUsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity registers itself as listener only on the contact button, so that id is the
        // only case handled, and a click from any other view would do nothing.
        switch (v.getId()) {
            case R.id.btn_no_sd_contact_us:
                Uri uri = Uri.parse("https://www.learning-app.example/contact-us/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

        }

    }
}
