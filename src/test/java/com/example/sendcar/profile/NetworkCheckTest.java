/*
 * Robolectric tests for the network-test screen reached from the home grid, covering no
 * connection, a probe that cannot connect, and a probe answered locally. serveProbeSite makes a
 * throwaway key pair, trusts it through the JVM trust-store properties, and runs a one-shot HTTPS
 * server behind a local HTTP CONNECT proxy. proxyProbeTo routes only the probe host to that proxy.
 * The JVM-wide proxy selector, the trust-store properties and the speed held by the
 * ConnectionClassManager singleton are shared across tests, so the @After method puts all of them
 * back.
 */
package com.example.sendcar.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.example.sendcar.AppTest;
import com.example.sendcar.R;
import com.example.sendcar.activity.NetworkTestActivity;
import com.example.sendcar.network.ConnectionClassManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static com.example.sendcar.profile.ProfileTest.openFromHome;
import static com.example.sendcar.profile.ProfileTest.start;
import static com.example.sendcar.profile.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NetworkCheckTest extends AppTest {

    private final ProxySelector systemProxies = ProxySelector.getDefault();

    @After
    public void restoreProxiesAndTrust() {
        ProxySelector.setDefault(systemProxies);
        // Set by serveProbeSite; clearing them keeps the generated certificate from being the
        // trusted one for TLS in later tests.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        // Sets the singleton's speed back to -1, so a speed planted by
        // eachSpeedClassGetsItsOwnLabel does not stay in shared state.
        ReflectionHelpers.setField(ConnectionClassManager.getInstance(), "downloadKBitsPerSecond", -1d);
    }

    private static void setNetwork(NetworkInfo info) {
        // A null info leaves the shadow with no active network, which is the case
        // withoutAConnectionItSaysSo checks.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static void setWifi() {
        // Connected Wi-Fi with subtype 0, marked available.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits for my_network_two to become visible and treats that as the end of the run, then
     * checks the simulated-test label before any result is read.
     */
    private static NetworkTestActivity runTest() {
        NetworkTestActivity test = start(NetworkTestActivity.class, openFromHome("网络测试"));
        waitUntil(() -> test.findViewById(R.id.my_network_two).getVisibility() == View.VISIBLE);
        assertEquals("模拟测试完成", text(test, R.id.network_analog_test));
        return test;
    }

    @Test
    public void withoutAConnectionItSaysSo() {
        setNetwork(null);
        NetworkTestActivity test = runTest();
        assertEquals("暂无网络", text(test, R.id.network_detection_result_one));
        assertEquals("请检查网络设置", text(test, R.id.network_detection_result_two));
    }

    /** The host counts no traffic (TrafficStats unsupported), so the measured quality stays unknown. */
    @Test
    public void withWifiItRatesTheProbe() throws Exception {
        setWifi();
        serveProbeSite(1);
        NetworkTestActivity test = runTest();
        assertEquals("未知", text(test, R.id.network_detection_result_one));
        assertEquals("您当前的网络不可用,请检查网络连接！", text(test, R.id.network_detection_result_two));
    }

    /** The probe's proxy is a closed local port, so the probe fails at once. */
    @Test
    public void anUnreachableProbeEndsOnUnknown() throws IOException {
        setWifi();
        // Binds an ephemeral loopback port and closes it at once, leaving an address with no
        // listener, so the proxied connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        proxyProbeTo(closed.getLocalSocketAddress());
        NetworkTestActivity test = runTest();
        assertEquals("未知", text(test, R.id.network_detection_result_one));
        assertEquals("您当前的网络不可用,请检查网络连接！", text(test, R.id.network_detection_result_two));
    }

    /** The host counts no traffic, so each speed is set as the measured average before the probe answers. */
    @Test
    public void eachSpeedClassGetsItsOwnLabel() throws Exception {
        setWifi();
        serveProbeSite(4);
        // Each pair is a speed to plant and its expected label; the speed string also serves as
        // the assertion message, so a failure names the class that failed.
        String[][] classes = {{"3000", "优质"}, {"1000", "良好"}, {"300", "不稳定"}, {"100", "极差"}};
        // Each pass starts a new screen that probes again, which is why serveProbeSite answers
        // four connections, one per class.
        for (String[] c : classes) {
            ReflectionHelpers.setField(ConnectionClassManager.getInstance(), "downloadKBitsPerSecond", Double.parseDouble(c[0]));
            NetworkTestActivity test = start(NetworkTestActivity.class, openFromHome("网络测试"));
            // Waits only for a result label to appear, because the full run check in runTest is
            // not what this test measures.
            waitUntil(() -> !text(test, R.id.network_detection_result_one).isEmpty());
            assertEquals(c[0], c[1], text(test, R.id.network_detection_result_one));
        }
    }

    /**
     * The probe fetches https://www.baidu.com; here a local proxy answers it with a small page over TLS,
     * signed by a key made for the test and trusted through javax.net.ssl.trustStore.
     */
    private void serveProbeSite(int times) throws Exception {
        // createTempFile leaves an empty file, and deleting it lets keytool create a new store at
        // the path instead of meeting an empty one; deleteOnExit removes the store when the JVM
        // ends.
        File store = File.createTempFile("probe", ".p12");
        store.delete();
        store.deleteOnExit();
        // Uses keytool from the running Java home to make a self-signed RSA pair for the probe
        // host, with a matching SAN so hostname checks pass. The same file serves as trust store
        // on the client side and key store on the server side, because a self-signed certificate
        // is its own anchor.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "probe1", "-alias", "probe", "-keyalg", "RSA",
                "-dname", "CN=www.baidu.com", "-ext", "SAN=dns:www.baidu.com", "-validity", "2").start();
        // Stops here if keytool failed, before its output is loaded.
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "probe1");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "probe1".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "probe1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are passed; null trust managers and random source take the defaults,
        // since the server side does not check client certificates.
        tls.init(kmf.getKeyManagers(), null, null);
        ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Serves exactly `times` connections and then closes the listener. A connection that fails
        // still uses up one of those turns.
        new Thread(() -> {
            for (int i = 0; i < times; i++) {
                try (Socket client = proxy.accept()) {
                    // Reads the CONNECT request head up to its blank line before answering that
                    // the tunnel is open.
                    readHead(client);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Puts TLS over the already-open tunnel socket; autoClose false leaves the
                    // plain socket to the try-with-resources block.
                    SSLSocket site = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false);
                    site.setUseClientMode(false);
                    // The first read runs the TLS handshake and then reads the tunnelled request
                    // head.
                    readHead(site);
                    OutputStream out = site.getOutputStream();
                    // Content-Length 2 matches the two-byte body, and Connection: close tells the
                    // client that the body ends the exchange.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    site.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                proxy.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        proxyProbeTo(proxy.getLocalSocketAddress());
    }

    /** Sends the probe's requests (https://www.baidu.com) through an HTTP proxy at this local address. */
    private static void proxyProbeTo(SocketAddress address) {
        // Replaces the JVM-wide selector, which restoreProxiesAndTrust resets after each test.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the probe host goes to the proxy; any other host, such as a local backend,
                // is reached directly.
                return Collections.singletonList("www.baidu.com".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, address) : Proxy.NO_PROXY);
            }

            // Reports of failed proxy connections are ignored.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    private static void readHead(Socket socket) throws IOException {
        // Needs the peer to send nothing after the blank line until it gets an answer, because
        // this reader may buffer bytes past the head and they are dropped with it.
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        // Stops at the first empty line or at end of stream.
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
    }
}
