/*
 * Stand-in for the tab indicator library (com.shizhefei.view.indicator), which no registry serves: a row of tabs
 * that follows a pager.
 */
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public interface Indicator {
    void setAdapter(IndicatorAdapter adapter);

    void setCurrentItem(int item);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    interface OnItemSelectedListener {
        void onItemSelected(int select);
    }

    /** Marks a tab as the selected one or not. */
    interface OnTransitionListener {
        void onTransition(View tab, boolean selected);
    }

    /** The tabs' views; notifyDataSetChanged redraws them. */
    abstract class IndicatorAdapter {
        final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }
}
