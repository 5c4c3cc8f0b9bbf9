/*
 * Touch listener that requests focus for a view on finger down or up when it lacks focus, then
 * returns false so the view still handles the touch.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class PaymentFocusTouchListener implements View.OnTouchListener
{
    PaymentFocusTouchListener(final PaymentChromeClient paymentChromeClient)
    {
    }
    
    public boolean onTouch(final View view, final MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }
        
        return false;
    }
}
