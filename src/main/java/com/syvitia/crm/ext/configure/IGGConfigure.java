/*
 * Keeps one shared, lazily created settings object holding an in-sample size, a quality, a
 * sub-select position and a GeTui flag. Every caller of sharedInstance reads and writes the same
 * fields, so a setter call changes the value all later getters see.
 */
package com.syvitia.crm.ext.configure;

public class IGGConfigure {
    public final static int DEFAULT_INSAMPLESIZE = 0x2;
    public final static int DEFAULT_QUALITY = 0x5a;

    private static final int DEFAULT_SUB_SELECT_POS = 1;

    /**
     * Each field starts at its constant and keeps it until its setter is called.
     */
    private int inSampleSize = DEFAULT_INSAMPLESIZE;
    private int quality = DEFAULT_QUALITY;
    private int subSelcetPos = DEFAULT_SUB_SELECT_POS;
    private boolean isUseGeTui = false;

    private IGGConfigure() {

    }

    private static IGGConfigure instance;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from creating two instances.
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

    public boolean isUseGeTui() {
        return isUseGeTui;
    }

    public void setUseGeTui(boolean useGeTui) {
        isUseGeTui = useGeTui;
    }
}
