/*
 * Stands in for the outside framework org.wang.frame (replacement written for this project).
 */
package org.wang.frame.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field of a KJActivity or KJFragment: the base class fills it with the view of the
 * given id, and with click = true makes itself that view's click listener (clicks then reach
 * widgetClick).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

    /** id of the view in the screen's layout */
    int id();

    /** true: the activity or fragment listens to the view's clicks */
    boolean click() default false;
}
