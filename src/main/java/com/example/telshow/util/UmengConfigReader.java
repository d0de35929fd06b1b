/*
 * Loads Umeng settings from the asset file umeng_config.json into a holder whose values cannot
 * change after construction. readAssetText opens the asset, and readStreamToString joins its lines
 * into one string. readUmengConfig parses that text once per key and falls back to empty strings
 * when parsing fails. Errors are printed and swallowed at each step, so callers get a config
 * object instead of an exception.
 */
package com.example.telshow.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class UmengConfigReader {
    /**
     * The fields are set only in the constructor and have no setters.
     */
    public static class UmengConfig {
        private String appKey;
        private String channel;
        private String pushSecret;

        public UmengConfig(String appKey, String channel, String pushSecret) {
            this.appKey = appKey;
            this.channel = channel;
            this.pushSecret = pushSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }

        public String getPushSecret() {
            return pushSecret;
        }

    }

    /**
     * Keys are read in the order app_key, channel, push_secret. A missing key throws, which leaves
     * that key and every later key empty; a file with only app_key yields that key plus an empty
     * channel and push_secret. An empty channel value is replaced by the package name, but a
     * missing channel key is not.
     */
    public static UmengConfig readUmengConfig(Context ctx) {
        String umeng_config_json_string = readAssetText(ctx, "umeng_config.json");
        String app_key = "";
        String channel = "";
        String push_secret = "";
        try {
            app_key = new JSONObject(umeng_config_json_string).getString("app_key");
            channel = new JSONObject(umeng_config_json_string).getString("channel");
            if(channel.length() == 0){
                channel = ctx.getPackageName();
            }
            push_secret = new JSONObject(umeng_config_json_string).getString("push_secret");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UmengConfig(app_key, channel, push_secret);
    }

    /**
     * If the asset cannot be opened, is stays null and is still passed on. Building the reader
     * then throws, the exception is caught, and the result is an empty string, so parsing later
     * falls back to empty values.
     */
    public static String readAssetText(Context ctx, String file_name) {
        InputStream is = null;
        try {
            is = ctx.getResources().getAssets().open(file_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readStreamToString(is);
    }

    /**
     * Lines are joined without separators, because readLine strips line endings. Whitespace
     * between JSON tokens is not needed, so parsing still works.
     */
    private static String readStreamToString(InputStream is) {
        InputStreamReader isReader = null;
        BufferedReader bufferedReader = null;
        String result = "";
        try {
            isReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(isReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the raw stream and then both readers. Each close has its own null guard and
            // IOException handler, so one failed close does not skip the others.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isReader != null) {
                try {
                    isReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
