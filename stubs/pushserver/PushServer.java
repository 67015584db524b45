package pushserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push manager server, which cannot be had. It speaks the stand-in client's
 * protocol (see com.xdja.pushmanagerclient.start.PMClient): it answers an echo with its text, and
 * for a send prints one line per target user with the content, then answers 200, or 557 without
 * delivering when the content is longer than 2048 characters. Start: PushServer PORT (0 for any
 * free port; the port it listens on is printed first).
 */
public class PushServer {

    private static final int MAX_LENGTH = 2048;

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("推送服务已启动,端口:" + server.getLocalPort());
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    /**
     * Serves one connection until the client closes it.
     */
    private static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                List<String> request = new ArrayList<>();
                for (int count = in.readInt(); count > 0; count--) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    request.add(new String(bytes, StandardCharsets.UTF_8));
                }
                String answer = "echo".equals(request.get(0)) ? request.get(1) : deliver(request);
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            }
        } catch (IOException closed) {
            // the client closed the connection
        }
    }

    private static String deliver(List<String> request) {
        String content = request.get(1);
        if (content.length() > MAX_LENGTH) {
            return "557";
        }
        for (String user : request.subList(2, request.size())) {
            System.out.println("投递 " + user + ": " + content);
        }
        return "200";
    }
}
