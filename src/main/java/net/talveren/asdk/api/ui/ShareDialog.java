/*
 * Sets up the share popup. The constructor marks it as request type 2. setParams turns a sorted
 * map into a form-encoded body and hands it to setPostData.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.urls.Urls;

/**
 * The share page, posted the message and the image (a base64 PNG). Closing sends what 2.
 */
public class ShareDialog extends WebViewPopupDialog {
    public ShareDialog(Context context) {
        super(context);
        setRequestType(2);
    }

    public void setParams(TreeMap<String, Object> params) {
        StringBuilder post = new StringBuilder();
        try {
            // Parameters come out in key order, because the map is a TreeMap.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                // A Bitmap value is sent as its PNG bytes in Base64, with no line breaks. Any
                // other value goes through String.valueOf, so a null becomes "null".
                if (value instanceof Bitmap) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, png);
                    value = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
                }
                // Values are URL-encoded in UTF-8, but keys are not. For example, {msg=hi there}
                // gives the body msg=hi+there.
                post.append(post.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        setPostData(post.toString());
    }

    @Override
    protected String getEndPoint() {
        return Urls.getPageUrl("share");
    }
}
