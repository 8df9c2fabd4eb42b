/*
 * Tests the crash logger's JSON posting and its cache singleton. start makes a throwaway PKCS12
 * key with keytool and serves it from a local HttpsServer. It also installs, as the JVM default,
 * an SSL context that trusts that same key, so postJson can reach the server over HTTPS. Each
 * request adds its auth header and body to sent, and the mutable status and body fields decide
 * what the next reply holds. After each test, stop shuts the server down and puts back the saved
 * default socket factory.
 */
package com.payu.crashlogger

import androidx.test.core.app.ApplicationProvider
import com.payu.crashlogger.cache.PayUCrashLogsCache
import com.payu.crashlogger.network.NetworkUtils
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import ixdanor.app.com.ixdanor.AppTestRunner
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

@RunWith(AppTestRunner::class)
class CrashLogsTest {
  private val sent = mutableListOf<String>()

  /** A local HTTPS server answering each POST with [status] and [body], its key made by keytool. */
  private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
  /**
   * Read by the handler on every request, so changing it between calls affects only later replies.
   */
  private var status = 200
  private var body = """{"id":"1"}"""
  private val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

  private fun start(): String {
    // The empty temp file is removed at once, so only keytool writes a keystore at that path.
    val file = File.createTempFile("key", ".p12").apply { delete(); deleteOnExit() }
    ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keyalg", "RSA",
        "-alias", "k", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
        "-keystore", file.path, "-storepass", "secret").start().waitFor()
    val keys = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, "secret".toCharArray()) } }
    val ssl = SSLContext.getInstance("TLS")
    ssl.init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret".toCharArray()) }.keyManagers,
        TrustManagerFactory.getInstance("SunX509").apply { init(keys) }.trustManagers, null)
    // The trust managers come from the same keystore as the key managers, so connections opened
    // through this default accept the self-made certificate.
    HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
    server.httpsConfigurator = HttpsConfigurator(ssl)
    server.createContext("/") { exchange ->
      sent += exchange.requestHeaders.getFirst("X-Sentry-Auth") + " " + exchange.requestBody.reader().readText()
      val bytes = body.toByteArray()
      exchange.sendResponseHeaders(status, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    // The server was created on port 0, so the system picked a free port, which is read back here.
    return "https://127.0.0.1:${server.address.port}/store"
  }

  @After
  fun stop() {
    server.stop(0)
    HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
  }

  @Test
  fun postJsonAnswersByStatusAndBody() {
    val url = start()
    val log = JSONObject().put("message", "crash")
    assertEquals("""{"id":"1"}""", NetworkUtils.postJson(url, log, "KEY").toString())
    assertEquals(
        "Sentry sentry_version=7,sentry_client=com.payu.crashlogger/1.1.17-SNAPSHOT,sentry_key=KEY {\"message\":\"crash\"}",
        sent.single())
    body = "not json"
    // A 200 reply whose body does not parse as JSON makes postJson return null.
    assertNull(NetworkUtils.postJson(url, log, "KEY"))
    status = 500
    // A 500 reply makes postJson return the very log object it was given, which assertSame checks
    // by identity.
    assertSame(log, NetworkUtils.postJson(url, log, "KEY"))
    // A plain http URL gives no HTTPS connection to set up.
    assertEquals("{}", NetworkUtils.postJson(url.replace("https", "http"), log, "KEY").toString())
    // Three HTTPS posts reached the handler; the plain http call added nothing to sent.
    assertEquals(3, sent.size)
  }

  @Test
  fun cacheIsOneInstanceAcrossCalls() {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val cache = PayUCrashLogsCache.getInstance(context)
    assertNotNull(cache)
    // A second getInstance call with the same context yields the identical object.
    assertSame(cache, PayUCrashLogsCache.getInstance(context))
  }
}
