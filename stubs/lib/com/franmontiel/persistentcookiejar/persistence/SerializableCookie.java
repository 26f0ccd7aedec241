package com.franmontiel.persistentcookiejar.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.Cookie;
import okio.ByteString;

/**
 * Stand-in for PersistentCookieJar's SerializableCookie (not served here): turns a cookie into a
 * hex string for SharedPreferences and back. A cookie without an expiry (a session cookie) comes
 * back as one again.
 */
public class SerializableCookie {
    private static final long NON_PERSISTENT = -1L;

    /**
     * The bytes are a DataOutputStream record, not the Java object serialization the library's
     * SerializableCookie writes. Strings saved by one can't be read by the other: decode gives
     * null for them.
     */
    public String encode(Cookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(cookie.name());
            out.writeUTF(cookie.value());
            out.writeLong(cookie.persistent() ? cookie.expiresAt() : NON_PERSISTENT);
            out.writeUTF(cookie.domain());
            out.writeUTF(cookie.path());
            out.writeBoolean(cookie.secure());
            out.writeBoolean(cookie.httpOnly());
            out.writeBoolean(cookie.hostOnly());
        } catch (IOException e) {
            return null;
        }
        return ByteString.of(bytes.toByteArray()).hex();
    }

    /** Null when the text is not an encoded cookie. */
    public Cookie decode(String encodedCookie) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                ByteString.decodeHex(encodedCookie).toByteArray()))) {
            Cookie.Builder builder = new Cookie.Builder().name(in.readUTF()).value(in.readUTF());
            long expiresAt = in.readLong();
            if (expiresAt != NON_PERSISTENT) builder.expiresAt(expiresAt);
            String domain = in.readUTF();
            builder.path(in.readUTF());
            if (in.readBoolean()) builder.secure();
            if (in.readBoolean()) builder.httpOnly();
            if (in.readBoolean()) builder.hostOnlyDomain(domain);
            else builder.domain(domain);
            return builder.build();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
