/*
 * Tests the push service against a push server run as a child JVM, and reads the server's printed
 * delivery lines to see what reached each user. The server starts once before all tests, and its
 * port is parsed from its first output line. After that, a daemon thread copies every later line
 * into a shared queue. The tests cover init and echo, formatting and deduplication of target ids
 * in sync and async pushes, and failure on overlong content or a closed connection.
 */
package pams.function.common.push.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import pams.function.common.push.bean.XPushClient;
import pams.function.common.push.service.XPushService;
import pushserver.PushServer;

/**
 * Runs the push service against the stand-in push server, started as its own process; what the
 * server prints, one line per delivery, is read back.
 */
@SpringBootTest
class XPushServiceImplTest {

    /**
     * The content is non-ASCII JSON, so the delivery lines also check that the text survives the
     * UTF-8 round trip.
     */
    private static final String CONTENT = "{\"title\":\"通知\",\"body\":\"会议改到三点\"}";

    /**
     * Shared by all tests. Each entry is one printed line with everything up to its first space
     * removed, leaving "target: content".
     */
    private static final BlockingQueue<String> delivered = new LinkedBlockingQueue<>();

    private static Process server;

    private static int port;

    @Autowired
    private XPushService pushService;

    @BeforeAll
    static void startServer() throws Exception {
        // The classpath entry that holds the compiled PushServer class, so the child JVM can load
        // it.
        String classes = new File(PushServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // With port argument 0 the server binds any free port. The reader below decodes its output
        // as UTF-8.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", classes, "pushserver.PushServer", "0").start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String started = reader.readLine();
        // The first line ends with the port after a colon, so text ending in ":41523" gives 41523.
        port = Integer.parseInt(started.substring(started.lastIndexOf(':') + 1));
        // Runs as a daemon so it cannot keep the test JVM alive. It ends when the server's output
        // closes.
        Thread printer = new Thread(() -> reader.lines().forEach(line -> delivered.add(line.substring(line.indexOf(' ') + 1))));
        printer.setDaemon(true);
        printer.start();
    }

    @AfterAll
    static void stopServer() {
        // Killing the process also closes every connection it holds.
        server.destroy();
    }

    @Test
    void initEchoesAndShutDownIgnoresNull() throws Exception {
        XPushClient client = pushService.init("localhost", port, "pams", XPushClient.SENDMODEL_DIRECT);
        assertThat(client.getCaller()).isEqualTo("pams");
        assertThat(client.getSendMode()).isEqualTo(XPushClient.SENDMODEL_DIRECT);
        assertThat(client.getInitReqId()).isPositive();
        assertThat(pushService.echo(client.getPmClient(), "pams")).isEqualTo("echo");
        // shutDown must accept null without throwing.
        pushService.shutDown(null);
        pushService.shutDown(client);

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so init
        // there fails to connect.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        assertThatThrownBy(() -> pushService.init("localhost", closedPort, "pams", XPushClient.SENDMODEL_DIRECT))
                .hasMessage("初始化推送客户端失败");
    }

    @Test
    void pushFormatsAndDeduplicatesIds() throws Exception {
        XPushClient client = pushService.init("localhost", port, "pams", XPushClient.SENDMODEL_INDIRECT);
        // SM1111 is listed twice but must be delivered only once.
        List<String> ids = List.of("SM1111", "SM2222", "SM1111");

        // The format turns each id into its target, so SM1111 becomes SM1111_1_app, and the server
        // prints one line per target.
        assertThat(pushService.push(ids, CONTENT, client, "app", "%s_1_app")).isTrue();
        assertThat(takeDeliveries()).containsExactlyInAnyOrder("SM1111_1_app: " + CONTENT, "SM2222_1_app: " + CONTENT);
        // The async path must format and deduplicate the same way.
        assertThat(pushService.pushAsync(ids, CONTENT, client, "app", "%s_1_app")).isTrue();
        assertThat(takeDeliveries()).containsExactlyInAnyOrder("SM1111_1_app: " + CONTENT, "SM2222_1_app: " + CONTENT);
        pushService.shutDown(client);
    }

    @Test
    void pushFailsOnTooLongMessageOrNoAnswer() throws Exception {
        XPushClient client = pushService.init("localhost", port, "pams", XPushClient.SENDMODEL_DIRECT);
        // 2049 characters is one over the server's 2048 limit. The server answers 557 and delivers
        // nothing, so push returns false.
        assertThat(pushService.push(List.of("SM1111"), "x".repeat(2049), client, "app", "%s")).isFalse();
        pushService.shutDown(client);
        // The connection is closed after shutDown, so no answer comes and push returns false.
        assertThat(pushService.push(List.of("SM1111"), CONTENT, client, "app", "%s")).isFalse();
        // Neither failed push may print a delivery.
        assertThat(delivered.poll(300, TimeUnit.MILLISECONDS)).isNull();
    }

    /**
     * The server prints before it answers, so every line of a push arrives shortly after it.
     */
    private static List<String> takeDeliveries() throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Waits up to five seconds for the first line, then keeps taking lines until 300 ms pass
        // with none, which marks the end of one push's batch.
        for (String line = delivered.poll(5, TimeUnit.SECONDS); line != null; line = delivered.poll(300, TimeUnit.MILLISECONDS)) {
            lines.add(line);
        }
        return lines;
    }
}
