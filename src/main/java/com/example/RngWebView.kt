/*
 * Hosts a WebView inside Compose and turns its client callbacks into plain lambdas for the caller.
 * The AndroidView factory builds the view once: it enables JavaScript and DOM storage, wires both
 * clients, hands the view out through onWebViewCreated, and only then loads the url. Because the
 * factory does not run again, a later url value does not reload the view. A page start clears the
 * offline flag and the title. A main-frame error sets the flag and passes the error text through
 * the title lambda. Progress and every loaded resource URL are forwarded unchanged.
 */
package com.example

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun RngWebView(
    url: String,
    modifier: Modifier,
    onWebViewCreated: (WebView) -> Unit,
    onPageFinished: (String) -> Unit,
    onProgressChanged: (Int) -> Unit,
    onOfflineChanged: (Boolean) -> Unit,
    onTitleChanged: (String?) -> Unit,
    onLog: (String) -> Unit
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        onOfflineChanged(false)
                        onTitleChanged(null)
                    }

                    override fun onPageFinished(view: WebView, url: String) = onPageFinished(url)

                    override fun onLoadResource(view: WebView, url: String) = onLog(url)

                    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                        // Errors for subresources are ignored, so a failed image or script does
                        // not replace the page with the error state.
                        if (request.isForMainFrame) {
                            onOfflineChanged(true)
                            onTitleChanged(error.description.toString())
                        }
                    }
                }
                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) = onProgressChanged(newProgress)
                }
                onWebViewCreated(this)
                loadUrl(url)
            }
        }
    )
}
