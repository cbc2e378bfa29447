/*
 * Shows a loading dialog with a spinning image and a line of text that follows the dialog title.
 * The constructor builds the content and starts the animation, and show starts it again each time
 * the dialog appears.
 */
package com.norveto.zone.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.zone.R;

public class MyProgressDialog extends Dialog{

    private ImageView loadingImg;
    private TextView loadingText;
    private Animation loadAnimation;

    public MyProgressDialog(Context context) {
        super(context, R.style.loading_dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_loading,null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialog_view);
        loadingImg = (ImageView) view.findViewById(R.id.loading_img);
        loadingText = (TextView)view.findViewById(R.id.loading_text);
        loadAnimation = AnimationUtils.loadAnimation(context,R.anim.load_animation);
        loadingImg.startAnimation(loadAnimation);
        // Touches outside the dialog do not close it, but the back key still can, because
        // cancelable keeps the Dialog default.
        setCanceledOnTouchOutside(false);
        setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        super.show();
        // The animation is started again after super.show() so the image spins once the window is
        // visible, even though the constructor already started it.
        loadingImg.startAnimation(loadAnimation);
    }

    @Override
    public void setTitle(int titleId) {
        // Both title setters also copy the text into the loading label, which is the text the user
        // sees.
        super.setTitle(titleId);
        loadingText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        loadingText.setText(title);
    }
}
