/*
 * Stores the signed-in user's session values in the private "E-TopUp" SharedPreferences file and
 * ends the session. One editor is created in the constructor and shared by every setter. Each
 * setter commits at once, so the value is written before the call returns. String getters fall
 * back to a single space when a key is absent, both boolean flags fall back to false, and the
 * operator list is kept as Gson JSON.
 */
package app.com.sml_etopup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PrefManager {

    private SharedPreferences prefs;
    /**
     * Obtained once in the constructor and reused by all setters and by logout's clear.
     */
    private SharedPreferences.Editor editor;
    private int defaultMode = Context.MODE_PRIVATE;
    private Context context;

    public PrefManager(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("E-TopUp", defaultMode);
        editor = prefs.edit();
    }

    public ArrayList<String> getOperatorsAvailable() {
        Gson gson = new Gson();
        String json = prefs.getString("operators_available", "");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a list
        // of strings rather than a raw list.
        ArrayList<String> newList = gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return newList;
    }

    public void setFcmToken(String token) {
        editor.putString("fcmToken", token);
        editor.commit();
    }

    public void setOperatorsAvailable(ArrayList<String> newList) {
        Gson gson = new Gson();
        String json = gson.toJson(newList);
        editor.putString("operators_available", json);
        editor.commit();
    }

    public void setGroupTopUpStatus(boolean status) {
        editor.putBoolean("GroupTopUpStatus", status);
        editor.commit();
    }

    String getFcmToken() {
        return prefs.getString("fcmToken", " ");
    }

    public void setUserId(String id) {
        editor.putString("userid", id);
        editor.commit();
    }

    public void setUsername(String name) {
        editor.putString("username", name);
        editor.commit();
    }

    public boolean getGroupTopUpStatus() {
        return prefs.getBoolean("GroupTopUpStatus", false);
    }

    String getUserId() {
        return prefs.getString("userid", " ");
    }

    public void setUserEmail(String email) {
        editor.putString("useremail", email);
        editor.commit();
    }

    public String getUsername() {
        return prefs.getString("username", " ");
    }

    public void setMemberKey(String key) {
        editor.putString("MemberKey", key);
        editor.commit();
    }

    public String getMemberKey() {
        return prefs.getString("MemberKey", " ");
    }

    public void setMemberSalt(String salt) {
        editor.putString("MemberSalt", salt);
        editor.commit();
    }

    public String getMemberSalt() {
        return prefs.getString("MemberSalt", " ");
    }

    public void setLogId(String logId) {
        editor.putString("Logid", logId);
        editor.commit();
    }

    public String getLogId() {
        return prefs.getString("Logid", " ");
    }

    /**
     * Clears every stored key, including IsLoggedIn, so isLoggedIn returns false afterwards. The
     * context must be an Activity, because it is cast to one to finish it.
     */
    public void logout() {
        editor.clear();
        editor.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task instead of
        // stacking another login screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("IsLoggedIn", false);
    }

    /**
     * Only this setter writes true; the flag returns to false only when logout clears everything.
     */
    public void setLoggedIn() {
        editor.putBoolean("IsLoggedIn", true);
        editor.commit();
    }
}
