/*
 * Keeps the saved login accounts and the last session in one JSON file, hlxsdk/accounts.json on
 * external storage. Every public method is synchronized and does a full read, change and write:
 * read parses the file into Data, update edits the account list in place, and write serializes the
 * whole Data back over the file. read falls back to an empty Data when the file is missing,
 * unreadable, not valid JSON or has a null accounts list. Read and write failures are only logged,
 * so no caller sees an exception.
 */
package com.welvavan.sdk;

import android.os.Environment;

import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The file on external storage that the games using this SDK share: the saved accounts (most recent
 * first) and the last session. It is read anew on each call, since another game may have written it.
 */
public class AccountStorage {
    private static final String TAG = "AccountStorage";
    private static final AccountStorage sInstance = new AccountStorage();

    public static class AccountItem {
        public String account;
        public String pwd;
    }

    public static class SessionData {
        public String account;
        public String token;
    }

    private static class Data {
        ArrayList<AccountItem> accounts = new ArrayList<AccountItem>();
        SessionData session;
    }

    public static AccountStorage shareInstance() {
        return sInstance;
    }

    /**
     * Drops the items of account from list and, when pwd is not null, puts {account, pwd} first.
     * Returns list.
     */
    public static List<AccountItem> update(List<AccountItem> list, String account, String pwd) {
        // The iterator's remove drops every entry for the account while walking the list; account
        // must not be null, since equals is called on it. Example: [a, b, a] with account a and
        // pwd p becomes [{a, p}, b].
        for (Iterator<AccountItem> it = list.iterator(); it.hasNext(); ) {
            if (account.equals(it.next().account)) {
                it.remove();
            }
        }
        // A null pwd only removes the account; removeAccount relies on this.
        if (pwd != null) {
            AccountItem item = new AccountItem();
            item.account = account;
            item.pwd = pwd;
            list.add(0, item);
        }
        return list;
    }

    /**
     * Each call parses the file anew, so changing the returned list does not save anything; the
     * list is empty when there is no file.
     */
    public synchronized List<AccountItem> loadAccount() {
        return read().accounts;
    }

    public synchronized void saveAccount(String account, String pwd) {
        Data data = read();
        update(data.accounts, account, pwd);
        write(data);
    }

    /** Drops the account, and the last session when it was that account's. */
    public synchronized void removeAccount(String account) {
        Data data = read();
        update(data.accounts, account, null);
        if (data.session != null && account.equals(data.session.account)) {
            data.session = null;
        }
        write(data);
    }

    public synchronized SessionData loadSessionData() {
        return read().session;
    }

    public synchronized void saveSessionData(String account, String token) {
        Data data = read();
        // Only one session is kept; it replaces any previous one.
        data.session = new SessionData();
        data.session.account = account;
        data.session.token = token;
        write(data);
    }

    private File file() {
        return new File(new File(Environment.getExternalStorageDirectory(), "hlxsdk"), "accounts.json");
    }

    private Data read() {
        File file = file();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies the whole file into memory in 4096-byte chunks; read returns -1 at end of
                // file, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // Decoded as UTF-8, the same charset write encodes with.
                Data data = Json.parseJsonObject(out.toString("UTF-8"), Data.class);
                // A file that parses but has a null accounts list is treated like no file, so
                // callers can use the list without a null check.
                if (data.accounts != null) {
                    return data;
                }
            } catch (Exception e) {
                // Parse failures, including Json's exception for text that yields no object, are
                // logged and the empty Data below is returned.
                HLog.error(TAG, "read " + file + ": " + e);
            }
        }
        return new Data();
    }

    private void write(Data data) {
        File file = file();
        // Creates the hlxsdk directory on the first save; its result is ignored, and a failure
        // shows up as the open below throwing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Json.toJson(data).getBytes("UTF-8"));
        } catch (Exception e) {
            HLog.error(TAG, "write " + file + ": " + e);
        }
    }
}
