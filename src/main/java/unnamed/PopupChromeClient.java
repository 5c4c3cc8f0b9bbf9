/*
 * Chrome callbacks shared by a first-level pop-up and every window opened beneath it, because
 * onCreateWindow installs this same instance on each new child. Nested windows are appended to
 * parentView, the first-level pop-up, and popupView holds only the most recent of them.
 * onCloseWindow tells the two levels apart by the closing window's parent, then removes and
 * destroys that window. Alerts and progress work as they do for the payment view, each alert being
 * confirmed by an OK-only dialog.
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

final class PopupChromeClient extends WebChromeClient
{
    private final Activity activity;
    
    private final WebView parentView;
    private final WebView rootView;
    /**
     * Null unless this window has an open child; only the latest child is remembered.
     */
    private WebView popupView = null;
    
    PopupChromeClient(final PaymentChromeClient paymentChromeClient, final Activity parent,
            final WebView content, final WebView root)
    {
        this.activity = parent;
        this.parentView = content;
        this.rootView = root;
    }
    
    @Override
    public void onCloseWindow(final WebView window)
    {
        // The closing window is taken off the view that holds it: the root payment WebView for a
        // first-level window, the first-level window for a nested one. A second close finds it gone.
        if (window.getParent() == this.rootView) {
            this.rootView.removeView(window);
        } else {
            this.parentView.removeView(window);
            if (window == this.popupView) {
                this.popupView = null;
            }
        }
        // The window is taken out of the layout before it is destroyed, and it must not be used
        // afterwards.
        window.destroy();
    }
    
    @Override
    public boolean onCreateWindow(final WebView view,
            final boolean isDialog, final boolean isUserGesture,
            final Message resultMsg)
    {
        final WebView popup = new WebView(this.activity);
        this.popupView = popup;
        
        popup.setInitialScale(0);
        popup.setId(3);
        
        // Unlike the first-level pop-up, this window does not turn on multiple-window support or
        // automatic window opening.
        popup.getSettings().setJavaScriptEnabled(true);
        
        // Sharing this client means a window opened from the nested one is also added to
        // parentView and closes through the same onCloseWindow.
        popup.setWebChromeClient(this);
        popup.setWebViewClient(new WebViewClient());
        
        final ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popup.setLayoutParams(layout);
        
        // With fill-parent layout, the nested window covers the first-level pop-up that holds it.
        this.parentView.addView(popup);
        
        final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popup);
        
        popup.requestFocus(View.FOCUS_DOWN);
        
        popup.setOnTouchListener(new PopupFocusTouchListener(this));
        
        // The WebView is set in the transport first, and sending the message then lets the
        // requested page load into it.
        resultMsg.sendToTarget();
        
        return true;
    }
    
    @Override
    public boolean onJsAlert(final WebView view, final String url,
            final String message, final JsResult result)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new PopupJsResultListener(this, result));
        builder.setCancelable(false).create().show();
        
        return true;
    }
    
    @Override
    public void onProgressChanged(final WebView view, final int newProgress)
    {
        // The 0 to 100 progress is scaled to the activity's 0 to 10000 range, so 80 becomes 8000.
        final int activityProgress = newProgress * 100;
        this.activity.setProgress(activityProgress);
    }
    
}
