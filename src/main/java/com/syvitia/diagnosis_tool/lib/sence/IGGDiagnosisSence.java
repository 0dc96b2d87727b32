/*
 * Opens the diagnosis screen, adding the task timeout and test bean list from its delegate to the
 * common launch extras; back reopens it the same way.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.content.Context;
import android.os.Bundle;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;

import java.util.ArrayList;

public class IGGDiagnosisSence extends IGGSence {
    private DiagnosisSenceDelegate delegate;

    public IGGDiagnosisSence(Context context, DiagnosisSenceDelegate delegate) {
        super(context, delegate);

        this.delegate = delegate;
    }

    @Override
    public void open() {
        startActivity();
    }

    @Override
    public Bundle generateCommonParamBundle() {
        Bundle bundle = new Bundle();

        if (delegate != null) {
            bundle.putLong(IGGDiagnosisActivity.TASK_TIMEOUT,
                    delegate.getTaskTimeout());
            // The ArrayList from getNetworkCheckbeans is Serializable, so it can travel through
            // putSerializable and be cast back in the activity.
            bundle.putSerializable(IGGDiagnosisActivity.TEST_BEANS,
                    delegate.getNetworkCheckbeans());
        }

        return bundle;
    }

    @Override
    public void back() {
        open();
    }

    public interface DiagnosisSenceDelegate extends IGGSenceDelegate {

        public long getTaskTimeout();

        public ArrayList<IGGTestBean> getNetworkCheckbeans();
    }
}
