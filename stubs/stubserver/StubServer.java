// Stand-in for the app's server (NanoHTTPD on localhost): countries, phone codes, profile, pictures.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the app's calls from localhost on a free port: a fixed country list, a random six-digit
 * code per phone that is printed and returned, and a profile update. The update checks the token
 * (401) and, for manual logins, the old password (402), then overwrites the editable fields, the
 * password and the picture and returns providerJson. Pictures are held in memory and served by
 * their path.
 */
public class StubServer extends NanoHTTPD {

    private static final Gson GSON = new Gson();
    private static final String[] EDITABLE = {"first_name", "last_name", "phone", "country_phone_code",
            "bio", "address", "zipcode", "IR_code"};
    public final Map<String, String> driver = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public String password;
    private final Map<String, byte[]> pictures = new HashMap<>();
    public final String url;

    public StubServer() throws IOException {
        super("localhost", freePort());
        driver.put("token", UUID.randomUUID().toString());
        start(SOCKET_READ_TIMEOUT, false);
        url = "http://localhost:" + getListeningPort() + "/";
    }

    public String providerJson() {
        return GSON.toJson(Map.of("success", true, "provider", driver));
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            String uri = session.getUri();
            if (uri.equals("/api/countries")) {
                return json(Map.of("country", List.of(Map.of("countryphonecode", "+91", "phoneNumberLength", 10,
                        "phoneNumberMinLength", 10))));
            } else if (uri.equals("/api/verification")) {
                Map<?, ?> body = GSON.fromJson(files.get("postData"), Map.class);
                String phone = "" + body.get("country_phone_code") + body.get("phone");
                codes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
                System.out.println("SMS to " + phone + ": your code is " + codes.get(phone));
                return json(Map.of("success", true, "otpForSms", codes.get(phone)));
            } else if (uri.equals("/api/provider/update")) {
                return update(files);
            } else if (pictures.containsKey(uri)) {
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg",
                        new ByteArrayInputStream(pictures.get(uri)), pictures.get(uri).length);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, uri);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response update(Map<String, String> files) throws IOException {
        if (!driver.get("token").equals(read(files, "token"))) {
            return json(Map.of("success", false, "errorCode", 401));
        }
        if ("manual".equals(driver.get("login_by")) && !password.equals(read(files, "old_password"))) {
            return json(Map.of("success", false, "errorCode", 402));
        }
        for (String key : EDITABLE) {
            driver.put(key, read(files, key));
        }
        if (!read(files, "new_password").isEmpty()) {
            password = read(files, "new_password");
        }
        if (files.containsKey("pictureData")) {
            String path = "pictures/" + UUID.randomUUID() + ".jpg";
            pictures.put("/" + path, Files.readAllBytes(Paths.get(files.get("pictureData"))));
            driver.put("picture", url + path);
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", providerJson());
    }

    /** NanoHTTPD keeps each part in a file; an empty one has the path "". */
    private static String read(Map<String, String> files, String name) throws IOException {
        String path = files.getOrDefault(name, "");
        return path.isEmpty() ? "" : Files.readString(Paths.get(path));
    }

    private static Response json(Map<String, Object> body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", GSON.toJson(body));
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
