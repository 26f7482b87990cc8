// Stand-in for pl.polak's ClickNumberPickerView: the library is not served here.
package pl.polak.clicknumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows a number between a "-" and a "+" button, which change it by STEP within MIN..MAX. */
public class ClickNumberPickerView extends LinearLayout {
    /**
     * In this stub MIN, MAX and STEP are fixed, and the view reads no attributes of its own: attrs
     * only go to LinearLayout. The library's view takes its range and step from its own XML
     * attributes.
     */
    private static final float MIN = 0;
    private static final float MAX = 100;
    private static final float STEP = 0.5f;

    private final Button mMinus;
    private final Button mPlus;
    private final TextView mValueView;
    private float mValue = MIN;

    public ClickNumberPickerView(Context context) {
        this(context, null);
    }

    public ClickNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMinus = new Button(context);
        mMinus.setText("-");
        mValueView = new TextView(context);
        mValueView.setGravity(Gravity.CENTER);
        mValueView.setTextSize(20);
        mPlus = new Button(context);
        mPlus.setText("+");
        addView(mMinus);
        addView(mValueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mPlus);
        mMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickerValue(mValue - STEP);
            }
        });
        mPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickerValue(mValue + STEP);
            }
        });
        setPickerValue(MIN);
    }

    public void setPickerValue(float value) {
        mValue = Math.max(MIN, Math.min(MAX, value));
        mValueView.setText(mValue == Math.round(mValue) ? String.valueOf(Math.round(mValue)) : String.valueOf(mValue));
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mMinus.setEnabled(enabled);
        mPlus.setEnabled(enabled);
        mValueView.setEnabled(enabled);
    }
}
