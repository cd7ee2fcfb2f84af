/*
 * Runs one loopback HTTP server per JVM and routes its root path to a per-sandbox AppServer. The
 * listener touches the lazy server, which starts it and publishes its URLs as system properties.
 * Reading server installs the calling sandbox's handler, and awaitMain polls the main looper until
 * a condition holds.
 */
package appserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Paths
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * The stand-in app server (stubs/appserver) for tests: one HTTP server per JVM on a free loopback port,
 * started before the first test (see [AppServerListener]), with the app's server settings pointed at it.
 */
object TestAppServer {

    /** The JVM's one HTTP server. Read through the system class loader, so every Robolectric sandbox shares it. */
    @JvmStatic
    val http: HttpServer by lazy {
        // Port 0 lets the OS pick a free port.
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/", AppServer(Paths.get(AppServer.DATA_FILE)))
            start()
            val base = "http://127.0.0.1:${address.port}/"
            System.setProperty("app.server.url", base + "api/v1/")
            System.setProperty("app.attribution.url", base)
            System.setProperty("app.attribution.oppo.url", base)
        }
    }

    private val shared: HttpServer by lazy {
        // Calls the static getHttp on the class loaded by the system class loader, so every
        // sandbox's copy of this object reaches the same server.
        ClassLoader.getSystemClassLoader().loadClass(TestAppServer::class.java.name)
            .getMethod("getHttp").invoke(null) as HttpServer
    }
    private val own: AppServer by lazy { AppServer(Paths.get(AppServer.DATA_FILE)) }

    /**
     * This Robolectric sandbox's stand-in (each sandbox has its own); reading it makes it the one that answers.
     * A test reads and sets its state (SMS codes, free uses, paid orders).
     */
    val server: AppServer
        get() = synchronized(shared) {
            // The identity hash marks whose handler is installed, and the JVM-wide property lets
            // every sandbox see that mark.
            val id = "${System.identityHashCode(own)}"
            // Swaps the handler only when another sandbox's handler is active; the lock keeps the
            // remove and the create from interleaving.
            if (System.getProperty("appserver.installed") != id) {
                shared.removeContext("/")
                shared.createContext("/", own)
                System.setProperty("appserver.installed", id)
            }
            own
        }
}

/** Surefire listener: starts the stand-in before any test, so the app's first request already reaches it. */
class AppServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        // Reading the lazy property starts the server and sets the URL properties.
        TestAppServer.http
    }
}

/** Runs the main looper (Robolectric) until [condition] holds, for at most [timeoutMs]; false if it never did. */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Each pass runs queued main-looper work before the check, then sleeps 10 ms.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}
