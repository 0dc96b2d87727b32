/*
 * Base for scenes that open, hide or close the diagnosis screen. Hide and close send the
 * activity's broadcast actions, which only take effect while that screen's receiver is registered.
 * startActivity merges a subclass bundle with the delegate's common values and launches
 * IGGDiagnosisActivity, and subclasses decide through open and back when it runs.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class IGGSence {
    private Context context;
    private IGGSenceDelegate delegate;

    public IGGSence(Context context, IGGSenceDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void hide() {
        Intent closeIntent = new Intent();
        closeIntent.setAction(IGGDiagnosisActivity.HIDE_ACTION);
        context.sendBroadcast(closeIntent);
    }

    public void close() {
        Intent closeIntent = new Intent();
        closeIntent.setAction(IGGDiagnosisActivity.CLOSE_ACTION);
        context.sendBroadcast(closeIntent);
    }

    public abstract void open();

    public abstract void back();

    /**
     * 打开界面，由子类实现被打开的场景
     */
    protected void startActivity() {
        Intent intent = new Intent();
        Bundle bundle = generateCommonParamBundle();
        // A subclass may return null; the empty bundle used instead still carries the delegate
        // values.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Common values are added after the subclass bundle under different keys, so neither
        // overwrites the other.
        if (delegate != null) {
            bundle.putString(IGGDiagnosisActivity.IGG_ID, delegate.getIGGID());
            bundle.putString(IGGDiagnosisActivity.GAME_ID, delegate.getGameID());
            bundle.putString(IGGDiagnosisActivity.VERSION, delegate.getVersion());
            bundle.putStringArrayList(IGGDiagnosisActivity.SCREENSHOTS, delegate.getScreenshots());
            bundle.putStringArrayList(IGGDiagnosisActivity.LOGS, delegate.getLogs());
            bundle.putStringArrayList(IGGDiagnosisActivity.OTHERS, delegate.getOthers());
        }

        intent.putExtras(bundle);
        // 设置FLAG_ACTIVITY_NEW_TASK属性，context可能为非Activity，所以需要这个属性
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The explicit target class means only IGGDiagnosisActivity receives these extras.
        intent.setClass(context, IGGDiagnosisActivity.class);
        context.startActivity(intent);
    }

    public abstract Bundle generateCommonParamBundle();

    /**
     * The list getters return ArrayList because putStringArrayList accepts only that type.
     */
    public interface IGGSenceDelegate {
        public String getGameID();

        public String getIGGID();

        public String getVersion();

        public ArrayList<String> getScreenshots();

        public ArrayList<String> getLogs();

        public ArrayList<String> getOthers();
    }

}
