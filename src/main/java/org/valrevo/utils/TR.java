/*
 * Serves translated text for each TRKey from a table built lazily on first use. The build reads
 * English and then lays the chosen language's entries over it. setLanguage stores the choice and
 * drops the table, so the next lookup rebuilds it. getFontCharacters gathers every character in
 * the table so a FreeType font can be generated that covers them.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.io.IOException;
import java.io.Reader;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Properties;

import org.valrevo.app.Customization.TRKey;

/**
 * Translation lookup. The table of a language is tr/<language>.properties (UTF-8) under the
 * assets; a language without a table, and a key missing from one, fall back to English. The
 * chosen language is kept in the settings.
 */
public class TR {
    private static final String TAG = "TR";
    private static final String SETTINGS_LANGUAGE = "language";
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Read from the settings once, defaulting to the device locale's language; after that only
     * setLanguage changes it.
     */
    private static String m_language;
    private static EnumMap<TRKey, String> m_table;

    public static String get(TRKey key) {
        if (m_table == null) {
            load();
        }
        String text = m_table.get(key);
        // A key that no table provides returns its enum name, so missing text appears on screen as
        // the key itself.
        return text != null ? text : key.name();
    }

    public static String getLanguage() {
        if (m_language == null) {
            m_language = RemoteSettings.getString(SETTINGS_LANGUAGE, Locale.getDefault().getLanguage());
        }
        return m_language;
    }

    public static void setLanguage(String language) {
        m_language = language;
        RemoteSettings.putString(SETTINGS_LANGUAGE, language);
        m_table = null;
    }

    public static String getFontFile() {
        return "fonts/DejaVuSans.ttf";
    }

    /**
     * The default characters of the font generator and every character of the current table.
     */
    public static String getFontCharacters() {
        if (m_table == null) {
            load();
        }
        StringBuilder chars = new StringBuilder(FreeTypeFontGenerator.DEFAULT_CHARS);
        for (String text : m_table.values()) {
            // Each code point is appended only when indexOf does not already find it in the
            // builder, so the table's text adds no repeats.
            text.codePoints().filter(c -> chars.indexOf(new String(Character.toChars(c))) < 0).forEach(chars::appendCodePoint);
        }
        return chars.toString();
    }

    private static void load() {
        EnumMap<TRKey, String> table = new EnumMap<>(TRKey.class);
        read(table, DEFAULT_LANGUAGE);
        // The chosen language overwrites English key by key; keys it lacks keep their English
        // text.
        if (!DEFAULT_LANGUAGE.equals(getLanguage())) {
            read(table, getLanguage());
        }
        // The field is assigned only after both reads, so a failed read still leaves a usable
        // table.
        m_table = table;
    }

    private static void read(EnumMap<TRKey, String> table, String language) {
        FileHandle file = Gdx.files.internal("tr/" + language + ".properties");
        if (!file.exists()) {
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = file.reader("UTF-8")) {
            properties.load(reader);
        } catch (IOException e) {
            Logger.log(TAG, "load " + language + ": " + e);
            // An unreadable file is logged and skipped, leaving the table as built so far.
            return;
        }
        // Only keys named in TRKey are copied; any other properties in the file are ignored.
        for (TRKey key : TRKey.values()) {
            String text = properties.getProperty(key.name());
            if (text != null) {
                table.put(key, text);
            }
        }
    }
}
