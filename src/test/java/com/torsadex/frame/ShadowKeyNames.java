/*
 * Stand-in for the device's native key-name table, which Robolectric lacks: the host shadows
 * KeyEvent.nativeKeyCodeFromString but not nativeKeyCodeToString, so KeyEvent.keyCodeToString
 * gave only the number. Registered for every run in robolectric.properties.
 */
package com.torsadex.frame;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

/**
 * Extends ShadowKeyEvent, so the existing key shadowing stays and only this method is added.
 */
@Implements(KeyEvent.class)
public class ShadowKeyNames extends ShadowKeyEvent {

	/** The name of KeyEvent's KEYCODE_ constant with this value, without the prefix; null when none has it. */
	@Implementation
	protected static String nativeKeyCodeToString(int keyCode) {
		// getFields returns only public fields, which covers the public static KEYCODE_ constants.
		for (Field f : KeyEvent.class.getFields()) {
			try {
				if (f.getName().startsWith("KEYCODE_") && Modifier.isStatic(f.getModifiers())
						&& f.getType() == int.class && f.getInt(null) == keyCode) {
					// Example: 66 is KEYCODE_ENTER, so the result is "ENTER". If two constants
					// share a value, the first one found wins.
					return f.getName().substring("KEYCODE_".length());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
