/*
 * A Button subclass that adds no behaviour: each constructor passes its arguments unchanged to
 * Button's matching constructor.
 */
package garnovio.android.fce.memorapp.appviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used in list rows.
 */
public class BaseButton extends Button {

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
