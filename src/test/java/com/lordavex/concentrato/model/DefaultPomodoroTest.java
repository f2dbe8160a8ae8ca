/*
 * Tests the pomodoro state machine through DefaultPomodoro. A pomodoro runs from WORKING through
 * BREAK to COMPLETED, and each period needs its own start and complete. Stopping follows set
 * rules, and any step not allowed in the current state throws IllegalStateException and leaves the
 * state unchanged. getNextInstance carries the count for long breaks from one pomodoro to the
 * next, and setName returns a renamed copy.
 */
package com.lordavex.concentrato.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The rules behind job 6: the period states and the long-break count. */
public class DefaultPomodoroTest {

    /**
     * Starts and completes both the work and the break periods, so each step of the long-break
     * loop passes on a finished pomodoro.
     */
    private static Pomodoro completed(Pomodoro pomodoro) {
        pomodoro.startPeriod();
        pomodoro.completePeriod();
        pomodoro.startPeriod();
        pomodoro.completePeriod();
        return pomodoro;
    }

    @Test
    public void aPeriodGoesFromWorkThroughBreakToCompleted() {
        // A fresh instance is in WORKING but not running until startPeriod.
        Pomodoro pomodoro = DefaultPomodoro.getInitialInstance(4, 1500000);
        assertEquals(StateEnum.WORKING, pomodoro.getState());
        assertFalse(pomodoro.isRunning());
        pomodoro.startPeriod();
        assertTrue(pomodoro.isRunning());
        // Stopping during work goes back to a WORKING pomodoro that is not running; it does not
        // complete it.
        pomodoro.stopPeriod();
        assertEquals(StateEnum.WORKING, pomodoro.getState());
        assertFalse(pomodoro.isRunning());

        pomodoro.startPeriod();
        pomodoro.completePeriod();
        // Completing work enters BREAK without running it, so the break needs its own startPeriod.
        assertEquals(StateEnum.BREAK, pomodoro.getState());
        assertFalse(pomodoro.isRunning());
        pomodoro.startPeriod();
        assertEquals(StateEnum.BREAK, pomodoro.getState());
        assertTrue(pomodoro.isRunning());
        assertFalse(pomodoro.hasCompleted());
        pomodoro.completePeriod();
        assertTrue(pomodoro.hasCompleted());
        assertEquals(StateEnum.COMPLETED, pomodoro.getState());
    }

    @Test
    public void stoppingBeforeOrDuringTheBreakCompletesThePeriod() {
        Pomodoro beforeBreak = DefaultPomodoro.getInitialInstance(4, 1500000);
        beforeBreak.startPeriod();
        beforeBreak.completePeriod();
        // Here the pomodoro is in a BREAK that has not been started; stopping it completes the
        // whole pomodoro, and stopping a running break does the same.
        beforeBreak.stopPeriod();
        assertTrue(beforeBreak.hasCompleted());

        Pomodoro inBreak = DefaultPomodoro.getInitialInstance(4, 1500000);
        inBreak.startPeriod();
        inBreak.completePeriod();
        inBreak.startPeriod();
        inBreak.stopPeriod();
        assertTrue(inBreak.hasCompleted());
    }

    @Test
    public void everyFourthPeriodHasALongBreak() {
        Pomodoro pomodoro = DefaultPomodoro.getInitialInstance("read", 4, 1500000);
        // With frequency 4, the fourth and eighth breaks are long: positions 3 and 7 of the eight
        // instances chained by getNextInstance.
        boolean[] expectedLong = {false, false, false, true, false, false, false, true};
        for (boolean isLong : expectedLong) {
            assertEquals(isLong, pomodoro.isBreakLong());
            pomodoro = completed(pomodoro).getNextInstance("read", 4, 1500000);
        }
        // Frequency 1 makes every break long, the first one and those after it.
        assertTrue(DefaultPomodoro.getInitialInstance(1, 1500000).isBreakLong());
        assertTrue(DefaultPomodoro.getInitialInstance(1, 1500000).getNextInstance("", 1, 1).isBreakLong());
    }

    @Test
    public void aNewNameKeepsTheStateAndTheLongBreak() {
        Pomodoro pomodoro = DefaultPomodoro.getInitialInstance(1, 1500000);
        pomodoro.startPeriod();
        // setName returns another instance: the original keeps the empty name from the
        // two-argument getInitialInstance, and the copy keeps the running state, the long break
        // and the length.
        Pomodoro renamed = pomodoro.setName("write");
        assertEquals("write", renamed.getName());
        assertEquals("", pomodoro.getName());
        assertTrue(renamed.isRunning());
        assertTrue(renamed.isBreakLong());
        assertEquals(1500000, renamed.getWorkingPeriodLength());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aLongBreakFrequencyBelowOneIsRefused() {
        // Frequency 1 is the lowest accepted value.
        DefaultPomodoro.getInitialInstance(0, 1500000);
    }

    @Test
    public void forbiddenStepsThrowAndLeaveTheStateAsItWas() {
        Pomodoro initial = DefaultPomodoro.getInitialInstance(4, 1500000);
        // Before the first start, stop and complete both throw.
        assertThrows(initial, "stop");
        assertThrows(initial, "complete");
        initial.startPeriod();
        // A second start while running throws, and the pomodoro keeps running.
        assertThrows(initial, "start");
        assertTrue(initial.isRunning());
        initial.completePeriod();
        // Complete throws in a BREAK that has not been started.
        assertThrows(initial, "complete");
        initial.startPeriod();
        assertThrows(initial, "start");

        Pomodoro longBreak = DefaultPomodoro.getInitialInstance(1, 1500000);
        longBreak.startPeriod();
        longBreak.completePeriod();
        longBreak.startPeriod();
        assertThrows(longBreak, "start");
        longBreak.completePeriod();
        // Once COMPLETED, all three steps throw and the state stays COMPLETED.
        assertThrows(longBreak, "start");
        assertThrows(longBreak, "stop");
        assertThrows(longBreak, "complete");
        assertEquals(StateEnum.COMPLETED, longBreak.getState());
    }

    /**
     * Any step other than start or stop means complete. fail raises an AssertionError, which the
     * catch does not take, so a missing throw fails the test.
     */
    private static void assertThrows(Pomodoro pomodoro, String step) {
        try {
            if (step.equals("start")) {
                pomodoro.startPeriod();
            } else if (step.equals("stop")) {
                pomodoro.stopPeriod();
            } else {
                pomodoro.completePeriod();
            }
            fail(step + " should throw in " + pomodoro.getState());
        } catch (IllegalStateException expected) {
        }
    }
}
