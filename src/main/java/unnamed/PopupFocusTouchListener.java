/*
 * Touch listener for nested pop-ups that requests focus on finger down or up if the view lacks it,
 * returning false so normal touch handling continues.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class PopupFocusTouchListener implements View.OnTouchListener
{
    PopupFocusTouchListener(final PopupChromeClient popupChromeClient)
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
