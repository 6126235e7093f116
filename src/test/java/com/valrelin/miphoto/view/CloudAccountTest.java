/*
 * Drives the cloud register, login, forgotten-password and upload screens against a PhpWebService.
 * A new server is started for each test on a free local port, with its files kept in a temporary
 * folder. Each cloud test first calls pointHostingAt so the connection data screen saves URLs that
 * point at that server. It then goes through the real screens and reads the results from
 * preferences, toasts, started intents and the server's records. The last test calls
 * PhotosWebService directly against a small HTTP server that echoes the first form value, to map
 * each numeric reply to its message.
 */
package com.valrelin.miphoto.view;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;
import com.valrelin.miphoto.model.Mediator;
import com.valrelin.miphoto.model.almacen.PhotosSQLite;
import com.valrelin.miphoto.model.almacen.PhotosWebService;
import com.valrelin.miphoto.model.pojo.Photo;
import com.valrelin.miphoto.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import phpservice.PhpWebService;

import static com.valrelin.miphoto.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud register, login, new password and upload against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    /**
     * Root folder handed to the server at start; the TemporaryFolder rule creates it before each
     * test and deletes it afterwards.
     */
    @Rule
    public final TemporaryFolder serverFiles = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, so server state does not carry over between tests.
     */
    private PhpWebService server;

    @Before
    public void setUp() throws Exception {
        // Set before any screen or server exists, because every test builds screens that start
        // background work and later waits on it with TestSupport.idle().
        TestSupport.runTasksInline();
        // Port 0 asks the system for a free port, and try-with-resources closes that socket so the
        // server can bind the same port straight after.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = PhpWebService.start(port, serverFiles.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The connection data screen: my hosting off, own URLs typed, save ticked. */
    private static void pointHostingAt(int port) {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // clicks below.
        DatosConexionActivity screen = Robolectric.buildActivity(DatosConexionActivity.class).setup().get();
        // The first click switches my hosting off; the other test file shows that with it on, save
        // stores the app's own URL strings instead of the typed ones.
        screen.findViewById(R.id.toggleButton).performClick();
        type(screen, R.id.ET_hosting, "http://127.0.0.1:" + port + "/");
        type(screen, R.id.ET_register, "register.php");
        type(screen, R.id.ET_login, "login.php");
        type(screen, R.id.ET_upload, "upload.php");
        type(screen, R.id.ET_upload_binary, "upload_binary.php");
        type(screen, R.id.ET_get_list, "get_list.php");
        type(screen, R.id.ET_send_new_password, "send_new_password.php");
        // Ticking save stores the fields and closes the screen, and the isFinishing check makes
        // sure this happened before any test calls the server.
        screen.findViewById(R.id.checkBox_save).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Fills the register screen with the fixed password "secret1" typed twice and clicks the given
     * cloud or device button. It returns the intent that the screen started, or null when it
     * started none, as on a refused registration.
     */
    private static Intent register(String name, String mail, int button) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.editText_user, name);
        type(screen, R.id.editText_password, "secret1");
        type(screen, R.id.editText_password2, "secret1");
        type(screen, R.id.editText_mail, mail);
        screen.findViewById(button).performClick();
        // Waits for the background task, so that its toast or started screen exists before the
        // caller reads it.
        TestSupport.idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Same pattern for the login screen; the returned intent names the screen opened after a
     * successful login, and is null after a refused one.
     */
    private static Intent login(String name, String password, int button) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.ET_name, name);
        type(screen, R.id.ET_password, password);
        screen.findViewById(button).performClick();
        TestSupport.idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Compares by the class name held in the intent's component, so it needs an intent that was
     * actually started.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void registerInCloud() {
        pointHostingAt(server.port());
        assertOpens(LoginActivity.class, register("alice", "alice@example.com", R.id.btn_register_cloud));
        assertEquals("alice", TestSupport.prefs().getString("name", ""));

        // Same name with another mail gives ERROR_ALREADY_USER, and a new name with the taken mail
        // gives ERROR_MORE_THAN_ONE; neither attempt opens a screen.
        assertNull(register("alice", "other@example.com", R.id.btn_register_cloud));
        assertEquals(Constants.ERROR_ALREADY_USER, ShadowToast.getTextOfLatestToast());
        assertNull(register("alice2", "alice@example.com", R.id.btn_register_cloud));
        assertEquals(Constants.ERROR_MORE_THAN_ONE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginInCloud() {
        pointHostingAt(server.port());
        register("alice", "alice@example.com", R.id.btn_register_cloud);

        assertOpens(PhotosListActivity.class, login("alice", "secret1", R.id.btn_login_cloud));
        // A cloud login builds the table name as the user name plus "C_miPhoto", where the device
        // tests expect "D_miPhoto", and stores login_device as false.
        assertEquals("aliceC_miPhoto", TestSupport.prefs().getString("table_name", ""));
        assertFalse(TestSupport.prefs().getBoolean("login_device", true));
        assertTrue(TestSupport.prefs().getBoolean("login_status", false));

        // A wrong password shows ERROR_FALSE and resets login_status to false, so the flag that
        // the first login set to true is cleared.
        assertNull(login("alice", "wrong11", R.id.btn_login_cloud));
        assertEquals(Constants.ERROR_FALSE, ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.prefs().getBoolean("login_status", true));
        // A name that was never registered gives ERROR_NO_USER.
        assertNull(login("nobody", "secret1", R.id.btn_login_cloud));
        assertEquals(Constants.ERROR_NO_USER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudLoginWithServerStoppedShowsNoConnection() {
        pointHostingAt(server.port());
        register("alice", "alice@example.com", R.id.btn_register_cloud);
        // Stopping the server after the register step makes the next login fail to connect; the
        // screen shows ERROR_HTTP_NO_CONEXION and opens nothing.
        server.stop();

        assertNull(login("alice", "secret1", R.id.btn_login_cloud));
        assertEquals(Constants.ERROR_HTTP_NO_CONEXION, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordInCloud() {
        pointHostingAt(server.port());
        register("alice", "alice@example.com", R.id.btn_register_cloud);

        PasswordForgottenActivity screen = Robolectric.buildActivity(PasswordForgottenActivity.class).setup().get();
        // The new password comes back only as the text of this view.
        TextView shown = screen.findViewById(R.id.tv_show_password);
        type(screen, R.id.ET_mail, "alice@example.com");
        screen.findViewById(R.id.btn_new_password_cloud).performClick();
        TestSupport.idle();
        String password = shown.getText().toString();
        // The shown password must be non-empty and differ from "secret1". The old password must
        // then fail while the shown one succeeds, which proves the server replaced the stored
        // password.
        assertFalse(password.isEmpty());
        assertNotEquals("secret1", password);
        assertNull(login("alice", "secret1", R.id.btn_login_cloud));
        assertOpens(PhotosListActivity.class, login("alice", password, R.id.btn_login_cloud));

        // The same screen is reused for an unknown mail, and the view then shows the error text
        // instead of a password.
        type(screen, R.id.ET_mail, "nobody@example.com");
        screen.findViewById(R.id.btn_new_password_cloud).performClick();
        TestSupport.idle();
        assertEquals("Error, email not registered", shown.getText().toString());
    }

    @Test
    public void uploadSelectedPhotosToCloud() throws Exception {
        pointHostingAt(server.port());
        register("alice", "alice@example.com", R.id.btn_register_cloud);
        login("alice", "secret1", R.id.btn_login_cloud);
        // Photos sit on mounted storage in a folder named after the table, aliceC_miPhoto, which
        // the login above wrote to the preferences.
        File folder = new File(TestSupport.mountStorage(), "aliceC_miPhoto");
        File fresh = TestSupport.writeImage(new File(folder, "img_fresh.jpg"));
        File sent = TestSupport.writeImage(new File(folder, "img_sent.jpg"));
        PhotosSQLite store = new PhotosSQLite(TestSupport.app(), "aliceC_miPhoto");
        String freshPath = Uri.fromFile(fresh).toString();
        // The eighth constructor argument is the value read back by getStatus: 0 for the fresh
        // photo and 1 for the one already sent.
        store.savePhoto(null, new Photo(0, "alice", freshPath, "", 40.4, -3.7, "new", 0, 2000));
        store.savePhoto(null, new Photo(0, "alice", Uri.fromFile(sent).toString(), "", 0, 0, "old", 1, 1000));

        PhotosListActivity list = Robolectric.buildActivity(PhotosListActivity.class).setup().get();
        TestSupport.idle();
        // Select all picks both photos. Upload then skips the photo with status 1 and reports it
        // with the photo_already_uploaded toast.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.accion_select_all));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.accion_upload));
        assertEquals(list.getString(R.string.photo_already_uploaded), ShadowToast.getTextOfLatestToast());
        // The upload goes through one started service, which this call runs; idle() then lets its
        // results reach the list.
        assertEquals(1, TestSupport.runStartedServices());
        TestSupport.idle();

        // The server holds a byte-for-byte copy of the fresh photo under the same file name, and
        // no file for the photo already sent.
        assertArrayEquals(Files.readAllBytes(fresh.toPath()),
                Files.readAllBytes(new File(server.dir(), "img_fresh.jpg").toPath()));
        assertFalse(new File(server.dir(), "img_sent.jpg").exists());
        // The server keeps a single record for alice, whose path is the local file URI and whose
        // comment is the one saved above.
        List<Map<String, String>> records = server.records("alice");
        assertEquals(1, records.size());
        assertEquals(freshPath, records.get(0).get("path"));
        assertEquals("new", records.get(0).get("comment"));
        // After the upload the local row has status 1, and the first row of the list shows the
        // nube_done icon.
        assertEquals(1, store.getPhoto(null, freshPath).getStatus());
        ListView listView = list.findViewById(R.id.list);
        ImageView icon = listView.getAdapter().getView(0, null, listView).findViewById(R.id.IV_status);
        assertEquals(R.drawable.nube_done, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uploadWithDeviceLoginNeedsCloudAccount() throws Exception {
        pointHostingAt(server.port());
        // Register and login through the device buttons keep the account local, so upload must be
        // refused.
        register("alice", "alice@example.com", R.id.btn_register_device);
        assertOpens(PhotosListActivity.class, login("alice", "secret1", R.id.btn_login_device));

        PhotosListActivity list = Robolectric.buildActivity(PhotosListActivity.class).setup().get();
        // With a device login, upload only shows you_need_a_cloud_account and starts no service.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.accion_upload));
        assertEquals(list.getString(R.string.you_need_a_cloud_account), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.runStartedServices());
    }

    /** PhotosWebService on its own: no hosting, each reply code, empty reply, HTTP error, file checks. */
    @Test
    public void webServiceRepliesAndChecks() throws Exception {
        // Built before any hosting data is saved, the service answers ERROR_NO_DATA_HOSTING.
        PhotosWebService service = new PhotosWebService(TestSupport.app());
        assertEquals(Constants.ERROR_NO_DATA_HOSTING, service.checkLogin("alice", "secret1"));

        // replies with the first form value sent; "500" answers HTTP 500
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The regex removes the first key with its "=" and everything from the first "&", so
            // "a=x&b=y" replies "x" after URL decoding. The login name is the first field sent, so
            // the name becomes the reply.
            byte[] reply = URLDecoder.decode(form.replaceAll("^[^=]*=|&.*$", ""), StandardCharsets.UTF_8)
                    .getBytes(StandardCharsets.UTF_8);
            // A reply of "500" turns the status into HTTP 500. An empty reply uses length -1,
            // which HttpServer sends as a response with no body.
            exchange.sendResponseHeaders(new String(reply).equals("500") ? 500 : 200,
                    reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        echo.start();
        try {
            pointHostingAt(echo.getAddress().getPort());
            // The position in this array is the reply code, so the array has to keep this order.
            String[] messages = {Constants.ERROR, Constants.SUCCESS, Constants.ERROR_CONEXION_DATABASE,
                    Constants.ERROR_FALSE, Constants.ERROR_ALREADY_USER, Constants.ERROR_MORE_THAN_ONE,
                    Constants.ERROR_EMPTY, Constants.ERROR_NO_USER, Constants.ERROR_FILE_SIZE,
                    Constants.ERROR_CONEXION_ANOTHER};
            for (int code = 0; code < messages.length; code++) {
                // checkLogin reads the first line and trims it, so sending " 7 \nmore" gives back
                // code 7, which maps to ERROR_NO_USER.
                assertEquals(messages[code], service.checkLogin(" " + code + " \nmore", "p"));
            }
            // A code outside 0 to 9, here 10, falls back to ERROR.
            assertEquals(Constants.ERROR, service.checkLogin("10", "p"));
            // An empty body, or a first line holding only a space, is reported as an empty first
            // line.
            assertEquals(Constants.ERROR_LECTURA_PRIMERA_LINEA_HTML_VACIA, service.checkLogin("", "p"));
            assertEquals(Constants.ERROR_LECTURA_PRIMERA_LINEA_HTML_VACIA, service.checkLogin(" \nx", "p"));
            assertEquals(Constants.ERROR, service.checkLogin("500", "p"));
            // sendNewPassword takes the code from the first line and the password, trimmed, from
            // the second, so "1\n newpw " gives SUCCESS and "newpw". It returns null when there is
            // no second line or when the code is not 1.
            assertArrayEquals(new String[]{Constants.SUCCESS, "newpw"}, service.sendNewPassword("1\n newpw "));
            assertNull(service.sendNewPassword("1"));
            assertNull(service.sendNewPassword("3\nnewpw"));
        } finally {
            echo.stop(0);
        }

        File big = new File(TestSupport.mountStorage(), "big.jpg");
        // setLength sets the size to one byte over MAX_SIZE_MEGA_BYTE without writing any data,
        // which is enough to trip the size check.
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(Constants.MAX_SIZE_MEGA_BYTE + 1);
        }
        // The echo server is already stopped here, yet the result is ERROR_FILE_SIZE and not a
        // connection error, because the size check decides first.
        assertEquals(Constants.ERROR_FILE_SIZE, service.uploadBinary(null, Uri.fromFile(big)));
        // a Mediator made without a context works with the one each call hands it
        assertEquals(Constants.ERROR_FILE_SIZE, new Mediator().uploadPhoto(TestSupport.app(), Uri.fromFile(big)));
        // The hosting still points at the stopped echo server's port, so saving a photo to the
        // cloud cannot connect.
        assertEquals(Constants.ERROR_HTTP_NO_CONEXION, new Mediator().savePojoNube(TestSupport.app(), new Photo()));
        // A missing file and a null URI both give plain ERROR.
        assertEquals(Constants.ERROR, service.uploadBinary(null, Uri.fromFile(new File(big.getParent(), "none.jpg"))));
        assertEquals(Constants.ERROR, service.uploadBinary(null, null));
    }
}
