/*
 * Robolectric tests that drive MainActivity by calling its WebView clients, connectivity callbacks
 * and back dispatcher directly, then read the composed semantics tree for visible text. Each test
 * launches through the shared launch helper, and each callback is followed by idle so Compose
 * recomposes before the assertions run. Together they pin down the start URL, the progress and log
 * display, back handling, the error screen with retry, the offline pill, deep links and the
 * internal-URL check.
 */
package com.example

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on first use and cached for the rest of the test, so it must not be read before
     * controller is set.
     */
    private val webView by lazy { webView(activity) }

    @After
    fun tearDown() {
        // Tests that destroy the activity themselves are skipped here. Idling afterwards drains
        // any work posted during teardown.
        if (::controller.isInitialized && !activity.isDestroyed) controller.pause().stop().destroy()
        idle()
    }

    private fun receivedError(description: String, mainFrame: Boolean = true) {
        // WebResourceRequest is an interface, so a dynamic proxy answers isForMainFrame with the
        // chosen flag and returns null for every other method.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "isForMainFrame") mainFrame else null
        } as WebResourceRequest
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = description
        }
        // Calls the client that RngWebView installed, as a real failed load would, then idles so
        // the screen recomposes.
        shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
        idle()
    }

    @Test
    fun launchLoadsStartPage() {
        controller = launch()
        assertEquals("https://portal.example", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun progressShowsBarAndLogLineOnlyMidLoad() {
        controller = launch()
        // A node that carries ProgressBarRangeInfo counts as a visible progress bar.
        val hasBar = { nodes(activity).any { SemanticsProperties.ProgressBarRangeInfo in it.config } }
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        shadowOf(webView).webViewClient.onLoadResource(webView, "https://portal.example/app.js")
        idle()
        assertTrue(hasBar())
        assertTrue("https://portal.example/app.js" in texts(activity))
        // At 100 the load counts as finished, so both the bar and the logged URL must be gone.
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        idle()
        assertFalse(hasBar())
        assertFalse("https://portal.example/app.js" in texts(activity))
    }

    @Test
    fun backGoesBackWhileThereIsHistoryAndErrorScreenStaysOnlyUntilNextPageStarts() {
        controller = launch()
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        // Back is pressed once before the error and once after it. Both presses must reach goBack,
        // so the error screen does not take over back while history exists.
        receivedError("net::ERR_NAME_NOT_RESOLVED")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, shadowOf(webView).goBackInvocations)
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://portal.example", null)
        idle()
        assertFalse("net::ERR_NAME_NOT_RESOLVED" in texts(activity))
        shadowOf(webView).setCanGoBack(false)
        // With no history, back no longer calls goBack and the activity finishes instead.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mainFrameErrorShowsErrorScreenAndRetryReloads() {
        controller = launch()
        // A non-main-frame error must leave the page in place, so no Retry button appears.
        receivedError("net::ERR_BLOCKED", mainFrame = false)
        assertFalse("Retry" in texts(activity))
        receivedError("net::ERR_NAME_NOT_RESOLVED")
        assertTrue(texts(activity).containsAll(listOf("net::ERR_NAME_NOT_RESOLVED", "Retry")))
        // Finds the node whose text list contains Retry and invokes its click action directly.
        nodes(activity).first { "Retry" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            .config[SemanticsActions.OnClick].action!!()
        idle()
        assertFalse("net::ERR_NAME_NOT_RESOLVED" in texts(activity))
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun offlinePillFollowsNetworkAndReconnectReloadsOnce() {
        controller = launch()
        // Launched without goOnline, the activity starts with the OFFLINE pill shown.
        assertTrue("OFFLINE" in texts(activity))
        val connectivityManager = activity.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivityManager.activeNetwork!!
        // single() also asserts that exactly one network callback is registered.
        val callback = shadowOf(connectivityManager).networkCallbacks.single()
        callback.onAvailable(network)
        idle()
        assertFalse("OFFLINE" in texts(activity))
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // A second onAvailable while already online must not reload again.
        callback.onAvailable(network)
        idle()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        callback.onLost(network)
        idle()
        assertTrue("OFFLINE" in texts(activity))
    }

    @Test
    fun launchWithPortalLinkLoadsIt() {
        controller = launch("https://portal.example/account")
        assertEquals("https://portal.example/account", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun launchWithForeignLinkLoadsStartPage() {
        controller = launch("https://other.example/")
        assertEquals("https://portal.example", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun newIntentLoadsOnlyPortalLinksWhileAlive() {
        controller = launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/news")))
        assertEquals("https://portal.example/news", shadowOf(webView).lastLoadedUrl)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("javascript:alert(1)")))
        assertEquals("https://portal.example/news", shadowOf(webView).lastLoadedUrl)
        // Once the activity is destroyed, a new intent must not load anything.
        controller.pause().stop().destroy()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/late")))
        assertEquals("https://portal.example/news", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun onlyHttpsPortalUrlsAreInternal() {
        assertTrue(isValidInternalUrl("https://portal.example/account?x=1"))
        // Covers null, plain http, other schemes, another host, and hosts that only start or end
        // like the portal's host.
        for (url in listOf(null, "http://portal.example/", "javascript:alert(1)", "file:///sdcard/x.html",
            "https://other.example/", "https://portal.example.evil.test/", "https://evilportal.example/")) {
            assertFalse(url, isValidInternalUrl(url))
        }
    }
}
