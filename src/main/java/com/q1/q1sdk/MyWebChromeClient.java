package com.q1.q1sdk;

import android.webkit.WebChromeClient;

/**
 * The SDK screen's chrome client; SDKMainActivity overrides what it handles.
 */
public class MyWebChromeClient extends WebChromeClient {
}
