package com.q1.q1sdk;

import android.webkit.WebViewClient;

/**
 * The SDK screen's page client; SDKMainActivity overrides what it handles.
 */
public class myWebViewClient extends WebViewClient {
}
