/*
 * Holds a task name and an int colour in final fields. The one-argument constructor stores -1 as
 * the colour.
 */
package com.lordavex.concentrato.model;

/**
 * Represents a task, with a name and a colour.
 */
public class Task {
    private final CharSequence taskName;
    private final int colour;

    public Task(CharSequence taskName) {
        this(taskName, -1);
    }

    public Task(CharSequence taskName, int colour) {
        this.taskName = taskName;
        this.colour = colour;
    }

    public CharSequence getTaskName() {
        return taskName;
    }

    public int getColour() {
        return colour;
    }
}
