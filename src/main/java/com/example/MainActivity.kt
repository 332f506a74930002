/*
 * Runs a single full-screen web view inside Compose, with the system bars hidden. The start
 * address comes from the launch intent's data when isValidInternalUrl accepts it; otherwise a
 * fixed portal address is used. Compose state holds the load progress, the offline flags, the
 * error text and the log line. A network flow updates the offline pill and reloads the page once
 * the connection comes back. The WebView reference is stored both in Compose state and in an
 * activity field, so onNewIntent and onDestroy can reach it after RngWebView reports it through
 * onWebViewCreated.
 */
package com.example

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.darkBackground
import com.example.ui.theme.minimalWhite
import com.example.ui.theme.darkSurface
import kotlinx.coroutines.flow.collectLatest

class MainActivity : ComponentActivity() {
    /**
     * Set only from the onWebViewCreated callback and cleared in onDestroy. While it is null, a
     * new intent is ignored and destroy is skipped.
     */
    private var webView: WebView? = null

    /**
     * Runs when the activity gets a new intent while it already exists. It loads the new data
     * address into the current page only if isValidInternalUrl accepts it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent, such as the startUrl lookup, see
        // this data rather than the launch data.
        setIntent(intent)
        val dataString = intent.dataString

        // A null data string or a rejected one leaves the current page as it is. Nothing loads if
        // the web view has not been created yet.
        if (dataString != null && isValidInternalUrl(dataString)) {
            webView?.loadUrl(dataString)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide status bar and navigation bar (system bars) for a fully immersive app-like experience
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Swiping from an edge shows the hidden bars for a short time instead of restoring
            // them for good.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }

        enableEdgeToEdge()
        setContent {
            MyApplicationTheme {
                val localContext = LocalContext.current
                // Keyed on localContext, so the attribution context is rebuilt only when the
                // composition context changes. On API 30 and above it carries the
                // "default_attribution" tag; older versions use the plain context.
                val context = remember(localContext) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        localContext.createAttributionContext("default_attribution")
                    } else {
                        localContext
                    }
                }

                // Seeded from a one-time check so the pill is right on first frame, before the
                // network flow emits.
                var isOffline by remember { mutableStateOf(!isNetworkAvailable(context)) }
                var loadingProgress by remember { mutableFloatStateOf(0f) }
                // Set by RngWebView's onOfflineChanged. It is read only by the back handler.
                var showOffline by remember { mutableStateOf(false) }
                // Non-null text shows the full-screen OfflineScreen. Retry resets it to null.
                var errorMessage by remember { mutableStateOf<String?>(null) }
                // The latest line from onLog. It is shown only while a page is loading.
                var log by remember { mutableStateOf("") }
                // Compose-side copy of the web view, used by the network effect, the back handler
                // and retry.
                var webViewInstance by remember { mutableStateOf<WebView?>(null) }

                // Monitor network status
                LaunchedEffect(Unit) {
                    // Keyed on Unit, so this runs once per composition lifetime. The local flag
                    // tracks the previous state, so a reload fires only on an offline-to-online
                    // change. Repeated "online" emissions do not reload again.
                    var wasOffline = !isNetworkAvailable(context)
                    networkStatusFlow(context).collectLatest { isOnline ->
                        isOffline = !isOnline
                        if (isOnline && wasOffline) {
                            // Automatically retry when connection is restored
                            webViewInstance?.reload()
                        }
                        // Updated after the reload check, so the next emission is compared with
                        // this one.
                        wasOffline = !isOnline
                    }
                }

                BackHandler {
                    if (showOffline || webViewInstance?.canGoBack() == true) webViewInstance?.goBack() else finish()
                }

                // Zero content insets let the page draw under the hidden system bars instead of
                // leaving padding for them.
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    containerColor = darkBackground,
                    contentWindowInsets = WindowInsets(0, 0, 0, 0)
                ) { innerPadding ->
                    Box(modifier = Modifier.fillMaxSize().padding(innerPadding).background(darkBackground)) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            // Recomputed only when the intent's data string changes between
                            // compositions.
                            val startUrl = remember(intent?.dataString) {
                                val dataUrl = intent?.dataString
                                // The !! relies on isValidInternalUrl returning true only for a
                                // non-null argument.
                                if (isValidInternalUrl(dataUrl)) dataUrl!! else "https://portal.example"
                            }
                            // Progress arrives as 0–100 and is scaled to 0–1, so 45 becomes 0.45.
                            // onPageFinished is left empty.
                            RngWebView(
                                url = startUrl,
                                modifier = Modifier.fillMaxSize(),
                                onWebViewCreated = { wv ->
                                    webViewInstance = wv
                                    // Store WebView reference for Intent handling
                                    this@MainActivity.webView = wv
                                },
                                onPageFinished = {},
                                onProgressChanged = { progress -> loadingProgress = progress / 100f },
                                onOfflineChanged = { offline -> showOffline = offline },
                                onTitleChanged = { title -> errorMessage = title },
                                onLog = {
                                    log = it
                                }

                            )

                            // Progress Loading Indicator
                            val animatedProgress by animateFloatAsState(
                                targetValue = loadingProgress,
                                animationSpec = tween(durationMillis = 300),
                                label = "loadingProgress"
                            )
                            // Reads the state once, so visibility and the message shown use the
                            // same value in this composition.
                            val error = errorMessage

                            // The bar and log are shown only strictly between 0 and 1. For
                            // example, 0.45 shows them, while 0 (nothing loaded yet) and 1.0
                            // (100%) hide them. The bar itself animates toward the raw value over
                            // 300 ms.
                            if (loadingProgress > 0f && loadingProgress < 1f) {
                                LinearProgressIndicator(
                                    progress = { animatedProgress },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .align(Alignment.TopCenter),
                                    color = minimalWhite,
                                    trackColor = darkSurface,
                                )
                                // A single 9 sp line at 60% opacity, pinned bottom-left.
                                Text(
                                    text = log,
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                                    color = minimalWhite.copy(alpha = 0.6f),
                                    fontSize = 9.sp,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }

                            // Full Screen Error/Offline View Content
                            androidx.compose.animation.AnimatedVisibility(
                                visible = error != null,
                                enter = fadeIn(),
                                exit = fadeOut()
                            ) {
                                // Retry clears the error first, which starts the fade-out, and
                                // then reloads the web view if one exists.
                                OfflineScreen(
                                    onRetry = {
                                        errorMessage = null
                                        webViewInstance?.reload()
                                    },
                                    message = error
                                )
                            }
                        }

                        // Floating Offline Status Pill
                        androidx.compose.animation.AnimatedVisibility(
                            visible = isOffline,
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .padding(top = 48.dp),
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            // A rounded pill 48 dp below the top, placed in the outer Box so it
                            // draws over both the page and the error screen.
                            Box(
                                modifier = Modifier
                                    .padding(horizontal = 16.dp)
                                    .background(darkBackground, shape = RoundedCornerShape(24.dp))
                                    .padding(horizontal = 20.dp, vertical = 10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "OFFLINE",
                                    color = minimalWhite,
                                    style = MaterialTheme.typography.labelSmall.copy(
                                        fontWeight = FontWeight.Black,
                                        letterSpacing = 2.sp
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Destroys the web view after the superclass call and drops the field, so a later onNewIntent
     * finds null and loads nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
        webView = null
    }


}
