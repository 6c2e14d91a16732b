// Stand-in for the Flutter host/embedding: the Flutter engine and the app's Dart side are not
// served by any registry. This class stands in for the app's Dart side (its choice of place:
// io.flutter.embedding.engine.dart, next to the messenger). Written from this project's callers.
package io.flutter.embedding.engine.dart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.pelvovel.remember.bookkeeping.repository.R;
import com.pelvovel.remember.bookkeeping.repository.RepositoryFileKt;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The app's Dart side, as far as the Android code talks to it. One per engine
 * ({@code FlutterEngine.getDartSide()}).
 *
 * <p>It records every call the Android code makes of it ({@link #getReceivedCalls()}) and answers:
 * <ul>
 *   <li>{@code main_plugin / initializationDataBase(userId)}: creates the user's database
 *       {@code getUserDir(userId)/data.db} from the class-path schema {@code /user_database.sql}
 *       and sets its user_version to {@code R.integer.dbVersion}; answers the database path.</li>
 *   <li>{@code flutter_app_delegate / createAndSelectAutoBook}: notImplemented, so the Android code
 *       inserts the book itself (its native fallback).</li>
 *   <li>{@code main_plugin / onAutoStatusChanged}, {@code flutter_app_delegate / route,
 *       setIsStartService, setIsIgnoreBattery, notifyUpdateTransaction}: success(null).</li>
 *   <li>anything else: notImplemented.</li>
 * </ul>
 * A test replaces an answer with {@link #setAnswer}. It acts as Dart towards the Android code with
 * {@link #invokeMethod}.
 */
public final class DartSide {
    public static final String MAIN_PLUGIN_CHANNEL = "com.pelvovel.remember.bookkeeping/main_plugin";
    public static final String APP_DELEGATE_CHANNEL = "com.pelvovel.remember.bookkeeping/flutter_app_delegate";
    public static final String SCHEMA_RESOURCE = "/user_database.sql";

    /** A call the Android code made of the Dart side. */
    public static final class ReceivedCall {
        public final String channel;
        public final String method;
        public final Object arguments;

        ReceivedCall(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return channel + " / " + method + "(" + arguments + ")";
        }
    }

    /** A custom answer for one method. */
    public interface Answer {
        void answer(MethodCall call, MethodChannel.Result result);
    }

    private static final Pattern TRIGGER_START =
            Pattern.compile("(?is)^CREATE\\s+(TEMP\\s+|TEMPORARY\\s+)?TRIGGER\\b.*");
    private static final Pattern ENDS_WITH_END = Pattern.compile("(?is).*\\bEND$");

    private final Context context;
    private final DartExecutor executor;
    private final List<ReceivedCall> received = new ArrayList<>();
    private final Map<String, Answer> answers = new HashMap<>();

    DartSide(Context context, DartExecutor executor) {
        this.context = context;
        this.executor = executor;
    }

    /** Every call received so far, oldest first (a copy). */
    public List<ReceivedCall> getReceivedCalls() {
        synchronized (received) {
            return Collections.unmodifiableList(new ArrayList<>(received));
        }
    }

    /** The calls received so far of {@code method} on {@code channel}, oldest first. */
    public List<ReceivedCall> getReceivedCalls(String channel, String method) {
        List<ReceivedCall> list = new ArrayList<>();
        for (ReceivedCall call : getReceivedCalls()) {
            if (call.channel.equals(channel) && call.method.equals(method)) {
                list.add(call);
            }
        }
        return list;
    }

    public void clearReceivedCalls() {
        synchronized (received) {
            received.clear();
        }
    }

    /**
     * Answers {@code method} on {@code channel} (null: on any channel) with {@code answer} from now
     * on, instead of the built-in answer; a null answer restores the built-in one.
     */
    public void setAnswer(String channel, String method, Answer answer) {
        String key = key(channel, method);
        synchronized (answers) {
            if (answer == null) {
                answers.remove(key);
            } else {
                answers.put(key, answer);
            }
        }
    }

    /**
     * Acts as Dart: calls {@code method} on {@code channel} of the Android code. May be called on
     * any thread; the handler runs on the main thread, and {@code callback} (may be null) receives
     * the answer on the main thread; no handler on the channel answers notImplemented.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        executor.dispatchFromDart(channel, method, arguments, callback);
    }

    /** Called by the messenger, on the main thread, for each call the Android code makes. */
    void receive(String channel, MethodCall call, MethodChannel.Result result) {
        synchronized (received) {
            received.add(new ReceivedCall(channel, call.method, call.arguments));
        }
        Answer answer;
        synchronized (answers) {
            answer = answers.get(key(channel, call.method));
            if (answer == null) {
                answer = answers.get(key(null, call.method));
            }
        }
        if (answer != null) {
            answer.answer(call, result);
            return;
        }
        if (MAIN_PLUGIN_CHANNEL.equals(channel)) {
            switch (call.method) {
                case "initializationDataBase":
                    answerInitializationDataBase(call, result);
                    return;
                case "onAutoStatusChanged":
                    result.success(null);
                    return;
                default:
                    break;
            }
        } else if (APP_DELEGATE_CHANNEL.equals(channel)) {
            switch (call.method) {
                case "createAndSelectAutoBook":
                    result.notImplemented();
                    return;
                case "route":
                case "setIsStartService":
                case "setIsIgnoreBattery":
                case "notifyUpdateTransaction":
                    result.success(null);
                    return;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    private void answerInitializationDataBase(MethodCall call, MethodChannel.Result result) {
        if (!(call.arguments instanceof String) || ((String) call.arguments).isEmpty()) {
            result.error("ARGUMENT", "initializationDataBase expects the user id as a string, got "
                    + call.arguments, null);
            return;
        }
        File database;
        try {
            database = createUserDatabase((String) call.arguments);
        } catch (Exception e) {
            result.error("DATABASE", e.getClass().getSimpleName() + ": " + e.getMessage(), null);
            return;
        }
        result.success(database.getPath());
    }

    /**
     * What initializationDataBase does, callable directly: opens (creating it if need be)
     * {@code getUserDir(userId)/data.db}; a database with user_version 0 gets the schema of
     * {@code /user_database.sql} and user_version {@code R.integer.dbVersion}, in one
     * transaction. A database already at that version is left as it is. Another version is an
     * error: the stand-in knows no migrations.
     */
    public File createUserDatabase(String userId) throws IOException {
        int targetVersion = context.getResources().getInteger(R.integer.dbVersion);
        File userDir = RepositoryFileKt.getUserDir(context, userId);
        if (!userDir.isDirectory() && !userDir.mkdirs()) {
            throw new IOException("cannot create " + userDir);
        }
        File file = new File(userDir, "data.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            int version = db.getVersion();
            if (version == targetVersion) {
                return file;
            }
            if (version != 0) {
                throw new IllegalStateException(file + " has user_version " + version
                        + ", the schema is version " + targetVersion + " (no migration in the stand-in)");
            }
            List<String> statements = splitStatements(readSchema());
            db.beginTransaction();
            try {
                for (String statement : statements) {
                    db.execSQL(statement);
                }
                db.setVersion(targetVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
        return file;
    }

    private static String readSchema() throws IOException {
        try (InputStream in = DartSide.class.getResourceAsStream(SCHEMA_RESOURCE)) {
            if (in == null) {
                throw new IOException("class-path resource " + SCHEMA_RESOURCE + " not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Splits SQL text at the semicolons that end statements: not inside quotes, comments, or a
     * CREATE TRIGGER body before its END. Comments are dropped; empty statements are skipped.
     */
    static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int n = sql.length();
        for (int i = 0; i < n; i++) {
            char c = sql.charAt(i);
            char next = i + 1 < n ? sql.charAt(i + 1) : '\0';
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                int close = sql.indexOf(c == '[' ? ']' : c, i + 1);
                int end = close < 0 ? n : close + 1;
                current.append(sql, i, end);
                i = end - 1;
            } else if (c == '-' && next == '-') {
                int newline = sql.indexOf('\n', i);
                i = (newline < 0 ? n : newline) - 1;
            } else if (c == '/' && next == '*') {
                int close = sql.indexOf("*/", i + 2);
                i = close < 0 ? n : close + 1;
                current.append(' ');
            } else if (c == ';') {
                String statement = current.toString().trim();
                if (TRIGGER_START.matcher(statement).matches()
                        && !ENDS_WITH_END.matcher(statement).matches()) {
                    current.append(c);
                    continue;
                }
                if (!statement.isEmpty()) {
                    statements.add(statement);
                }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        String last = current.toString().trim();
        if (!last.isEmpty()) {
            statements.add(last);
        }
        return statements;
    }

    private static String key(String channel, String method) {
        return (channel == null ? "*" : channel) + "\n" + method;
    }

    @Override
    public String toString() {
        return "DartSide(" + getReceivedCalls().size() + " calls received)";
    }
}
