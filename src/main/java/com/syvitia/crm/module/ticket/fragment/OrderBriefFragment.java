/*
 * Shows the order brief layout as a menu fragment titled with the pay string. The inflated root is
 * cached, so later onCreateView calls return the same view. onResume turns off the host activity's
 * pop-twice flag on every resume.
 */
package com.syvitia.crm.module.ticket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.crm.R;
import com.syvitia.crm.common.component.fragment.IGGBaseMenuFragment;

public class OrderBriefFragment extends IGGBaseMenuFragment {

    private View rootView = null;

    @Override
    public String getMenuTitle() {
        return getString(R.string.pay);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_order_brief, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getTitleActivity().setPopTwice(false);
    }
}
