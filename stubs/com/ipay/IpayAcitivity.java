/*
 * Stand-in for the iPay payment SDK's payment screen (the name is spelled as the app's callers
 * write it): a plain stand-in for the billing service. It never reports a payment as paid.
 */
package com.ipay;

import android.app.Activity;

/**
 * The app only uses this type as a constructor parameter of its payment web clients; nothing
 * starts it, so it is a plain Activity with no payment flow of its own.
 */
public class IpayAcitivity extends Activity {
}
