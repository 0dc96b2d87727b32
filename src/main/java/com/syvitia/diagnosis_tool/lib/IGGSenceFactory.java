/*
 * Hands out one shared factory and builds scene objects from scene beans. The first shareInstance
 * call fixes the context used for every scene built afterwards; later calls return that instance
 * and their context goes unused.
 */
package com.syvitia.diagnosis_tool.lib;

import android.content.Context;

import com.syvitia.diagnosis_tool.lib.bean.IGGSenceBean;
import com.syvitia.diagnosis_tool.lib.sence.IGGDiagnosisSence;
import com.syvitia.diagnosis_tool.lib.sence.IGGSence;
import com.syvitia.diagnosis_tool.lib.sence.IGGSenceType;

public class IGGSenceFactory {

    private Context context;

    private static IGGSenceFactory instance;

    private IGGSenceFactory(Context context){
        this.context = context;
    }

    public static IGGSenceFactory shareInstance(Context context){
        if (instance == null){
            synchronized (IGGSenceFactory.class){
                if (instance == null){
                    instance = new IGGSenceFactory(context);
                }
            }
        }
        return instance;

    }

    /**
     * Returns null for a null bean or for any type other than NETWORK_CHECK_SENCE.
     */
    public IGGSence getIGGSence(IGGSenceBean senceBean){

        if (senceBean == null) return null;

        IGGSence sence = null;

        if (senceBean.getType() == IGGSenceType.NETWORK_CHECK_SENCE){

            // The bean's delegate is cast to DiagnosisSenceDelegate, so a network check bean with
            // any other delegate type throws ClassCastException.
            sence = new IGGDiagnosisSence(context, (IGGDiagnosisSence.DiagnosisSenceDelegate) senceBean.getDelegate());
        }

        return sence;

    }



}
