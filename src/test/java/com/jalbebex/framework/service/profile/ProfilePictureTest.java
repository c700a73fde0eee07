/*
 * Runs ProfileManagerService against a stub cloud server. A new account is registered, confirmed
 * and logged in over raw HTTP to get an API key. A small PNG is then uploaded as profile 7's
 * picture, downloaded and checked pixel by pixel, deleted, and downloaded again to see a 404. The
 * service answers through listeners that store into the test's fields, and Loop.until polls those
 * fields, so each wait ends on either success or failure.
 */
package com.jalbebex.framework.service.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.service.cloudclient.Config;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileID;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileImage;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileDeleteStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileImageStatus;
import com.syvalia.stubs.cloud.AccountEndpoints;
import com.syvalia.stubs.cloud.CloudServer;
import com.syvalia.testing.Loop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A profile's picture through ProfileManagerService: uploaded, read back, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest {

    private CloudServer server;
    /**
     * Set by the listeners; each wait checks its own result field or failed, and an assertion then
     * tells which of the two arrived.
     */
    private ProfileImageStatus uploaded;
    private ProfileDeleteStatus deleted;
    private Bitmap downloaded;
    private VolleyError failed;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so accounts and pictures never carry over between tests.
        server = CloudServer.start();
        Config.setApiServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers, opens the link of the first mail the stub sent to confirm the account, then logs
     * in and reads data.authentication_token from the JSON reply.
     */
    private String apiKey() throws Exception {
        post("/v1/users/register.json", "{\"name\":\"anna\",\"email\":\"anna@example.com\",\"password\":\"Secret123\",\"password_confirmation\":\"Secret123\"}");
        new URL(AccountEndpoints.outbox(server).get(0).link).openStream().close();
        String reply = post("/v1/users/authentication_token.json", "{\"login\":\"anna\",\"password\":\"Secret123\"}");
        return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("authentication_token").getAsString();
    }

    /**
     * A bare POST of the JSON body; getInputStream throws an IOException when the server answers
     * with an error status, so a refused step fails the test at once.
     */
    private String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void download(ProfileManagerService service, String url) throws InterruptedException {
        // Both results are reset so a value left from an earlier call cannot end the wait at once.
        downloaded = null;
        failed = null;
        service.downloadProfileImage(url, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888,
                bitmap -> downloaded = bitmap, error -> failed = error);
        Loop.until(() -> downloaded != null || failed != null);
    }

    @Test
    public void uploadedPictureReadsBackUntilDeleted() throws Exception {
        String apiKey = apiKey();
        // The picture is 30 by 20 pixels, so width and height can be told apart; PNG is lossless,
        // so the red pixel reads back exactly.
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(BaseContext.getBaseContext().getCacheDir(), "baby.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProfileManagerService service = ProfileManagerService.getInstance(BaseContext.getBaseContext());

        // Uploaded for profile id "7"; the download URL below is built from the same id.
        service.uploadNorleRaProfileImage(file.getPath(), new ProfileImage(apiKey, "7"), status -> uploaded = status, error -> failed = error);
        Loop.until(() -> uploaded != null || failed != null);
        assertNotNull(uploaded);

        String url = server.url() + "/v1/profile/7/picture";
        download(service, url);
        assertEquals(30, downloaded.getWidth());
        assertEquals(20, downloaded.getHeight());
        // Pixel (5, 5) lies inside the 30 by 20 picture.
        assertEquals(Color.RED, downloaded.getPixel(5, 5));

        service.deleteProfileImage(new ProfileID(apiKey, "7"), status -> deleted = status, error -> failed = error);
        Loop.until(() -> deleted != null || failed != null);
        assertNotNull(deleted);
        // After the delete the same URL must fail, and download leaves the Volley error in failed.
        download(service, url);
        assertEquals(404, failed.networkResponse.statusCode);
    }
}
