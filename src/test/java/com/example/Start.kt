/*
 * Runs the app under Robolectric without a device and holds the helpers the tests share. goOnline
 * fakes an internet-capable active network, and launch builds MainActivity from the launcher
 * intent and then idles. views, nodes and texts walk the window's view tree and its Compose
 * semantics tree, so tests can find the WebView and read what is on screen.
 */
package com.example

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The app's start. Android launches MainActivity; here Robolectric stands in for Android:
 * `mvn -B test -Dtest=Start [-Durl=https://portal.example/account]`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        goOnline()
        // Without -Durl the property is null, and the intent then carries no data.
        val activity = launch(System.getProperty("url")).get()
        println("Loaded: " + shadowOf(webView(activity)).lastLoadedUrl)
        println("On screen: " + texts(activity))
    }
}

fun goOnline() {
    val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Attaches the capabilities to the current active network, so a check such as
    // isNetworkAvailable sees internet.
    shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
}

/** Starts MainActivity from the package's launcher intent, with [url] as its data, and lets it compose. */
fun launch(url: String? = null): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    url?.let { intent.data = Uri.parse(it) }
    // setup() takes the activity through create, start, resume and visible. idle then advances the
    // main looper two seconds so that composition and posted work complete.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/**
 * Lazy depth-first walk that yields each parent before its children; a view that is not a group
 * yields only itself.
 */
fun views(view: View): Sequence<View> =
    sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())

/**
 * first() throws if the window holds no WebView.
 */
fun webView(activity: Activity) = views(activity.window.decorView).filterIsInstance<WebView>().first()

fun nodes(activity: Activity): List<SemanticsNode> {
    val root = views(activity.window.decorView).filterIsInstance<ViewRootForTest>().first()
    // Each step gathers the children of the previous level and stops at the first empty level, so
    // nodes come out breadth-first.
    return generateSequence(listOf(root.semanticsOwner.rootSemanticsNode)) { level ->
        level.flatMap { it.children }.ifEmpty { null }
    }.flatten().toList()
}

/**
 * Nodes without Text add nothing, and one node may add several strings.
 */
fun texts(activity: Activity) =
    nodes(activity).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
