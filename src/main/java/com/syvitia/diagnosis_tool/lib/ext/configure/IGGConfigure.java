/*
 * Keeps one process-wide set of image settings (sample size, quality and a selection position)
 * that start at 3, 60 and 1 and can be changed through setters. Callers reach it only through
 * sharedInstance, because the constructor is private.
 */
package com.syvitia.diagnosis_tool.lib.ext.configure;

public class IGGConfigure {

    public static final int DEFAULT_QUALITY=60;

    public static final int DEFAULT_INSAMPLESIZE=3;

    private static final int DEFAULT_SUB_SELECT_POS=1;


    private static IGGConfigure instance;

    private int inSampleSize;

    private int quality;

    private int subSelcetPos;

    private IGGConfigure() {
       inSampleSize=DEFAULT_INSAMPLESIZE;
       quality=DEFAULT_QUALITY;
       subSelcetPos=DEFAULT_SUB_SELECT_POS;
    }

    /**
     * Creates the instance on the first call. The outer null check skips locking once the instance
     * exists, and the inner check stops two threads that both saw null from each building one.
     */
    public static IGGConfigure sharedInstance() {
        if (instance == null) {
            synchronized (IGGConfigure.class) {
                if (instance == null) {
                    instance = new IGGConfigure();
                }
            }
        }
        return instance;
    }

    public int getInSampleSize() {
        return inSampleSize;
    }

    public void setInSampleSize(int inSampleSize) {
        this.inSampleSize = inSampleSize;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getSubSelcetPos() {
        return subSelcetPos;
    }

    public void setSubSelcetPos(int subSelcetPos) {
        this.subSelcetPos = subSelcetPos;
    }
}
