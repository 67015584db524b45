package com.xdja.pushmanagerclient.start;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the push manager client library, which cannot be had. It talks to the stand-in
 * server pushserver.PushServer over one TCP connection. A field is its UTF-8 length and bytes. A
 * request is a count of fields, then the fields: "echo" and the text, or "send", the content and
 * the target users. An answer is one field: the echoed text, or the result code of a send.
 */
public class PMClient {

    private final String host;
    private final int port;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public PMClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean init(long reqId) {
        try {
            socket = new Socket(host, port);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String echo(long reqId, String caller, String msg, String ext) {
        return call(List.of("echo", msg));
    }

    public Result<List<String>> sendMsgByUser(long reqId, String caller, String appId, Message message, List<String> users,
                                              int sendMode, List<String> devTypes, String ext) {
        return send(message, users);
    }

    public Result<Long> asyncSendMsgByUser(long reqId, String caller, String appId, Message message, Set<String> users,
                                           int sendMode, List<String> devTypes, String ext) {
        return send(message, users);
    }

    public void shutDown(long reqId) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // the connection is gone either way
        }
    }

    private <T> Result<T> send(Message message, Collection<String> users) {
        List<String> request = new ArrayList<>();
        request.add("send");
        request.add(message.getCon());
        request.addAll(users);
        String answer = call(request);
        return answer == null ? null : new Result<>(Integer.parseInt(answer));
    }

    /**
     * Sends one request and reads its answer; null when no answer came.
     */
    private synchronized String call(List<String> request) {
        try {
            out.writeInt(request.size());
            for (String field : request) {
                byte[] bytes = field.getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            out.flush();
            byte[] answer = new byte[in.readInt()];
            in.readFully(answer);
            return new String(answer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
