/*
 * Progress dialog for a batch delete, with a spinning image, a bar, a "done/max" count and a
 * percentage. Callers report the number of items still left. The bar and the count show max minus
 * that number, while the percentage shows the share still left. Values set before the views exist
 * are cached in mMax and mProgressVal and applied in init and onStart. Later updates run directly
 * in setProgress, or through a Handler message that re-reads the bar.
 */
package com.norveto.zone.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveto.zone.R;

import java.text.NumberFormat;

public class DeleteProgressDialog extends AlertDialog {

    private String mProgressNumberFormat;
    private NumberFormat mProgressPercentFormat;

    /**
     * 删除动画
     */
    private ImageView iv_deleting;
    /**
     * 进度条
     */
    private ProgressBar mProgress;
    private Handler viewUpdateHandler;
    private boolean mHasStarted;
    private int mMax;
    private int mProgressVal;
    /**
     * 加载动画
     */
    private Animation loadAnimation;
    /**
     * 进度百分比
     */
    private TextView progressPrecent;
    /**
     * 进度数
     */
    private TextView deleteNumber;

    public DeleteProgressDialog(Context context) {
        super(context);
        initFormats(context);
    }

    public DeleteProgressDialog(Context context, int theme) {
        super(context, theme);
        initFormats(context);
    }

    private void initFormats(Context context) {
        // The digits here are field widths, not argument positions, so 3 and 5 format as "3/ 5"
        // and 7 and 10 as "7/10".
        mProgressNumberFormat = "%1d/%2d";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        // A percent format with no decimals, so 0.3 prints as a whole percentage, in the style of
        // the default locale.
        mProgressPercentFormat.setMaximumFractionDigits(0);
        loadAnimation = AnimationUtils.loadAnimation(context, R.anim.load_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myprogress_dialog);
        init();
    }

    private void init() {
        iv_deleting = (ImageView) findViewById(R.id.deleting_img);
        mProgress = (ProgressBar) findViewById(R.id.pb_delete);
        progressPrecent = (TextView) findViewById(R.id.tv_progress_precent);
        deleteNumber = (TextView) findViewById(R.id.tv_delete_number);

        iv_deleting.startAnimation(loadAnimation);
        viewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Refreshes the texts from the bar itself rather than from the cached fields, so
                // it shows whatever was last pushed into the bar.
                int progress = mProgress.getProgress();
                int max = mProgress.getMax();
                if (mProgressNumberFormat != null) {
                    String format = mProgressNumberFormat;
                    deleteNumber.setText(String.format(format, progress, max));
                } else {
                    deleteNumber.setText("");
                }
                if (mProgressPercentFormat != null) {
                    // Shows the share left to do: a fresh bar at 0 of 10 gives 1-0/10, that is
                    // 100%.
                    double percent = 1.00d - (double) progress / (double) max;
                    SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressPrecent.setText(tmp);
                } else {
                    progressPrecent.setText("");
                }

            }
        };
        // Values cached before onCreate are pushed into the bar here. setProgress only stores its
        // value at this point, because onCreate runs before onStart sets mHasStarted.
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
        onProgressChanged();
    }

    /**
     * Posts a view refresh unless one is already pending.
     */
    private void onProgressChanged() {
        // Skips posting when a refresh is already queued, so a burst of changes leads to one
        // redraw.
        if (viewUpdateHandler != null && !viewUpdateHandler.hasMessages(0)) {
            viewUpdateHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
        // Applies a remaining-count set before the dialog was shown. A count of 0 is not
        // re-applied.
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }

    /**
     * Sets the maximum allowed progress value.
     */
    public void setMax(int max) {
        mMax = max;
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            // Keeps the cached value, which init pushes into the bar once the views exist.
            mMax = max;
        }
    }

    /**
     * Sets the number of remaining items; the bar shows max minus this value.
     */
    public void setProgress(int value) {
        mProgressVal = value;
        if (mHasStarted) {
            // Example: max 10 with 3 left sets the bar to 7, the text to "7/10" and the percentage
            // to 1-7/10, that is 30%.
            mProgress.setProgress(mMax - value);

            String format = mProgressNumberFormat;
            if (format != null) {
                deleteNumber.setText(String.format(format, mMax - value, mMax));
            } else {
                deleteNumber.setText("");
            }
            if (mProgressPercentFormat != null) {
                double percent = 1 - (double) (mMax - value) / (double) mMax;
                SpannableString tmp = new SpannableString(mProgressPercentFormat.format(percent));
                tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressPrecent.setText(tmp);
            } else {
                progressPrecent.setText("");
            }
        } else {
            // Before onStart the value is only stored; onStart applies it later.
            mProgressVal = value;
        }
    }

    public int getMax() {
        // Once the bar exists its maximum is the source of truth; before that, the cached value is
        // returned.
        if (mProgress != null) {
            return mProgress.getMax();
        }
        return mMax;
    }
}
