/*
 * Dialog button listener that confirms the pending JavaScript alert of a pop-up when clicked, so
 * its page script can continue.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class PopupJsResultListener implements DialogInterface.OnClickListener
{
    private final JsResult result;
    
    PopupJsResultListener(final PopupChromeClient popupChromeClient, final JsResult result)
    {
        this.result = result;
    }
    
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.result.confirm();
    }
    
}
