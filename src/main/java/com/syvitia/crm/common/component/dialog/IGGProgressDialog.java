package com.syvitia.crm.common.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.crm.R;

import java.text.NumberFormat;

/**
 * 描述：progress dialog, default style is STYLE_SPINNER
 */
public class IGGProgressDialog extends AlertDialog {
    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    private ProgressBar progressBar;
    private TextView infoText;
    private TextView percentText;

    private int progressStyle = STYLE_SPINNER;
    private TextView messageView;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence message;
    private boolean indeterminate;

    private int progress;
    private int secondaryProgress;
    private int max;

    private int progressIncrement;
    private int secondaryIncrement;

    private boolean started;

    /**
     * The format string that will be used to display the progress
     * as a number.  The default is "%1d/%2d" -> "5/10"
     */
    private String progressNumberFormat;

    /**
     * The {@link java.text.NumberFormat} that will be used to display the
     * progress
     * percentage.
     */
    private NumberFormat progressPercentFormat;

    /**
     * The handler that is notified when the progress text should be refreshed.
     */
    private Handler handler;

    public IGGProgressDialog(Context context) {
        super(context);
        initDefaults();
    }

    public IGGProgressDialog(Context context, int theme) {
        super(context, theme);
        initDefaults();
    }

    /**
     * initialize the progress formats
     */
    private void initDefaults() {
        progressNumberFormat = "%1d/%2d";
        progressPercentFormat = NumberFormat.getPercentInstance();
        // Percent text is rounded to whole numbers, for example 0.456 becomes "46%".
        progressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Show a progress dialog.
     *
     * @param context the parent context
     * @param title   the title text for the dialog's window
     * @param message the message text for the dialog
     * @return the shown dialog
     */
    static public IGGProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    /**
     * Show a progress dialog.
     *
     * @param context       the parent context
     * @param title         the title text for the dialog's window
     * @param message       the message text for the dialog
     * @param indeterminate true if the dialog should be {@link #setIndeterminate(boolean) indeterminate}, false otherwise
     */
    static public IGGProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Show a progress dialog.
     *
     * @param context       the parent context
     * @param title         the title text for the dialog's window
     * @param message       the message text for the dialog
     * @param indeterminate true if the dialog should be {@link #setIndeterminate(boolean) indeterminate}, false otherwise
     * @param cancelable    true if the dialog is {@link #setCancelable(boolean) cancelable}, false otherwise
     */
    static public IGGProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    static public IGGProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        IGGProgressDialog dialog = new IGGProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is inflated here, so progressBar and messageView stay null until the first
        // show.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.igg_progress_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        messageView = (TextView) view.findViewById(R.id.message);
        setView(view);

        // Stored values are replayed only when positive. A stored zero or negative value is
        // skipped and the bar keeps its own default.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (progressIncrement > 0) {
            // Increments buffered before creation are added on top of the replayed progress, for
            // example progress 3 plus increment 2 gives 5.
            incrementProgressBy(progressIncrement);
        }
        if (secondaryIncrement > 0) {
            incrementSecondaryProgressBy(secondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (message != null) {
            setMessage(message);
        }
        setIndeterminate(indeterminate);
        refreshProgressText();
        // Views are attached before super.onCreate so the AlertDialog installs the custom view
        // when it builds its layout.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Sets the current progress.
     *
     * @param value the current progress
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            refreshProgressText();
        } else {
            progress = value;
        }
    }

    /**
     * Sets the secondary progress.
     *
     * @param secondaryProgress the secondary progress
     * @see android.widget.ProgressBar#setSecondaryProgress(int)
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            refreshProgressText();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    /**
     * Gets the current progress.
     *
     * @return the current progress
     * @see android.widget.ProgressBar#getProgress()
     */
    public int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        }
        return progress;
    }

    /**
     * Gets the current secondary progress.
     *
     * @return the current secondary progress
     * @see android.widget.ProgressBar#getSecondaryProgress()
     */
    public int getSecondaryProgress() {
        if (progressBar != null) {
            return progressBar.getSecondaryProgress();
        }
        return secondaryProgress;
    }

    /**
     * Return the upper range of this progress dialog.
     *
     * @return the upper range of this progress dialog
     */
    public int getMax() {
        if (progressBar != null) {
            return progressBar.getMax();
        }
        return max;
    }

    /**
     * Set the range of the progress dialog to 0...<code>max</code>.
     *
     * @param max the upper range of this progress dialog
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            refreshProgressText();
        } else {
            this.max = max;
        }
    }

    /**
     * Increase the progress by <code>diff</code> units.
     *
     * @param diff the number of units diff by which the progress should be increased
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            refreshProgressText();
        } else {
            // Buffered increments accumulate, so two calls of +1 before creation replay as +2.
            progressIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            refreshProgressText();
        } else {
            secondaryIncrement += diff;
        }
    }

    /**
     * Provide a Drawable to be used for this dimensional view. This
     * drawable should fill this view's area entirely.
     *
     * @param d the Drawable to set
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    /**
     * Provide a Drawable to be used for an indeterminate progress bar in this
     * dialog.
     *
     * @param d the Drawable to set
     * @see #setIndeterminate(boolean)
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    /**
     * Change the indeterminate mode for this ProgressDialog. In indeterminate
     * mode, the progress is ignored and the dialog shows an infinite
     * animation instead.
     *
     * @param indeterminate true to enable indeterminate mode, false to disable it.
     * @see android.widget.ProgressBar#setIndeterminate(boolean)
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }

    /**
     * Whether this ProgressDialog is in indeterminate mode.
     *
     * @return true if the dialog is in indeterminate mode, false otherwise.
     */
    public boolean isIndeterminate() {
        if (progressBar != null) {
            return progressBar.isIndeterminate();
        }
        return indeterminate;
    }

    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            // In spinner style the text goes to the custom message view. The horizontal style uses
            // the AlertDialog's own message area.
            if (progressStyle == STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            this.message = message;
        }
    }

    /**
     * Sets the style of this ProgressDialog, either {@link #STYLE_SPINNER} or
     * {@link #STYLE_HORIZONTAL}. The default is {@link #STYLE_SPINNER}.
     *
     * @param style the style of this ProgressDialog, either {@link #STYLE_SPINNER} or {@link #STYLE_HORIZONTAL}
     */
    public void setProgressStyle(int style) {
        // Only the message routing and the text refresh read this value. The inflated layout is
        // the same for both styles.
        progressStyle = style;
    }

    /**
     * Change the format of the small text showing current and maximum units
     * of progress.  The default is "%1d/%2d".
     *
     * @param format A string passed to {@link String#format String.format()}
     * @param format use "%1d" for current number,
     *               "%2d" for the maximum,
     * @see java.lang.String#format(String, Object...)
     */
    public void setProgressNumberFormat(String format) {
        // The format receives the current value and the maximum, in that order.
        progressNumberFormat = format;
        refreshProgressText();
    }

    /**
     * Change the format of the small text showing the percentage of progress.
     * The default is
     * {@link java.text.NumberFormat#getPercentInstance() NumberFormat.getPercentInstance().}
     *
     * @param format An instance of a {@link java.text.NumberFormat} to generate the
     *               percentage text.
     */
    public void setProgressPercentFormat(NumberFormat format) {
        progressPercentFormat = format;
        refreshProgressText();
    }

    /**
     * Update the text that indicates the current progress.
     */
    private void refreshProgressText() {
        if (progressStyle == STYLE_HORIZONTAL) {
            // handler is never assigned here, so refreshes happen only if it gets set elsewhere.
            // The hasMessages check collapses bursts of updates into a single pending message.
            if (handler != null && !handler.hasMessages(0)) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
