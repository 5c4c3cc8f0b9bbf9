/*
 * Dialog button listener that confirms the pending JavaScript alert result on any click, letting
 * the waiting page script continue.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class PaymentJsResultListener implements DialogInterface.OnClickListener
{
    private final JsResult result;
    
    PaymentJsResultListener(final PaymentChromeClient paymentChromeClient, final JsResult result)
    {
        this.result = result;
    }
    
    public void onClick(final DialogInterface dialog, final int which)
    {
        this.result.confirm();
    }
}
