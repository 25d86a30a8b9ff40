package it.fenronor.lanottedellataranta;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import it.fenronor.lanottedellataranta.manager.UserManager;
import it.fenronor.lanottedellataranta.model.OAuth2Config;
import it.fenronor.lanottedellataranta.model.UserProfile;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users made on the stub servers through the app's own registration and login calls. */
public final class TestAccounts {

    public static final String PASSWORD = "pass1234";
    private static final Random RANDOM = new Random();

    /** Registers a user, verifies its mail and logs it in (token, profile, Parse session, provider). */
    public static String newVerifiedUser(String prefix) {
        String username = newUnverifiedUser(prefix);
        // the first login makes the Parse user, which sends the verification mail
        login(username, PASSWORD);
        followMailLink(email(username));
        login(username, PASSWORD);
        if (!UserManager.isUserVerified()) throw new AssertionError(username + " not verified");
        return username;
    }

    /** Registers a user (named prefix + a unique suffix) and does not log it in. */
    public static String newUnverifiedUser(String prefix) {
        String username = (prefix.length() > 8 ? prefix.substring(0, 8) : prefix)
                + Long.toString(System.currentTimeMillis(), 36) + Integer.toString(RANDOM.nextInt(1679616), 36);
        final int[] code = {Integer.MIN_VALUE};
        UserManager manager = new UserManager.UserManagerBuilder()
                .registrationConfig(new UserProfile("Test", "User", email(username), PASSWORD, username));
        manager.setRegistrationListener(c -> code[0] = c);
        try {
            manager.registrationUser();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        await(() -> code[0] != Integer.MIN_VALUE, 20000);
        if (code[0] != UserManager.REGISTRATION_SUCCESS) throw new AssertionError("registration of " + username + ": " + code[0]);
        return username;
    }

    public static String email(String username) {
        return username + "@example.com";
    }

    /** Runs UserManager's login chain as LoginActivity does; returns its LOGIN_* code. */
    public static int login(String username, String password) {
        final int[] code = {Integer.MIN_VALUE};
        UserManager manager = new UserManager.UserManagerBuilder().loginConfig(
                new OAuth2Config.OAuth2ConfigBuilder(username, password, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                        "https://www.app-host.example").grantType("password").build());
        manager.setLoginListener(c -> code[0] = c);
        manager.startLoginProcess();
        await(() -> code[0] != Integer.MIN_VALUE, 30000);
        return code[0];
    }

    /** Waits for the verification mail sent to this address and opens its link. */
    public static void followMailLink(String email) {
        File dir = new File(System.getProperty("user.dir"), "stubs/run/mail");
        final String[] link = {null};
        await(() -> {
            File[] mails = dir.listFiles((d, name) -> name.endsWith("-" + email + ".txt"));
            if (mails == null || mails.length == 0) return false;
            try {
                Matcher m = Pattern.compile("https?://\\S+").matcher(new String(Files.readAllBytes(mails[0].toPath()), "UTF-8"));
                link[0] = m.find() ? m.group() : null;
            } catch (Exception e) {
                return false;
            }
            return link[0] != null;
        }, 20000);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(link[0]).openConnection();
            c.setInstanceFollowRedirects(false);
            if (c.getResponseCode() >= 400) throw new AssertionError("verify link " + link[0] + ": " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper (where Volley and Parse deliver) until cond holds; fails after timeoutMs. */
    public static void await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
