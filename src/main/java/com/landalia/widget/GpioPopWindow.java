/*
 * Shows a full-width popup of six image buttons, inflated from popwin_gpio at a height the caller
 * gives, and turns each tap into a fixed (type, value) pair. The constructor inflates the layout
 * and calls initUI, which makes this window the click handler of every button. onClick then maps
 * the tapped view's id to a pair and passes it to the single listener set through
 * setGPIOClickListener, if there is one.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtatro.R;

public class GpioPopWindow extends BasePopWindow implements View.OnClickListener {
    private LayoutInflater inflater;
    private View conentView;
    private ImageView mGpio_on_one;
    private ImageView mGpio_off_one;
    private ImageView mGpio_on_two;
    private ImageView mGpio_off_two;
    private ImageView mGpio_on_three;
    private ImageView mGpio_off_three;
    private GPIOClickListener gpioClickListener;
    private Context context;
    private String contactId;

    /**
     * height becomes the popup's height, but the width is always MATCH_PARENT, whatever the
     * caller's layout wants.
     */
    public GpioPopWindow(Context context, AttributeSet attrs, int height) {
        super(context, attrs, height);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popwin_gpio, null);
        this.context = context;
        this.setContentView(conentView);
        this.setHeight(height);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        initUI(conentView);
    }


    /**
     * The lookups search the inflated content view, so each id must exist in popwin_gpio or the
     * setOnClickListener call after it throws.
     */
    private void initUI(View con) {
        mGpio_on_one = (ImageView) con.findViewById(R.id.gpio_on_one);
        mGpio_off_one = (ImageView) con.findViewById(R.id.gpio_off_one);
        mGpio_on_two = (ImageView) con.findViewById(R.id.gpio_on_two);
        mGpio_off_two = (ImageView) con.findViewById(R.id.gpio_off_two);
        mGpio_on_three = (ImageView) con.findViewById(R.id.gpio_on_three);
        mGpio_off_three = (ImageView) con.findViewById(R.id.gpio_off_three);

        mGpio_on_one.setOnClickListener(this);
        mGpio_off_one.setOnClickListener(this);
        mGpio_on_two.setOnClickListener(this);
        mGpio_off_two.setOnClickListener(this);
        mGpio_on_three.setOnClickListener(this);
        mGpio_off_three.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both start at 0, so a view whose id matches no case still reaches the listener as (0,
        // 0), the same pair that gpio_on_one sends.
        int type = 0;
        int value = 0;
        // The first five buttons all report type 0, with values 0 to 4 in their listed order;
        // gpio_off_three reports type 2 with value 6.
        switch (v.getId()) {
            case R.id.gpio_on_one:
                type = 0;
                value = 0;
                break;
            case R.id.gpio_off_one:
                type = 0;
                value = 1;
                break;
            case R.id.gpio_on_two:
                type = 0;
                value = 2;
                break;
            case R.id.gpio_off_two:
                type = 0;
                value = 3;
                break;
            case R.id.gpio_on_three:
                type = 0;
                value = 4;
                break;
            case R.id.gpio_off_three:
                type = 2;
                value = 6;
                break;
            default:
                break;
        }
        // With no listener registered the tap is simply dropped; nothing is held back for a
        // listener set later.
        if (gpioClickListener != null) {
            gpioClickListener.click(type, value);
        }

    }

    public interface GPIOClickListener {
        void click(int type, int value);
    }


    /**
     * Replaces any earlier listener, and passing null stops all forwarding.
     */
    public void setGPIOClickListener(GPIOClickListener listener) {
        this.gpioClickListener = listener;
    }

}
