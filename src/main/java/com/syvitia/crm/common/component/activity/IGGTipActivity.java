/*
 * Shows one tip string taken from the launching intent's extras and closes itself when the OK
 * button is tapped.
 */
package com.syvitia.crm.common.component.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.crm.R;

/**
 * Activity which simple showing some tip to users.
 */
public class IGGTipActivity extends Activity implements View.OnClickListener {

    /**
     * Extras key under which callers put the tip text.
     */
    public final static String EXTRA_TIP_INFO = "tip_info";

    private TextView tipView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_tip);
        tipView = (TextView) findViewById(R.id.tv_finish_tip);
        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);

        Bundle bundle = this.getIntent().getExtras();
        // If the intent has no extras bundle at all, the tip falls back to an empty string.
        String tipInfo = bundle != null ? bundle.getString(EXTRA_TIP_INFO) : "";
        tipView.setText(tipInfo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok){
            this.finish();
        }
    }
}
