/*
 * Chrome callbacks for the payment WebView: it opens pop-up windows as child WebViews inside the
 * payment view, shows JavaScript alerts as native dialogs and passes page progress to the
 * activity. onCreateWindow builds the child, appends it to the payment view, hands it to WebView
 * through the transport message and gives it a PopupChromeClient, so any window the child opens is
 * handled there. onCloseWindow depends on that append order, because it removes whichever child
 * was added last.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ipay.IpayAcitivity;

public final class PaymentChromeClient extends WebChromeClient
{
    private final Activity activity;
    
    private final WebView webView;
    
    public PaymentChromeClient(final IpayAcitivity ipayAcitivity, final Activity parent, final WebView content)
    {
        super();
        
        this.activity = parent;
        this.webView = content;
        
    }
    
    @Override
    public void onCloseWindow(final WebView window)
    {
        final ViewGroup root = this.webView;
        // Takes the last child because each new window is appended at the end; with two children
        // (indexes 0 and 1), index 1 is removed.
        final int index = root.getChildCount() - 1;
        root.removeViewAt(index);
    }
    
    @Override
    public boolean onCreateWindow(final WebView view,
            final boolean isDialog, final boolean isUserGesture,
            final Message resultMsg)
    {
        final Activity parent = this.activity;
        
        final WebView content = new WebView(parent);
        
        // A scale of 0 leaves the WebView at its default zoom.
        content.setInitialScale(0);
        content.setId(2);
        
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        content.getSettings().setSupportMultipleWindows(true);
        
        // The pop-up client gets both the new window and the payment view, so that a later close
        // can tell which of the two views holds the closing window.
        content.setWebChromeClient(new PopupChromeClient(this, parent, content, this.webView));
        content.setWebViewClient(new WebViewClient());
        
        final ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        content.setLayoutParams(layout);
        
        this.webView.addView(content);
        
        final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // The new WebView must be placed in the transport before the message is sent, or the
        // requested page has nowhere to load.
        transport.setWebView(content);
        
        content.requestFocus(View.FOCUS_DOWN);
        
        // Gives the pop-up focus on each tap, so that form fields in it can receive input.
        content.setOnTouchListener(new PaymentFocusTouchListener(this));
        
        // Sending the message finishes the window request; returning true reports that a window
        // was created.
        resultMsg.sendToTarget();
        
        return true;
    }
    
    @Override
    public boolean onJsAlert(final WebView view, final String url,
            final String message, final JsResult result)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new PaymentJsResultListener(this, result));
        // Since the dialog cannot be cancelled, OK is the only way to dismiss it, and OK always
        // confirms the JsResult so the page script resumes.
        builder.setCancelable(false).create().show();
        
        return true;
    }
    
    @Override
    public void onProgressChanged(final WebView view, final int newProgress)
    {
        // WebView reports 0 to 100, while the activity's progress bar runs from 0 to 10000, so 45
        // becomes 4500.
        final int activityProgress = newProgress * 100;
        this.activity.setProgress(activityProgress);
    }
    
}
