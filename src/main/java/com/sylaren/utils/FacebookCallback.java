/*
 * Two signals FacebookAdapter sends: resultingAction after saving the profile, resultingCancelled
 * on cancellation or authorization failure.
 */
package com.sylaren.utils;

public interface FacebookCallback {
	public void resultingAction();
	public void resultingCancelled();
}
