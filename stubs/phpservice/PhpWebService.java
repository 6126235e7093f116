/* Stand-in for the app's PHP web service, which cannot be had here. It follows the protocol stated
 * at the top of com.valrelin.miphoto.model.almacen.PhotosWebService: form POSTs (UTF-8
 * x-www-form-urlencoded), upload_binary.php?name=<file> with the raw file as body, HTTP 200 always,
 * the reply's first line a Constants PHP_ code ("1" success ... "9"), send_new_password.php's second
 * line the new password. Users (unique name, unique mail) and photo records live in memory; uploaded
 * files are written into the data folder.
 * A taken name answers "4" (PHP_ERROR_ALREADY_USER), a taken mail "5" (PHP_ERROR_MORE_THAN_ONE),
 * an empty field "6", an unknown name or mail "7", a wrong password "3", a body over 5 MB "8".
 * Start: mvn -B -q compile && java -cp target/classes phpservice.PhpWebService [port=8080] [dataDir] */
package phpservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhpWebService {

    static final String SUCCESS = "1", ERROR = "0", ERROR_FALSE = "3", ERROR_ALREADY_USER = "4",
            ERROR_MORE_THAN_ONE = "5", ERROR_EMPTY = "6", ERROR_NO_USER = "7", ERROR_FILE_SIZE = "8";
    static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyz23456789";
    static final long MAX_BYTES = 5L * 1024 * 1024;
    static final String[] PHOTO_FIELDS =
            {"id", "owner", "path", "pathFilter", "latitude", "longitude", "comment", "status", "time"};

    private final HttpServer server;
    private final File dir;
    private final Map<String, String[]> users = new HashMap<>(); // name -> {password, mail}
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PhpWebService(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the service on 127.0.0.1:port (0: any free port), keeping uploaded files in dir. */
    public static PhpWebService start(int port, File dir) throws IOException {
        return new PhpWebService(port, dir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File dir() {
        return dir;
    }

    /** The photo records kept for owner, each a field -> value map, in upload order. */
    public synchronized List<Map<String, String>> records(String owner) {
        return new ArrayList<>(records.getOrDefault(owner, new ArrayList<>()));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("phpservice").toFile();
        PhpWebService service = start(port, dir);
        System.out.println("PHP web service stand-in on http://127.0.0.1:" + service.port() + "/, files in " + dir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAtMost(exchange.getRequestBody(), MAX_BYTES + 1);
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = ERROR;
            } else if (script.equals("upload_binary.php")) {
                reply = uploadBinary(query(exchange.getRequestURI().getRawQuery()).get("name"), body);
            } else {
                Map<String, String> form = query(new String(body, StandardCharsets.UTF_8));
                reply = answer(script, form);
            }
        } catch (RuntimeException e) {
            reply = ERROR;
        }
        byte[] bytes = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String script, Map<String, String> form) {
        String name = form.get("name"), password = form.get("password"), mail = form.get("mail");
        switch (script) {
            case "register.php":
                if (empty(name) || empty(password) || empty(mail)) return ERROR_EMPTY;
                if (users.containsKey(name)) return ERROR_ALREADY_USER;
                if (userOfMail(mail) != null) return ERROR_MORE_THAN_ONE;
                users.put(name, new String[]{password, mail});
                return SUCCESS;
            case "login.php":
                if (empty(name) || empty(password)) return ERROR_EMPTY;
                if (!users.containsKey(name)) return ERROR_NO_USER;
                return users.get(name)[0].equals(password) ? SUCCESS : ERROR_FALSE;
            case "send_new_password.php":
                if (empty(mail)) return ERROR_EMPTY;
                String user = userOfMail(mail);
                if (user == null) return ERROR_NO_USER;
                StringBuilder newPassword = new StringBuilder();
                while (newPassword.length() < 8) newPassword.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
                users.get(user)[0] = newPassword.toString();
                return SUCCESS + "\n" + newPassword;
            case "upload.php":
                if (empty(form.get("owner")) || empty(form.get("path"))) return ERROR_EMPTY;
                if (!users.containsKey(form.get("owner"))) return ERROR_NO_USER;
                Map<String, String> record = new HashMap<>();
                for (String field : PHOTO_FIELDS) record.put(field, form.getOrDefault(field, ""));
                records.computeIfAbsent(form.get("owner"), k -> new ArrayList<>()).add(record);
                return SUCCESS;
            default: // get_list.php and anything else
                return ERROR;
        }
    }

    private String uploadBinary(String name, byte[] body) throws IOException {
        if (empty(name) || body.length == 0) return ERROR_EMPTY;
        if (body.length > MAX_BYTES) return ERROR_FILE_SIZE;
        Files.write(new File(dir, new File(name).getName()).toPath(), body);
        return SUCCESS;
    }

    private String userOfMail(String mail) {
        for (Map.Entry<String, String[]> user : users.entrySet()) {
            if (user.getValue()[1].equalsIgnoreCase(mail)) return user.getKey();
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** key=value&... (URL-encoded, UTF-8) -> map; null gives an empty map. */
    private static Map<String, String> query(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Reads up to limit bytes; the rest of a longer body is drained and dropped. */
    private static byte[] readAtMost(InputStream in, long limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            if (out.size() < limit) out.write(buf, 0, (int) Math.min(len, limit - out.size()));
        }
        return out.toByteArray();
    }
}
