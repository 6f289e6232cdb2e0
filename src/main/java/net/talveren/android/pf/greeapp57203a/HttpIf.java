/*
 * Builds and sends GET and POST requests to the game server, encrypting parameters and decrypting
 * replies through CryptoUtil. Each request follows the same order: keyOrZero drops to key type 0
 * while no primary key is set, modeFlag turns the caller's mode into 0 (plain) or 1 (encrypted),
 * encodeParam encodes the parameters, and after a 200 reply the body is decrypted with a key
 * chosen by the same test. Keys come from two places: the per-instance nvKey read from native code
 * in the constructor, and the static primaryKey and secondaryKey that setKeys sets for all
 * instances. Failures return null instead of throwing.
 */
package net.talveren.android.pf.greeapp57203a;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpIf {

    /**
     * Global switch read by modeFlag: when a caller asks for mode 2, encryption is used only while
     * this is 1.
     */
    static int mode = 1;

    /**
     * Stays null until setKeys runs; while null, keyOrZero forces key type 0, so only nvKey is
     * used.
     */
    static String primaryKey = null;
    /**
     * Sent with primary-key requests as the key parameter, itself encrypted with nvKey.
     */
    static String secondaryKey;

    /**
     * When false, encodeParam and the decrypt step use nvKey even if a primary key is set.
     */
    public static boolean encryptEnabled = true;

    public native static byte[] NvGetKey();


    static interface Callback {
    }

    static Callback callback = null;

    /**
     * Static, so it holds the URL of the latest request from any instance; set only once a status
     * code came back.
     */
    static String lastRequestUrl;

    // 初期化
    HttpIf() {
        // Each new instance calls native NvGetKey; the bytes become nvKey using the platform
        // default charset.
        byte[] data = HttpIf.NvGetKey();
        nvKey = new String(data);
    }

    // Only reads the registered callback; no action is performed on it.
    private static void notifyCallback() {
        if (callback == null) {
            return;
        }
    }

    /**
     * Static: the keys apply to every HttpIf instance and every later request, including instances
     * already constructed.
     */
    public static void setKeys(String primaryKey, String secondaryKey) {
        HttpIf.primaryKey = primaryKey;
        HttpIf.secondaryKey = secondaryKey;
    }

    // The game server's address: the setting game.server, read at call time.
    static String server(String path) {
        return System.getProperty("game.server", "http://203.0.113.10") + path;
    }

    // リクエストを発行したRequestUrl
    public String requestUrl;


    // 前回のResponseCode
    int lastResponseCode = 0;
    /**
     * Key for all encryption when no primary key is in use; also encrypts secondaryKey.
     */
    String nvKey = null;

    // GET
    public final byte[] httpGet(String requestUrl, String param, int mode, int keyType) {
        // A mode of 4 or more means the reply body is returned as received, without decryption; 4
        // is removed so the rest still selects request encoding. For example mode 6 encodes the
        // request like mode 2 but returns the raw reply.
        boolean nobase64 = mode >= 4;
        if (nobase64) {
            mode -= 4;
        }

        // keyType must be settled before encodeParam and the later decrypt choice, which both read
        // it.
        keyType = keyOrZero(keyType);
        mode = modeFlag(mode);
        param = encodeParam(param, keyType, mode);

        // The parameters are appended straight to the URL, so callers pass a URL ending in a
        // prefix such as ?json=.
        this.requestUrl = requestUrl + param;

        // The body is copied in 1024-byte chunks until read returns end of stream or 0.
        byte[] data = new byte[1024];
        HttpURLConnection httpconnection = null;
        InputStream is = null;
        ByteArrayOutputStream out = null;
        // Stays empty unless the status is 200.
        byte[] result = new byte[]{};
        int response = 0;
        try {
            URL url = new URL(requestUrl + param);
            httpconnection = (HttpURLConnection) url.openConnection();
            httpconnection.setRequestMethod("GET");
            httpconnection.connect();

            response = httpconnection.getResponseCode();
            // lastRequestUrl and lastResponseCode change only after a status code was received; a
            // connection failure leaves them as they were.
            lastRequestUrl = this.requestUrl;

            lastResponseCode = response;
            ResponseLogger.log(response);
            if (response == HttpURLConnection.HTTP_OK) {
                is = httpconnection.getInputStream();

                out = new ByteArrayOutputStream();

                while (true) {
                    int dataSize = is.read(data);
                    if (dataSize <= 0) {
                        break;
                    }
                    out.write(data, 0, dataSize);
                }
                result = out.toByteArray();
            }

        } catch (Exception e) {
            // Any URL or I/O error returns null; the finally block still disconnects and closes
            // the streams.
            e.printStackTrace();

            notifyCallback();
            notifyCallback();
            return null;
        } finally {
            try {
                if (httpconnection != null) {
                    httpconnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                notifyCallback();
            }
        }

        // Only a 200 reply yields data; any other status returns null.
        if ((response == HttpURLConnection.HTTP_OK)) {
            if (nobase64 == true) {
                return result;
            }
            if (mode != 0) {
                byte[] decrypted;
                // Same key test as encodeParam, so replies to primary-key requests are decrypted
                // with primaryKey and all others with nvKey.
                if (keyType != 0 && encryptEnabled == true) {
                    decrypted = CryptoUtil.decrypt(result, primaryKey);
                } else {
                    decrypted = CryptoUtil.decrypt(result, nvKey);
                }
                return decrypted;
            } else {
                return result;
            }
        } else {
            notifyCallback();
            return null;
        }
    }

    // POST
    public final byte[] httpPost(String url, String param) {
        // Key type is 1 only while a primary key is set, and mode is 1 only while HttpIf.mode is
        // 1; otherwise the body goes out plain.
        final int keyType = keyOrZero(1);
        final int mode = modeFlag(2);

        String encoded = encodeParam(param, keyType, mode);
        // url must contain '?': the part before is the target and the part after starts the body,
        // followed by the encoded parameters. Without '?' the index throws before the try block,
        // and text after a second '?' is dropped. E.g. x.php?json= with parameters P posts json=
        // followed by P's encoded form.
        String server = url.split("\\?")[0];
        String query = url.split("\\?")[1];

        param = query + encoded;

        url = server;
        this.requestUrl = url;

        byte[] data = new byte[1024];
        InputStream is = null;
        HttpURLConnection httpconnection = null;
        ByteArrayOutputStream out = null;
        byte[] result;
        int response = 0;
        try {
            URL address = new URL(url);
            httpconnection = (HttpURLConnection) address.openConnection();
            httpconnection.setRequestMethod("POST");
            httpconnection.setDoOutput(true);
            httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = httpconnection.getOutputStream();
            // Body bytes use the platform default charset.
            os.write(param.getBytes());
            os.close();

            is = httpconnection.getInputStream();
            out = new ByteArrayOutputStream();

            while (true) {
                int dataSize = is.read(data);
                if (dataSize <= 0) {
                    break;
                }
                out.write(data, 0, dataSize);
            }

            result = out.toByteArray();


            lastRequestUrl = this.requestUrl;

            // The status is read only after the body; for error statuses getInputStream throws
            // first, so those requests end in the catch and return null.
            response = httpconnection.getResponseCode();
            ResponseLogger.log(response);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (httpconnection != null) {
                    httpconnection.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyCallback();
            }
        }
        // A 200 reply is decrypted with the same key choice as in httpGet; other statuses return
        // null.
        if ((response == HttpURLConnection.HTTP_OK)) {
            if (mode != 0) {
                byte[] decr;
                if (keyType != 0 && encryptEnabled == true) {
                    decr = CryptoUtil.decrypt(result, primaryKey);
                } else {
                    decr = CryptoUtil.decrypt(result, nvKey);
                }
                return decr;
            }
            return result;
        } else {
            notifyCallback();
            return null;
        }
    }

    public static byte[] base64Decode(String source) {
        // URL-safe alphabet with no line breaks, matching base64Encode.
        return Base64.decode(source, Base64.NO_WRAP | Base64.URL_SAFE);
    }


    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    // 暗号化のモード
    private static int modeFlag(int mode) {
        // The parameter hides the static field, so HttpIf.mode names the global switch. Mode 1
        // always encrypts, mode 2 encrypts only while HttpIf.mode is 1, any other value is plain;
        // e.g. mode 2 with HttpIf.mode 0 gives 0.
        if (mode == 1 || (mode == 2 && HttpIf.mode == 1)) {
            return 1;
        } else {
            return 0;
        }
    }

    private static int keyOrZero(int keyType) {
        //GameServerかPHPのキーが無い場合では非対応のため0を返す
        if (primaryKey == null) {
            return 0;
        }
        return keyType;
    }

    private String encodeParam(String param, int keyType, int mode) {
        if (mode == 0) {
            return param;
        }
        // With key type 0 or encryption disabled, the whole string is encrypted with nvKey and no
        // key parameter is added.
        if (keyType == 0 || encryptEnabled == false) {
            return CryptoUtil.encrypt(param, nvKey);
        }

        // Otherwise the parameters are encrypted with primaryKey and secondaryKey follows as the
        // key parameter, encrypted with nvKey.
        String converted = CryptoUtil.encrypt(param, primaryKey);
        converted += "&key=" + CryptoUtil.encrypt(secondaryKey, nvKey);

        return converted;
    }
}
