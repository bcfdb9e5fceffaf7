/*
 * Runs an Android app under Robolectric as a scripted harness and prints what happens. main starts
 * a JUnit run of this class, and run creates the application, launches the manifest's launcher
 * activity, then reads commands from standard input one line at a time. Each line is split by
 * tokens, handled by command, and followed by idle, which advances the loopers, runs services and
 * activities the app started, and delivers finished activities' results. Objects that reflective
 * calls return are kept in a numbered list and named later as $1, $2 and so on. The activity list,
 * the controller map and the pending result fields are shared by startActivity, launchStarted,
 * stop and result, and together they model the task stack.
 */
package com.syvitia.android.kingdomsmobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The program's host: Robolectric creates the manifest's Application and launcher activity, then
 * each line of standard input plays a part of the program's surroundings (see the README). Not a
 * test: it asserts nothing, and surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * The properties are set before runClasses so that the Robolectric runner sees them when it
     * starts, and the exit status is 1 when the run had any failure.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.logging", "stdout");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Objects kept by keep, in order; the reference "$n" is values.get(n - 1). Nothing is ever
     * removed, so a number stays valid for the whole session.
     */
    private final List<Object> values = new ArrayList<>();
    /**
     * Activities in the order they were started; top() scans from the end, and launchStarted
     * removes finished ones.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Each live activity's Robolectric controller, which is the only way this class moves an
     * activity through its lifecycle.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * Child activity to the activity that started it for a result; filled only when the request
     * code is non-negative.
     */
    private final Map<Activity, Activity> resultTargets = new HashMap<>();
    /**
     * Child activity to the intent it was started with, copied before any class name was filled
     * in, and handed back with its result.
     */
    private final Map<Activity, Intent> resultRequests = new HashMap<>();
    /**
     * The one request, sent outside the app or for permissions, that the "result" command answers;
     * a later request overwrites an earlier one.
     */
    private Activity resultActivity;
    private Intent resultRequest;

    @Test
    public void run() throws Exception {
        // The application is already created by the runner from the manifest at this point.
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName() + " created");
        // Registered before the launch so that the app can query this authority during its first
        // activity's creation.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        startActivity(launch, null);
        // Lets the launch finish its queued work and any activities it starts before the first
        // input line is read.
        idle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(tokens(line));
            } catch (Throwable t) {
                // A reflective call wraps the app's exception, so the cause is unwrapped; an error
                // thrown by this class itself (its top stack frame is Host) prints just its
                // message, e.g. "error: no view ok", and any other error prints a full stack
                // trace.
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                boolean ours = cause.getStackTrace().length > 0
                        && cause.getStackTrace()[0].getClassName().equals(Host.class.getName());
                System.out.println("error: " + (ours ? cause.getMessage() : Log.getStackTraceString(cause)));
            }
            // Runs after every line, failed or not, so the effects of a command show up before the
            // next one.
            idle();
        }
    }

    private void command(List<String> t) throws Exception {
        String verb = t.get(0);
        // Index where a verb's free arguments begin: "call Cls method a b" gives [a, b] from index
        // 3, "new" and "start" skip the class name, other verbs skip only the verb. Math.min keeps
        // a short line from failing the subList.
        int first = verb.equals("call") ? 3 : verb.equals("new") || verb.equals("start") ? 2 : 1;
        List<String> args = t.subList(Math.min(t.size(), first), t.size());
        switch (verb) {
            // Runs the rest of the line as a command on a fresh thread and waits for it, so the
            // called code sees a non-main thread. Its failure is wrapped like a reflective one so
            // that run unwraps it the same way.
            case "thread": {
                Throwable[] failure = new Throwable[1];
                Thread thread = new Thread(() -> {
                    try {
                        command(t.subList(1, t.size()));
                    } catch (Throwable e) {
                        failure[0] = e;
                    }
                });
                thread.start();
                thread.join();
                if (failure[0] != null) {
                    throw new java.lang.reflect.InvocationTargetException(failure[0]);
                }
                break;
            }
            case "call": {
                // A "$n" target calls an instance method on a kept object's runtime class; a class
                // name leaves target null, and invoke then considers static methods only.
                Object target = t.get(1).startsWith("$") ? value(t.get(1)) : null;
                Class<?> cls = target != null ? target.getClass() : Class.forName(t.get(1));
                Object r = invoke(cls, target, t.get(2), args);
                System.out.println("= " + show(r));
                keep(r);
                break;
            }
            case "set": {
                // getField finds public fields only, and the null receiver means only a static
                // field can be set.
                java.lang.reflect.Field field = Class.forName(t.get(1)).getField(t.get(2));
                field.set(null, convert(field.getType(), t.get(3)));
                break;
            }
            case "new": {
                Class<?> cls = Class.forName(t.get(1));
                // The first public constructor whose parameters all convert is used;
                // getConstructors returns them in no set order, so which overload wins is not
                // fixed when several fit.
                for (Constructor<?> c : cls.getConstructors()) {
                    Object[] a = convert(c, args);
                    if (a != null) {
                        keep(c.newInstance(a));
                        return;
                    }
                }
                throw new IllegalArgumentException("no constructor of " + cls.getName() + " takes " + args);
            }
            case "screen": {
                // The top window's views, then every posted notification with the index that
                // "notification" takes, then the latest toast.
                print(topView(), "");
                NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> all = shadowOf(nm).getAllNotifications();
                for (int i = 0; i < all.size(); i++) {
                    System.out.println("notification " + i + ": \"" + all.get(i).extras.getCharSequence(Notification.EXTRA_TITLE)
                            + "\" \"" + all.get(i).extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
                }
                if (ShadowToast.getLatestToast() != null) {
                    System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
                }
                break;
            }
            case "click": {
                // The optional third token is parsed as an int and passed on to Windows.byIdName;
                // without it 0 is passed.
                View v = Windows.byIdName(topView(), t.get(1), t.size() > 2 ? Integer.parseInt(t.get(2)) : 0);
                if (v == null) {
                    throw new IllegalArgumentException("no view " + t.get(1));
                }
                v.performClick();
                break;
            }
            case "home": {
                // The user leaves the app: its activities go to the background.
                for (Activity a : activities) {
                    // Finishing activities are left to launchStarted, which stops and destroys
                    // them itself.
                    if (!a.isFinishing()) {
                        stop(a);
                    }
                }
                break;
            }
            case "notification": {
                NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> all = shadowOf(nm).getAllNotifications();
                // The index is the one "screen" printed; sending the content intent hands the
                // app's pending action to the system, and the idle after this command picks up
                // whatever it started.
                Notification n = all.get(Integer.parseInt(t.get(1)));
                n.contentIntent.send();
                break;
            }
            case "js": {
                WebView web = Windows.find(topView(), WebView.class);
                // The bridge is the object the page's WebView registered under this JavaScript
                // name. Its method gets the tokens after the method name, and the answer is
                // printed but not kept.
                Object bridge = shadowOf(web).getJavascriptInterface(t.get(1));
                Object r = invoke(bridge.getClass(), bridge, t.get(2), t.subList(3, t.size()));
                System.out.println("= " + show(r));
                break;
            }
            case "result": {
                Intent data = null;
                // A data intent is built for RESULT_OK (-1) or whenever extra tokens are given:
                // "key=value" becomes a string extra and any other token the data URI. For example
                // "result 0" sends no data, while "result -1 token=abc" sends an intent with the
                // extra token=abc.
                if (Integer.parseInt(t.get(1)) == Activity.RESULT_OK || t.size() > 2) {
                    data = new Intent();
                    for (String arg : t.subList(2, t.size())) {
                        if (arg.contains("=")) {
                            data.putExtra(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        } else {
                            data.setData(Uri.parse(arg));
                        }
                    }
                }
                result(Integer.parseInt(t.get(1)), data);
                break;
            }
            case "start": {
                // The component is in the app's own package; the tokens after the class name
                // become the action and the extras through putExtras.
                Intent intent = new Intent().setComponent(new ComponentName(app(), t.get(1)));
                putExtras(intent, args);
                Class<?> cls = Class.forName(t.get(1));
                if (Service.class.isAssignableFrom(cls)) {
                    // startCommand(0, 1) gives the service no flags and start id 1, as for a first
                    // start.
                    Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
                } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
                    // A broadcast's sender: the receiver gets the broadcast as it registered for it, by action.
                    app().sendBroadcast(intent.setComponent(null).setPackage(app().getPackageName()));
                } else {
                    // A null target: an activity started this way never sends a result anywhere.
                    startActivity(intent, null);
                }
                break;
            }
            case "push": {
                // The app's messaging service is the first service in the package that answers
                // this action; with none, get(0) throws.
                List<ResolveInfo> services = app().getPackageManager().queryIntentServices(
                        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0);
                Class<?> cls = Class.forName(services.get(0).serviceInfo.name);
                Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                Bundle data = new Bundle();
                for (String kv : args) {
                    // Every token here must contain '=', since indexOf returning -1 makes
                    // substring throw.
                    data.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                }
                Class<?> message = Class.forName("com.google.firebase.messaging.RemoteMessage");
                // RemoteMessage is built from the bundle through its Bundle constructor, and
                // onMessageReceived is called directly on the created service, as a push would
                // deliver it.
                cls.getMethod("onMessageReceived", message).invoke(service, message.getConstructor(Bundle.class).newInstance(data));
                break;
            }
            default:
                // Printed rather than thrown, so an unknown verb does not produce an "error:"
                // line.
                System.out.println("unknown command " + verb);
        }
    }

    /** Splits on spaces; JSON ({...} or [...], also after key=) and "quoted text" stay one token. */
    static List<String> tokens(String line) {
        // Example: `call $1 send {"a": "b c"} "x y"` gives call, $1, send, {"a": "b c"} and x y. A
        // quoted token ends at the next double quote (the rest of the line when there is none), so
        // it cannot hold one.
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (line.charAt(i) == ' ') {
                i++;
            } else if (line.charAt(i) == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                out.add(unescape(line.substring(i + 1, end)));
                i = end + 1;
            } else {
                // Depth counts open braces and brackets, so spaces inside JSON, including one
                // after key=, don't end the token.
                int depth = 0;
                boolean quoted = false;
                int end = i;
                for (; end < line.length(); end++) {
                    char d = line.charAt(end);
                    // Quotes are tracked only inside JSON, and an escaped quote does not toggle,
                    // so a bracket inside a JSON string does not change the depth.
                    if (depth > 0 && d == '"' && line.charAt(end - 1) != '\\') {
                        quoted = !quoted;
                    } else if (!quoted && (d == '{' || d == '[')) {
                        depth++;
                    } else if (!quoted && (d == '}' || d == ']')) {
                        depth--;
                    } else if (d == ' ' && depth == 0) {
                        break;
                    }
                }
                out.add(line.substring(i, end));
                i = end;
            }
        }
        return out;
    }

    /** Java escapes in quoted text: \\n, \\t and \\uXXXX. */
    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash at the very end is kept as is.
            if (c != '\\' || i + 1 == text.length()) {
                out.append(c);
            } else if (text.charAt(i + 1) == 'u' && i + 5 < text.length()) {
                out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                char e = text.charAt(++i);
                // Any other escaped character stands for itself, so \\ gives one backslash.
                out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
            }
        }
        return out.toString();
    }

    // ---- the engine's scripts: static and instance calls with converted arguments

    private Object invoke(Class<?> cls, Object target, String name, List<String> args) throws Exception {
        // getMethods lists public methods including inherited ones; the first one whose name fits
        // and whose arguments convert is called.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || (target == null && !Modifier.isStatic(m.getModifiers()))) {
                continue;
            }
            Object[] a = convert(m, args);
            if (a != null) {
                // Lets a public method that a non-public class declares be invoked by reflection.
                m.setAccessible(true);
                // A static method is called without a receiver even when a "$n" target was named.
                return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, a);
            }
        }
        throw new IllegalArgumentException("no method " + name + " of " + cls.getName() + " takes " + args);
    }

    /** The arguments for this method or constructor, or null when the tokens don't fit it. */
    private Object[] convert(Executable e, List<String> args) {
        Class<?>[] types = e.getParameterTypes();
        Object[] out = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                // Context, Activity and Application parameters are filled without using a token.
                // For example (Context, String, int) with tokens ["hi", "3"] gives
                // [UnityPlayer.currentActivity, "hi", 3].
                if (types[i] == Activity.class || types[i] == Context.class) {
                    out[i] = UnityPlayer.currentActivity;
                } else if (types[i] == Application.class) {
                    out[i] = app();
                } else if (next < args.size()) {
                    out[i] = convert(types[i], args.get(next++));
                } else {
                    return null;
                }
            }
        } catch (RuntimeException ex) {
            return null;
        }
        // Leftover tokens also reject the overload, so the count must match exactly.
        return next == args.size() ? out : null;
    }

    private Object convert(Class<?> type, String s) {
        // Only "$" followed by a digit is a reference, so "$abc" is still plain text. The kept
        // object must fit the parameter type, or the overload is rejected.
        if (s.startsWith("$") && s.length() > 1 && Character.isDigit(s.charAt(1))) {
            Object v = value(s);
            if (type.isPrimitive() || type.isInstance(v)) {
                return v;
            }
            throw new IllegalArgumentException();
        }
        // The word null is passed as null to any reference parameter but stays text for a
        // primitive, where it then fails to parse.
        if (s.equals("null") && !type.isPrimitive()) {
            return null;
        }
        // This check comes before the numeric ones, so an Object parameter always gets the token
        // as text, never a number.
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return s;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(s);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only the exact words true and false count, so a boolean overload does not take a
            // token such as 1.
            if (!s.equals("true") && !s.equals("false")) {
                throw new IllegalArgumentException();
            }
            return Boolean.parseBoolean(s);
        }
        if (type == JSONObject.class) {
            try {
                return new JSONObject(s);
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        // The JSON object's keys map to their getString values.
        if (type == Map.class || type == HashMap.class) {
            try {
                JSONObject json = new JSONObject(s);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    map.put(k, json.getString(k));
                }
                return map;
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        // Only a token that starts with '[' counts as a list; its elements are whatever
        // JSONArray.get returns.
        if ((type == List.class || type == ArrayList.class) && s.startsWith("[")) {
            try {
                org.json.JSONArray array = new org.json.JSONArray(s);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.get(i));
                }
                return list;
            } catch (Exception ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        // Any interface parameter, listeners included, gets a printing proxy built from the
        // token's spec.
        if (type.isInterface()) {
            return listener(type, s);
        }
        if (type.isEnum()) {
            // Enum constants match by exact name; no match falls through to the throw below.
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(s)) {
                    return constant;
                }
            }
        }
        throw new IllegalArgumentException();
    }

    /** An AndroidJavaProxy: prints each call, and answers the methods named in the spec. */
    private Object listener(Class<?> type, String spec) {
        // Spec "onDone=true,onData=>$2" answers onDone with true and forwards onData to kept
        // object $2; parts without '=' are ignored, so any other word gives a proxy with default
        // answers.
        Map<String, String> answers = new HashMap<>();
        for (String kv : spec.split(",")) {
            if (kv.contains("=")) {
                answers.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            // Object's own methods are answered here without printing: equals by identity,
            // hashCode by identity, toString with the interface name.
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == a[0]
                        : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName() + " proxy";
            }
            System.out.println("callback " + type.getSimpleName() + "." + m.getName() + show(a == null ? new Object[0] : a));
            for (int i = 0; a != null && i < a.length; i++) {
                if (m.getParameterTypes()[i].isInterface()) {
                    // Interface-typed arguments, such as a callback handed back to the proxy, are
                    // kept so that a later script line can call them as $n.
                    keep(a[i]);
                }
            }
            Class<?> r = m.getReturnType();
            String answer = answers.get(m.getName());
            // ">$n" calls the kept object's method with the same name and parameter types and
            // returns its answer.
            if (answer != null && answer.startsWith(">$")) {
                Object target = value(answer.substring(1));
                return target.getClass().getMethod(m.getName(), m.getParameterTypes()).invoke(target, a);
            }
            if (answers.containsKey(m.getName())) {
                // The answer text is converted to the return type; a conversion failure is thrown
                // to the app's calling code.
                return convert(r, answers.get(m.getName()));
            }
            // With no answer given: false for boolean, null for void and object types, and "0"
            // converted for other primitive types.
            return r == boolean.class ? false : r == void.class || !r.isPrimitive() ? null : convert(r, "0");
        });
    }

    /** An object that a script's call answers is kept, as an AndroidJavaObject, for later calls. */
    private void keep(Object r) {
        // Values that the script can write as text, and arrays, are not kept; each kept object
        // gets the next number, even one kept before.
        if (r != null && !(r instanceof String || r instanceof Number || r instanceof Boolean
                || r instanceof Character || r.getClass().isArray())) {
            values.add(r);
            System.out.println("$" + values.size() + " = " + r);
        }
    }

    private Object value(String ref) {
        // "$3" reads values.get(2); a number past the end throws IndexOutOfBoundsException.
        return values.get(Integer.parseInt(ref.substring(1)) - 1);
    }

    private static String show(Object v) {
        // Each character that an ImageSpan covers prints as "[image]"; an empty Spanned falls
        // through to String.valueOf.
        if (v instanceof android.text.Spanned && ((android.text.Spanned) v).length() > 0) {
            android.text.Spanned text = (android.text.Spanned) v;
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                android.text.style.ImageSpan[] images = text.getSpans(i, i + 1, android.text.style.ImageSpan.class);
                s.append(images.length > 0 ? "[image]" : String.valueOf(text.charAt(i)));
            }
            return s.toString();
        }
        if (v instanceof java.util.Collection) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (java.util.Collection<?>) v) {
                // s.length() > 1 means an item already follows the "[", so the separator goes
                // before every item but the first.
                s.append(s.length() > 1 ? ", " : "").append(show(item));
            }
            return s.append(']').toString();
        }
        if (v != null && v.getClass().getSimpleName().endsWith("Exception")) {
            try {
                // A class whose simple name ends in Exception and that has a public getCode prints
                // as Name(code); without getCode it falls through to the later cases.
                return v.getClass().getSimpleName() + "(" + v.getClass().getMethod("getCode").invoke(v) + ")";
            } catch (ReflectiveOperationException ignored) {
                // not an SDK error value
            }
        }
        // Objects of classes under "com." that have public fields and no toString of their own
        // print those fields, e.g. Point{x=1, y=2, }, skipping static ones.
        if (v != null && v.getClass().getName().startsWith("com.") && !hasOwnToString(v.getClass())
                && v.getClass().getFields().length > 0) {
            StringBuilder s = new StringBuilder(v.getClass().getSimpleName()).append('{');
            for (java.lang.reflect.Field f : v.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    try {
                        s.append(f.getName()).append('=').append(f.get(v)).append(", ");
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
            return s.append('}').toString();
        }
        if (v instanceof Object[]) {
            return show(Arrays.asList((Object[]) v));
        }
        if (v instanceof int[]) {
            return Arrays.toString((int[]) v);
        }
        return String.valueOf(v);
    }

    private static boolean hasOwnToString(Class<?> cls) {
        try {
            // getMethod finds the most specific public toString, so any class other than Object
            // declaring one makes this true.
            return cls.getMethod("toString").getDeclaringClass() != Object.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // ---- the user: the top window's views

    private View topView() {
        // An open dialog is in front of the activity, so it is used first; otherwise the top
        // activity's whole window.
        View dialog = Windows.topDialog();
        return dialog != null ? dialog : top().getWindow().getDecorView();
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        // When no activity of the list is alive, the Unity player's current activity stands in,
        // which may be null.
        return UnityPlayer.currentActivity;
    }


    private void print(View v, String indent) {
        // GONE and INVISIBLE views are skipped with their children, except that a WebView inside
        // is still reported as not shown with its URL.
        if (v.getVisibility() != View.VISIBLE) {
            WebView hidden = Windows.find(v, WebView.class);
            if (hidden != null) {
                System.out.println(indent + "WebView (not shown) url=" + shadowOf(hidden).getLastLoadedUrl());
            }
            return;
        }
        String id = Windows.idName(v);
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (id != null) {
            s.append(" #").append(id);
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) {
            s.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
            String js = shadowOf((WebView) v).getLastEvaluatedJavascript();
            // Only JavaScript sent through this bridge function is decoded; any other evaluated
            // script is not printed.
            if (js != null && js.startsWith("javascript:GPCJavaScriptBridge_NativeToJS('")) {
                // The page bridge's message: Base64 of the URL-encoded JSON.
                String encoded = js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\''));
                s.append(" page got=").append(java.net.URLDecoder.decode(new String(
                        android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        // Views with no id name, text or page print nothing, but their children are still walked
        // one level deeper, so indentation follows nesting depth, not printed lines.
        if (id != null || v instanceof TextView || v instanceof WebView || indent.isEmpty()) {
            System.out.println(s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }



    // ---- other apps: activities, results and permissions

    private Application app() {
        // The application Robolectric created from the manifest.
        return RuntimeEnvironment.getApplication();
    }

    private Activity startActivity(Intent intent, Activity resultTarget) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // SINGLE_TOP, CLEAR_TOP or a singleTask launch mode reuses a running, unfinished activity
        // of the same class; the result target is then not recorded for it.
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0 || singleTask(intent)) {
            for (Activity running : activities) {
                if (running.getClass() == cls && !running.isFinishing()) {
                    // A stopped activity is restarted, a resumed one paused, before it takes the intent.
                    if (stopped(running)) {
                        // Its lifecycle is moved to paused before newIntent, so the activity takes
                        // the intent from the state Android would deliver it in.
                        controllers.get(running).restart();
                    } else if (running.isResumed()) {
                        controllers.get(running).pause();
                    }
                    controllers.get(running).newIntent(intent).resume();
                    return running;
                }
            }
        }
        // setup takes the new activity through create, start and resume, so it is the resumed top
        // when this returns.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity a = controller.get();
        System.out.println("activity " + cls.getName() + " created");
        controllers.put(a, controller);
        activities.add(a);
        if (resultTarget != null) {
            resultTargets.put(a, resultTarget);
        }
        return a;
    }

    private static boolean stopped(Activity a) {
        // The framework's private stopped flag, read through reflection because Activity has no
        // public accessor for it.
        return ReflectionHelpers.getField(a, "mStopped");
    }

    /** Pauses the activity where it is resumed and stops it where it is started. */
    private void stop(Activity a) {
        // An activity that is already paused and stopped is left alone, so calling this twice does
        // nothing more.
        if (a.isResumed()) {
            controllers.get(a).pause();
        }
        if (!stopped(a)) {
            controllers.get(a).stop();
        }
    }

    /** The manifest declares the activity singleTask or singleInstance: a running one takes the intent. */
    private boolean singleTask(Intent intent) {
        try {
            // launchMode comes from the manifest entry; a component that isn't declared counts as
            // a standard launch.
            int mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            return mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Runs what the app started: its own activities and services, while others wait for `result`. */
    private void launchStarted() throws Exception {
        Intent service;
        // Every started service is taken off the queue. Undeclared ones in the app's package are
        // only reported, declared ones are created and started, and other packages' services are
        // dropped without output.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app().getPackageName())
                    && app().getPackageManager().resolveService(service, 0) == null) {
                System.out.println("started, not in the app: " + service.getComponent().getClassName());
            } else if (service.getComponent() != null && service.getComponent().getPackageName().equals(app().getPackageName())) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
        }
        // Robolectric keeps one list of started activities; the top activity is the one that started them.
        ShadowActivity.IntentForResult started;
        // The starter is read before handling, because startActivity below changes what top()
        // returns.
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Activity from = top();
            {
                Intent intent = started.intent;
                List<ResolveInfo> own = app().getPackageManager().queryIntentActivities(intent, 0);
                // An explicit component decides by its package; an implicit intent is in the app
                // when the first activity resolving it is the app's own.
                boolean inApp = intent.getComponent() != null
                        ? intent.getComponent().getPackageName().equals(app().getPackageName())
                        : !own.isEmpty() && own.get(0).activityInfo.packageName.equals(app().getPackageName());
                if (inApp) {
                    // The copy keeps the intent as the app started it, before a class name is
                    // filled in, so it can be handed back with the child's result.
                    Intent request = new Intent(intent);
                    if (intent.getComponent() == null) {
                        intent.setClassName(app(), own.get(0).activityInfo.name);
                    }
                    System.out.println("started " + intent.getComponent().getClassName());
                    // Only a non-negative request code, one started for a result, links the child
                    // to its starter.
                    Activity child = startActivity(intent, started.requestCode >= 0 ? from : null);
                    resultRequests.put(child, request);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    System.out.println("permission request: " + Arrays.toString(
                            intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                    // The permission dialog is left pending until a "result" line grants or denies
                    // it.
                    resultActivity = from;
                    resultRequest = intent;
                } else {
                    System.out.println("started outside the app: " + intent
                            + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
                    if (started.requestCode >= 0) {
                        resultActivity = from;
                        resultRequest = intent;
                    }
                }
            }
        }
        // Iterates over a copy because finished activities are removed from the list inside the
        // loop.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.isFinishing() && !a.isDestroyed()) {
                Activity target = resultTargets.remove(a);
                if (target != null) {
                    ShadowActivity s = shadowOf(a);
                    // The result reaches the starter before the child is stopped and destroyed,
                    // using the code and intent the child set with setResult.
                    shadowOf(target).receiveResult(resultRequests.get(a), s.getResultCode(), s.getResultIntent());
                }
                resultRequests.remove(a);
                // As Android does: a finishing activity is paused and stopped before it is destroyed.
                stop(a);
                controllers.remove(a).destroy();
                activities.remove(a);
            }
        }
    }

    private void result(int code, Intent data) {
        // Needs a request recorded by launchStarted; resultRequest is never cleared, so it stays
        // set after the answer.
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(resultRequest.getAction())) {
            // The system's permission screen: grants or denies, and answers with each permission's result.
            String[] permissions = resultRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[permissions.length];
            // Every requested permission gets the same answer: all granted for RESULT_OK,
            // otherwise all denied.
            Arrays.fill(results, code == Activity.RESULT_OK ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (code == Activity.RESULT_OK) {
                shadowOf(app()).grantPermissions(permissions);
            } else {
                shadowOf(app()).denyPermissions(permissions);
                // As on a device after a first refusal: the app may explain and ask again.
                for (String permission : permissions) {
                    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
                }
            }
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // A permission answer is always delivered as RESULT_OK with the names and results
            // arrays, whichever code was typed.
            code = Activity.RESULT_OK;
        } else if ("com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(resultRequest.getAction())) {
            // Google's sign-in screen: its answer says whether the player signed in.
            data = (data == null ? new Intent() : data).putExtra("googleSignInStatus", code == Activity.RESULT_OK ? 0 : 12501);
        }
        shadowOf(resultActivity).receiveResult(resultRequest, code, data);
        // The request is answered once; the next one has to come from launchStarted.
        resultActivity = null;
    }

    private static void putExtras(Intent intent, List<String> args) {
        for (String kv : args) {
            if (!kv.contains("=")) {
                // A token without '=' is the action; when there are several, the last one wins.
                intent.setAction(kv);
                continue;
            }
            String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
            // A key suffix picks the extra's type: "count:int=3" puts int 3 under "count", and
            // "on:boolean=yes" puts false, since only "true" parses as true.
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":boolean")) {
                intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    /** The system's task list: the app's live activities, as getRunningTasks reports them. */
    private void syncTasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Activity top = top();
        if (top != null && !top.isFinishing()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            // One task at most, whose base is the first activity still in the list; without a live
            // top, the task list is empty.
            task.baseActivity = activities.isEmpty() ? task.topActivity : activities.get(0).getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void idle() throws Exception {
        // Twenty rounds move the app's clock 200 ms in all, with about as much real time for
        // background threads.
        for (int i = 0; i < 20; i++) {
            // Refreshed every round, so code that reads the running tasks during this idle sees
            // activities that were just started or finished.
            syncTasks();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Background loopers whose threads are still alive are drained, so work they post
                // back to the main thread runs in this same idle.
                if (looper.getThread().isAlive() && looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            // The app's clock goes on as the user waits, so its delayed work runs.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // Runs inside each round, so an activity started by another activity's creation is
            // itself set up within the same idle.
            launchStarted();
            Thread.sleep(10);
        }
        // Runs what the last round posted for now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
