package com.syvitia.crm.common.component.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the CRM's activities: a support FragmentActivity, so the screens are support fragments.
 */
public class IGGBaseActivity extends FragmentActivity {
}
