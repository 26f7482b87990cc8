// Stand-in for the social networks' sign-in SDKs (vk, fb, ya, ks, go, msal: sign-in services,
// not rebuilt here). The device's account of the network (an android.accounts.Account whose type
// is the network's code) signs in at once; its token is base64url({"network", "account"}), which
// the stand-in city server's login reads to find or register that account's user.
package signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class SocialSignIn {
    /** The answer, on the main thread: a token, or null and the reason. */
    public interface Callback {
        void onSignIn(String token, String error);
    }

    private SocialSignIn() {
    }

    public static void signIn(Context context, final String network, final Callback callback) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(network);
        String token = null;
        if (accounts.length > 0) try {
            String json = new JSONObject().put("network", network).put("account", accounts[0].name).toString();
            token = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String answer = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSignIn(answer, answer == null ? "на устройстве нет аккаунта " + network : null);
            }
        });
    }
}
