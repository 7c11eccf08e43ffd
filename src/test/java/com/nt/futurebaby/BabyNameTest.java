/*
 * Robolectric tests of the baby name card stack. Each test builds home, taps its baby name tile
 * and builds baby_name from the intent home recorded, then drives the stack with synthetic
 * right-to-left drags and reads the top card's text views. Expected names and images come from
 * MainActivity's static lists, which home fills when it is created. setUp clears BillingClient and
 * splash.lastposition first, so one test's purchase or last card doesn't carry into the next.
 */
package com.nt.futurebaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The baby name card stack opened from home. */
@RunWith(RobolectricTestRunner.class)
public class BabyNameTest {
    private MainActivity home;
    private List<String> names;

    @Before
    public void setUp() {
        BillingClient.reset();
        splash.lastposition = 0;
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read after home's setup, which fills the static list, so it holds this run's names.
        names = MainActivity.nameList;
    }

    private ActivityController<baby_name> open() {
        // The click only records the intent; Robolectric doesn't launch it, so the screen is built
        // from that intent and gets whatever extras home put on it.
        home.findViewById(R.id.babyName_gifView).performClick();
        ActivityController<baby_name> c = Robolectric.buildActivity(baby_name.class, shadowOf(home).getNextStartedActivity()).setup();
        // Runs two seconds of main-looper time, so posted and delayed work has finished before the
        // test reads the stack.
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The card on top of the stack is its last child. */
    private static View top(baby_name a) {
        ViewGroup stack = a.findViewById(R.id.swipestack);
        // The card drawn last, on top, is the last child; getChildAt gives null for an empty
        // stack, whose index here would be -1.
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String name(baby_name a) {
        return text(top(a), R.id.babyName_TextView);
    }

    /** A right-to-left drag over 80% of the stack's width. */
    private static void swipe(baby_name a) {
        View stack = a.findViewById(R.id.swipestack);
        // On a 1000 px wide stack the drag goes down at x 900, moves to 500 and lifts at 100, 20
        // ms apart, at half the height.
        float[] xs = {0.9f, 0.5f, 0.1f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i] * stack.getWidth(), stack.getHeight() / 2f, 0);
            stack.dispatchTouchEvent(e);
            // Each event is returned to the pool once dispatched, since it is built fresh for
            // every step.
            e.recycle();
        }
        idle();
    }

    @Test
    public void firstCardThenSwipesAndLoopsPastTheLast() {
        baby_name a = open().get();
        // splash.lastposition is 0 here: the stack starts at the first card, not the second.
        assertEquals(names.get(0), name(a));
        ImageView image = top(a).findViewById(R.id.babyName_ImageView);
        // getCreatedFromResId gives the resource the drawable was made from, so the first card
        // must show the first entry of imageList.
        assertEquals((int) MainActivity.imageList.get(0), shadowOf(image.getDrawable()).getCreatedFromResId());

        // a name without a meaning, shown on a card that held one before, shows none
        a.dataModels.get(4).setNameMeaning("");
        swipe(a);
        assertEquals(names.get(1), name(a));
        // Card i is on top when i is checked, so i == 4 reads the card whose meaning was cleared.
        // The loop makes names.size() - 1 swipes from card 1, so the last one wraps past the end
        // to card 0.
        for (int i = 1; i < names.size(); i++) {
            if (i == 4) assertEquals("", text(top(a), R.id.babyName_Meaning));
            swipe(a);
        }
        assertEquals(names.get(0), name(a));
        swipe(a);
        assertEquals(names.get(1), name(a));
    }

    @Test
    public void unpaidLockOpensPaymentAndPurchaseUnlocksOnReturn() {
        ActivityController<baby_name> c = open();
        baby_name a = c.get();
        View lock = a.findViewById(R.id.lockLayoutBN), more = a.findViewById(R.id.more_Info_button);
        // Unpaid, the lock covers the card and More Info is INVISIBLE: hidden but still taking its
        // space.
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.INVISIBLE, more.getVisibility());

        lock.performClick();
        assertEquals(payment.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The purchase flag is set directly, and pause then resume copies a return from payment;
        // the lock is read again on resume.
        Advertise.setPurchased(a, true);
        c.pause().resume();
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void paidMoreInfoShowsTheTopCardsSheetAndHoldsTheCard() {
        Advertise.setPurchased(home, true);
        baby_name a = open().get();
        Button more = a.findViewById(R.id.more_Info_button);
        model first = a.dataModels.get(0), second = a.dataModels.get(1);
        // Cleared before the second card is shown, for the hidden-row check at the end.
        second.setNameOrigin("");

        more.performClick();
        idle();
        View card = top(a);
        // The button switches its label to Cancel and the sheet opens on the top card with the
        // first name's meaning, origin and used-in.
        assertEquals("Cancel", more.getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.babyname_bottomsheet).getVisibility());
        assertEquals(first.getNameMeaning(), text(card, R.id.babyName_Meaning_bsl));
        assertEquals(first.getNameOrigin(), text(card, R.id.babyname_origin_bsl));
        assertEquals(first.getNameUsedIn(), text(card, R.id.babyName_usedIn_bsl));
        // With the sheet open a swipe doesn't move on: the first name stays on top.
        swipe(a);
        assertEquals(first.getName(), name(a));

        // Cancel closes the sheet and restores the label; only then does a swipe reach the second
        // name.
        more.performClick();
        idle();
        assertEquals("More Info", more.getText().toString());
        assertEquals(View.GONE, top(a).findViewById(R.id.babyname_bottomsheet).getVisibility());
        swipe(a);
        assertEquals(second.getName(), name(a));

        // A row whose text is empty stays hidden with its label; the others show.
        more.performClick();
        idle();
        card = top(a);
        assertEquals(View.VISIBLE, card.findViewById(R.id.babyname_bottomsheet).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.babyname_origin_bsl).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.originTV_bsl).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.babyName_Meaning_bsl).getVisibility());
        assertEquals(second.getNameUsedIn(), text(card, R.id.babyName_usedIn_bsl));
    }

    @Test
    public void openedAgainResumesOneCardAfterTheLastShown() {
        ActivityController<baby_name> c = open();
        // Two swipes leave card 2 as the last shown before home is tapped and the screen
        // destroyed.
        swipe(c.get());
        swipe(c.get());
        c.get().findViewById(R.id.home_bn_button).performClick();
        c.pause().stop().destroy();
        // A fresh open starts at card 3, one past the last shown.
        assertEquals(names.get(3), name(open().get()));

        // The last card shown was the last one: the stack starts from the first.
        splash.lastposition = names.size() - 1;
        assertEquals(names.get(0), name(open().get()));
    }
}
