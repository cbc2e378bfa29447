/*
 * A compound view that inflates a small layout into itself and shows one number in its text view;
 * setSelectedNum is the only way to change it.
 */
package com.norveto.zone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.zone.R;

public class DotSelectedNumView extends RelativeLayout {

    private TextView mTv_selectedNum;
    public DotSelectedNumView(Context context) {
        this(context,null);
    }

    public DotSelectedNumView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DotSelectedNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the layout directly under this RelativeLayout.
        RelativeLayout inflate = (RelativeLayout) View.inflate(context, R.layout.layout_dot_selectnum, this);
        mTv_selectedNum = (TextView) inflate.findViewById(R.id.num_selected_tv);
    }

    public void setSelectedNum(int number){
        // Concatenating with an empty string passes text, because setText with a bare int is read
        // as a string resource id.
        mTv_selectedNum.setText(""+number);
    }

}
