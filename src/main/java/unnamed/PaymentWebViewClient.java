/*
 * Page-loading callbacks for the payment WebView: a failed load shows a short toast built from the
 * error description, and a certificate error always cancels the load.
 */
package unnamed;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ipay.IpayAcitivity;

public final class PaymentWebViewClient extends WebViewClient
{
    private final Activity activity;
    
    public PaymentWebViewClient(final IpayAcitivity ipayAcitivity,
            final Activity parent)
    {
        super();
        
        this.activity = parent;
    }
    
    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl)
    {
        // Only the description reaches the user; the error code and the failing URL are dropped.
        final String message = "Oh no! " + description;
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onReceivedSslError(final WebView view,
            final SslErrorHandler handler, final SslError error)
    {
        // Refuse pages with invalid certificates
        handler.cancel();
    }
    
}
