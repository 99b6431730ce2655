package in.garrolia.tier3app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the part of the device's activity manager for the tests and the start: launches the
 * manifest's LAUNCHER activity, runs the main looper while Volley and the SDK work on their own
 * threads, starts each activity the app starts (and hands results back), and finds views by id
 * name as a user would see them.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** Intents started that name no activity of this app (dial, mail, browser, share...). */
    public final java.util.List<Intent> outside = new java.util.ArrayList<>();

    public AppDriver() {
        // the device's calendar provider (a stand-in): the trip screens add their events there and look them up
        Robolectric.setupContentProvider(com.android.providers.calendar.CalendarProvider.class, android.provider.CalendarContract.AUTHORITY);
        // a phone is used by touch: in touch mode no view takes focus by itself (several screens act on focus changes)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(c);
            requestCodes.push(requestCode);
            c.setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the looper and follows the app's activity starts and finishes until the condition holds. */
    public boolean settleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the looper for a while, following activity starts and finishes. */
    public void settle(long ms) {
        settleUntil(() -> false, ms);
    }

    /**
     * Starts the app's own services it asked for (startService), as the device does; returns how many.
     * Libraries' services (Firebase measurement) are left unstarted.
     */
    @SuppressWarnings("unchecked")
    public int startServices() {
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().startsWith(app.getPackageName() + ".")) continue;
            try {
                Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, ++count);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return count;
    }

    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        settleUntil(() -> cls.isInstance(current()), timeoutMs);
        return cls.cast(current());
    }

    private long clock = System.currentTimeMillis();

    private void step() {
        // the device's clock runs while the user waits: delayed posts (image batches, timers) come due
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        Activity top = current();
        if (top != null) {
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            if (forResult != null) {
                // Robolectric logs every start in both lists: drop its twin, or it would be started again
                if (shadowOf(app).peekNextStartedActivity() == forResult.intent) shadowOf(app).getNextStartedActivity();
                follow(forResult.intent, forResult.requestCode);
                return;
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            follow(next, -1);
            return;
        }
        if (top != null && top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            int requestCode = requestCodes.pop();
            done.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (requestCode >= 0)
                    shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                stack.peek().restart().resume();
            }
        }
    }

    /**
     * A link tapped in another app: the system sends ACTION_VIEW for it to the activity that the installed
     * manifests resolve it to (or to another app).
     */
    public void open(String url) {
        follow(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
    }

    private void follow(Intent intent, int requestCode) {
        if (intent.getComponent() == null && intent.getAction() != null)
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
                && intent.getComponent().getClassName().length() > 0) {
            if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) clearTo(intent);
            start(intent, requestCode);
        } else {
            outside.add(intent);
        }
    }

    /** CLEAR_TASK ends every activity; CLEAR_TOP ends those above the named one, which is started anew. */
    private void clearTo(Intent intent) {
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // CLEAR_TOP with no instance of the activity in the task clears nothing
        if (!clearTask && stack.stream().noneMatch(c -> c.get().getClass().getName().equals(intent.getComponent().getClassName()))) return;
        while (!stack.isEmpty()) {
            boolean same = stack.peek().get().getClass().getName().equals(intent.getComponent().getClassName());
            stack.pop().pause().stop().destroy();
            requestCodes.pop();
            if (same && !clearTask) break;
        }
    }

    public View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android"); // the system's views: button1 of a dialog...
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        if (v == null && popup() != null) v = popup().getContentView().findViewById(id);
        return v != null ? v : a.findViewById(id);
    }

    public void click(String idName) {
        View v = view(idName);
        if (v == null) throw new IllegalStateException("no view " + idName + " on " + current());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(String idName, String text) {
        // the finger's tap on the field comes first: in touch mode it focuses a field that takes focus by touch
        // (Robolectric's activity reports as its focus the view the host sets)
        View field = view(idName);
        if (field.isFocusableInTouchMode() && field.requestFocus() && field.getRootView() == current().getWindow().getDecorView())
            shadowOf(current()).setCurrentFocus(field);
        ((TextView) field).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types an entry into an autocomplete field and taps it in the list the field's filter shows, as
     * AutoCompleteTextView does: the text is replaced, then the item click reported.
     */
    public void pick(String idName, String entry) {
        android.widget.AutoCompleteTextView v = (android.widget.AutoCompleteTextView) view(idName);
        v.setText(entry);
        int[] at = {-1};
        settleUntil(() -> (at[0] = position(v.getAdapter(), entry)) >= 0, 5000);
        if (at[0] < 0) throw new IllegalStateException("no entry " + entry + " in the list of " + idName);
        v.setText(entry);
        v.getOnItemClickListener().onItemClick(null, v, at[0], v.getAdapter().getItemId(at[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(android.widget.ListAdapter list, String entry) {
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (entry.equals(String.valueOf(list instanceof android.widget.Filterable ? ((android.widget.Filterable) list).getFilter().convertResultToString(item) : item))) return i;
        }
        return -1;
    }

    /**
     * Taps what shows this text (or starts with it), as a finger would: the nearest clickable view holding
     * it, or the row of the list holding it (an expandable list's group opens).
     */
    public void tap(String text) {
        // the user taps it once it shows: an expanded group's rows come with the next frame
        settleUntil(() -> shown(text) != null, 5000);
        View v = shown(text);
        if (v == null) throw new IllegalStateException("no \"" + text + "\" on " + current());
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shown(String text) {
        java.util.function.Predicate<View> showsText = v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text);
        if (dialog() != null) return find(dialog().getWindow().getDecorView(), showsText);
        View v = popup() != null ? find(popup().getContentView(), showsText) : null;
        return v != null ? v : find(current().getWindow().getDecorView(), showsText);
    }

    /** The first visible view in this tree that matches, depth first. */
    public static View find(View v, java.util.function.Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The showing dialog, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The screen as a person would read it: the activity, the visible views with ids and texts, and any dialog. */
    public String screen() {
        StringBuilder sb = new StringBuilder("activity " + current().getClass().getName() + "\n");
        dump(current().getWindow().getDecorView(), "  ", sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("dialog\n");
            dump(d.getWindow().getDecorView(), "  ", sb);
        }
        if (popup() != null) {
            sb.append("popup\n");
            dump(popup().getContentView(), "  ", sb);
        }
        return sb.toString();
    }

    /** The showing popup window (the SDK's in-app message), if any: it lies over the activity. */
    public android.widget.PopupWindow popup() {
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) sb.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
